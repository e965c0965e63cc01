/*
 * Runs a firmware update of a wearable over Bluetooth LE through DFUManager and shows its progress
 * on one screen. onCreate reads the device address and ROM file path, registers the activity as
 * the manager's callbacks, and schedules a scan for 10 seconds later. If Bluetooth is off, it
 * first asks the user to enable it. The callbacks then move the screen from found to connected,
 * transferring, validating, and success or failure, posting text changes through runOnUiThread.
 * The status flags survive activity recreation, and isFileValidated decides whether leaving needs
 * confirmation and whether a disconnect counts as success.
 */
package com.baidu.wearable.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.wearable.ota.DFUManager;
import com.baidu.wearable.ota.DFUManagerCallbacks;
import com.baidu.wearable.ota.DFUVersionManager;
import com.baidu.wearable.ota.ExitConfirmationFragment;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class DfuActivity extends BaseActivity implements DFUManagerCallbacks{

	private static final String TAG = "DfuActivity";
	private static final String CONNECTION_STATUS = "connection_status";
	private static final String ENTER_CONFIRM_SHOW_STATUS = "enter_confirm_show_status";
	private static final String FILE_VALIDATION_STATUS = "file_validation_status";
	private static final String DFU_SERVICE_STATUS = "dfu_service_status";
	private static final String FILE_TRANSFER_PERCENTAGE = "file_transfer_percentage";
	private static final String FILE_TRANSFER_STATUS = "file_transfer_status";
	public static final String DEVICE_ADDRESS_EXTRA = "device_address_extra";
	/**
	 * Set only by onFileTransferValidation and never cleared by reset, so once true it stays true
	 * for the life of the activity.
	 */
	private boolean isDFUServiceFound = false;
	private boolean isFileValidated = false;
	private boolean isDeviceConnected = false;
	/**
	 * Holds one of NO_TRANSFER, START_TRANSFER or FINISHED_TRANSFER; only START_TRANSFER makes
	 * onCreate restore the progress bar.
	 */
	private int mFileTransferStatus = NO_TRANSFER;
	private int mPercentage = 0;

	public static final int NO_TRANSFER = 0;
	public static final int START_TRANSFER = 1;
	public static final int FINISHED_TRANSFER = 2;

	/**
	 * The task sets this to null once it has run, so onDestroy cancels the timer only while the
	 * scan is still pending.
	 */
	private Timer mStartScanTimer = null;

	ProgressBar mProgressBar ;
	String mDeviceAddress;
	String mFilePath;
	private DFUManager mDFUManager;
	public BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	public Context mContext;
	private TextView mTextNotice;
	private Button mBtnRetryOrComplete;
	/**
	 * Request code for the system enable-Bluetooth dialog, matched again in onActivityResult.
	 */
	static final int REQUEST_ENABLE_BT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate()");

		mDeviceAddress = getIntent().getStringExtra(DEVICE_ADDRESS_EXTRA);
		mFilePath = DFUVersionManager.getInstance().getRomFilePath();
		LogUtil.d(TAG, "device address: " + mDeviceAddress);
		LogUtil.d(TAG, "file path: " + mFilePath); 

		setContentView(R.layout.activity_dfu);
		mContext = getApplicationContext();

		// The adapter must exist before initializeDFUManager, which hands it to
		// DFUManager.getDFUManager.
		setBluetoothAdapter();

		// setGUI must run before the state restore below, because showProgressBar and
		// updateProgressBar use mProgressBar.
		setGUI();

		//set up a listener for DFU manager
		initializeDFUManager();

		mStartScanTimer = new Timer();
		int timeOut = 10000;
		// TimerTask.run executes on the Timer's own thread, not the UI thread, after the 10000 ms
		// delay.
		mStartScanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LogUtil.v(TAG, "Inside scanOrRequestBluetooth");
				scanOrRequestBluetooth();
				mStartScanTimer = null;
			}
		}, timeOut);


		// On recreation, the flags and percentage come back from the Bundle written by
		// onSaveInstanceState; a transfer that was running, for example at 40, shows the bar at 40
		// again.
		if (savedInstanceState != null) {
			isDeviceConnected = savedInstanceState.getBoolean(CONNECTION_STATUS);
			isFileValidated = savedInstanceState.getBoolean(FILE_VALIDATION_STATUS);
			isDFUServiceFound = savedInstanceState.getBoolean(DFU_SERVICE_STATUS);
			mPercentage = savedInstanceState.getInt(FILE_TRANSFER_PERCENTAGE);
			mFileTransferStatus = savedInstanceState.getInt(FILE_TRANSFER_STATUS);
			if(mFileTransferStatus == START_TRANSFER){
				showProgressBar();
				updateProgressBar();
			}
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		outState.putBoolean(CONNECTION_STATUS, isDeviceConnected);
		outState.putBoolean(FILE_VALIDATION_STATUS, isFileValidated);
		outState.putBoolean(DFU_SERVICE_STATUS, isDFUServiceFound);
		outState.putInt(FILE_TRANSFER_PERCENTAGE, mPercentage);
		outState.putInt(FILE_TRANSFER_STATUS, mFileTransferStatus);
	}

	private void setGUI(){
		// Find the UI elements
		mTextNotice = (TextView) findViewById(R.id.dfu_notice_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.dfu_progressbar);
		// The initial screen shows only the scanning notice; the progress bar and the
		// retry/complete button stay hidden until callbacks reveal them.
		hideProgressBar();
		mTextNotice.setText(R.string.dfu_activity_scanning);

		mBtnRetryOrComplete = (Button) findViewById(R.id.btn_dfu_retry_or_complete);
		mBtnRetryOrComplete.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. Before validation it opens the exit confirmation; after
		// validation it closes the manager and finishes directly.
		boolean returnBoolean = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFileValidated == false){
				showExitConfirmationDialogue();
			}else{
				mDFUManager.close();
				mDFUManager = null;
				this.finish();
			}
			returnBoolean = true;
		} else {
			returnBoolean = super.onKeyDown(keyCode, event);
		}
		return returnBoolean;

	}	

	private void initializeDFUManager(){

		// The manager needs the address, this callbacks object and the file before startScan is
		// called from scanOrRequestBluetooth or onActivityResult.
		mDFUManager = DFUManager.getDFUManager(this,mBluetoothAdapter);
		mDFUManager.setDeviceAddress(mDeviceAddress);
		mDFUManager.setGattCallbacks(this);
		mDFUManager.setFile(mFilePath);
	}

	private void finishIfBLEUnsupported() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			showToast("Device don't have BLE support");
			// finish the current activity
			finish();
		}
	}

	private void showToast(String message){
	}

	public void scanOrRequestBluetooth() { 
		// A missing or disabled adapter launches the system dialog, and its answer arrives in
		// onActivityResult, which starts the scan on RESULT_OK. Otherwise the scan starts at once.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);			
		}
		else
		{
			mDFUManager.startScan();
		}
	}

	private void setBluetoothAdapter(){
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();		
	}

	private void  showProgressBar(){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mProgressBar.setVisibility(View.VISIBLE);            
			}
		});

	}

	private void  hideProgressBar(){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mProgressBar.setVisibility(View.INVISIBLE);            
			}
		});

	}

	private void  updateProgressBar(){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mProgressBar.setProgress(mPercentage);            
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {

		case android.R.id.home:
			// The toolbar home button follows the same rule as the back key; every menu item is
			// reported as handled.
			if(isFileValidated == false){
				showExitConfirmationDialogue();
			}else{
				mDFUManager.close();
				mDFUManager = null;
				this.onBackPressed();
			}
			break;
		default:
			//No other options to handle
		}
		return true;
	}


	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_ENABLE_BT){
			switch(requestCode)
			{
			// Only an approved request starts the scan. Any other result, a refusal too, ends
			// the activity.
			case REQUEST_ENABLE_BT : 
				if(resultCode == Activity.RESULT_OK)
				{
					showToast("Bluetooth has turned on");
					//user approved
					mDFUManager.startScan();					
				}
				else if(resultCode == Activity.RESULT_CANCELED)
				{
					//user did not approve turning on Bluetooth
					showToast("Please enable Bluetooth");
					finish();
				}else
				{
					showToast("Problem in turning on Bluetooth");
					finish();
				}
				break;			
			default:
				break;
			}
		}
	}

	protected void onResume(){
		super.onResume();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// A scan still pending would otherwise start after the screen has gone.
		if (mStartScanTimer != null) {
			mStartScanTimer.cancel();
		}

		// 退出时请求重新连接设备
		Intent connectIntent = new Intent("action.wearable.ble.connect.command");
		connectIntent.putExtra("extra.wearable.ble.connect.command", 2);
		connectIntent.putExtra("extra.wearable.ble.connect.command.device.address", mDeviceAddress);
		LocalBroadcastManager.getInstance(this).sendBroadcast(connectIntent);

	}

	/**
	 * Shows the dialog asking the user to confirm leaving the update.
	 */
	private void showExitConfirmationDialogue(){
		//Creating instance
		ExitConfirmationFragment confirmationDialogue = ExitConfirmationFragment.getInstance(this,
				mDFUManager);
		//To display the fragment
		confirmationDialogue.show(getFragmentManager(), TAG );
	}

	/**
	 * Method used to reset the class
	 */
	private void reset(){
		// The progress bar is hidden through runOnUiThread, so this method can be called from
		// callback threads.
		hideProgressBar();
		mFileTransferStatus = NO_TRANSFER;
		isDFUServiceFound = false;
		isDeviceConnected = false;
		mPercentage = 0;
		// isFileValidated is left untouched here, so a later error after validation still leaves
		// the success screen in place.
		mDFUManager.close();
	}

	@Override
	public void onDeviceFound() {
		LogUtil.d(TAG, "onDeviceFound()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextNotice.setText(R.string.dfu_activity_found);         
			}
		});

	}

	@Override
	public void onDeviceConnected() {
		LogUtil.d(TAG, "onDeviceConnected()");
		isDeviceConnected = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextNotice.setText(R.string.dfu_activity_connected); 
			}
		});
	}

	@Override
	public void onDFUServiceFound() {
		LogUtil.d(TAG, "onDFUServiceFound");
		isDFUServiceFound = true;
	}

	@Override
	public void onDeviceDisconnected() {
		LogUtil.d(TAG, "onDeviceDisconnected()");
		isDeviceConnected = false;
		// A disconnect after validation is reported as success; any earlier disconnect is shown as
		// a failure. Both paths then reset the state and close the manager.
		if(isFileValidated == true){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTextNotice.setText(R.string.dfu_activity_update_success);
				}
			});
		}else{

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTextNotice.setText(R.string.dfu_activity_update_error);
					setFailStateUI();
				}
			});
		}
		reset();
	}

	@Override
	public void onFileTransferStarted() {
		LogUtil.d(TAG, "onFileTransferStarted()");
		showProgressBar();
		mFileTransferStatus = START_TRANSFER;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextNotice.setText(R.string.dfu_activity_start_transfer);
			}
		});
	}

	@Override
	public void onFileTranfering(long sizeTransfered) {
		LogUtil.d(TAG, "onFileTransfering(): " + sizeTransfered);
		long fileSize  = mDFUManager.getFileSize();		
		// The multiplication happens in long before the division, so partial progress does not
		// truncate to 0; for example, 51200 of 204800 bytes gives 100*51200/204800 = 25.
		mPercentage = (int)(100*sizeTransfered/fileSize);
		updateProgressBar();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextNotice.setText(R.string.dfu_activity_transfering); 
			}
		});

	}

	@Override
	public void onFileTransferCompleted() {
		LogUtil.d(TAG, "onFileTransferCompleted()");
		mFileTransferStatus = FINISHED_TRANSFER;
		// The bar is hidden once the transfer ends, while the notice switches to validating until
		// onFileTransferValidation or an error arrives.
		hideProgressBar();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextNotice.setText(R.string.dfu_activity_validating); 
			}
		});

	}

	@Override
	public void onFileTransferValidation() {
		LogUtil.d(TAG, "onFileTransferValidation()");
		isFileValidated = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The ROM success is recorded before the completion button appears, both on the UI
				// thread.
				DFUVersionManager.getInstance(DfuActivity.this).updateRomSuccess();
				setCompletedStateUI();
			}
		});

	}

	@Override
	public void onError(String message, int errorCode) {
		LogUtil.e(TAG, "onError() " + message + " ErrorCode: " + errorCode);

		// Errors reported after validation are only logged, so the success screen is not replaced.
		if(isFileValidated == false){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTextNotice.setText(R.string.dfu_activity_update_error);
					setFailStateUI();
				}
			});
			reset();
		}
	}

	private void setFailStateUI(){

		// Called from inside runOnUiThread blocks. The retry button only finishes the activity,
		// and onDestroy then sends the reconnect broadcast.
		mBtnRetryOrComplete.setVisibility(View.VISIBLE);
		mBtnRetryOrComplete.setText(R.string.dfu_retry_again);
		mBtnRetryOrComplete.setBackgroundResource(R.drawable.btn_bond_handring_fail);
		mBtnRetryOrComplete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void setCompletedStateUI(){
		mBtnRetryOrComplete.setVisibility(View.VISIBLE);
		mBtnRetryOrComplete.setText(R.string.dfu_completed);
		mBtnRetryOrComplete.setBackgroundResource(R.drawable.btn_bond_handring_complete);
		mBtnRetryOrComplete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
