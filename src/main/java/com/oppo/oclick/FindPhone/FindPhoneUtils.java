/*
 * Turns clicks from the remote button into a phone-finding alert. The callback sends each click to
 * handleSimpleKey, which on an alert start wakes the screen, starts ring and vibration, and posts
 * the dialog to the main thread. The isRing flag and mDialog are the state shared by the click
 * path and the dismiss path. onDismiss is where sound and vibration stop and the next alert is
 * re-armed. The dialog is built once and reused for later alerts.
 */
package com.oppo.oclick.FindPhone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.view.WindowManager;

import com.oppo.oclick.Constants;
import com.oppo.oclick.OClickRemoteClickWatcher.OClickCallback;
import com.oppo.wearable.R;

/**
 * Singleton that rings, vibrates and shows a dialog when a double click arrives through the
 * callback. Dismissing the dialog (its button, a single click or a second double click) stops
 * sound and vibration.
 */
public class FindPhoneUtils implements DialogInterface.OnDismissListener {
	private static final int VIBRATOR_DURATION = 30000;
	private static final String TAG = "FindPhoneUtils";
	private static Context mContext;

	static private FindPhoneUtils mInstance = null;
	private RingHelper mRingHelper;
	private Vibrator mVibrator;
	private Dialog mDialog;
	private Handler mHandler;

	/**
	 * Synchronized so that concurrent first calls create a single instance; the first caller's
	 * context is kept in a static field, and later contexts are ignored.
	 */
	static public synchronized FindPhoneUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FindPhoneUtils(context);
		}
		return mInstance;
	}

	private FindPhoneUtils(Context context) {
		mContext = context;
		mRingHelper = new RingHelper(mContext);
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mHandler = new Handler(mContext.getMainLooper());
		mOClickCallback = new OClickCallback() {
			public void handleDoubleClick() {
				handleSimpleKey(Constants.ACTION_OCLICK_DOUBLE_CLICK);
			}

			public void handleSingleClick() {
				handleSimpleKey(Constants.ACTION_OCLICK_SINGLE_CLICK);
			}
		};
	}
	private OClickCallback mOClickCallback;
	public OClickCallback getFindPhoneCallback() {
		return mOClickCallback;
	}
	
	/**
	 * True means the next double click starts an alert. It returns to true when the dialog
	 * closes, or on a double click that finds no dialog showing.
	 */
	private boolean isRing = true;
	/**
	 * Returns false for an unknown action, or for a single click when no dialog is showing.
	 * Example: a first double click starts the alert and sets isRing to false; a second double
	 * click while the dialog shows dismisses it, and onDismiss sets isRing back to true.
	 */
	private boolean handleSimpleKey(String action) {
		boolean isOK = true;
		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A new wake lock is made for each click, but it is acquired only when an alert starts,
		// and then with a timeout so it releases itself.
		WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		if (Constants.ACTION_OCLICK_DOUBLE_CLICK.equalsIgnoreCase(action)) {
			if (isRing) {
				wakeLock.acquire(Constants.FIND_PHONE_WAKE_DURATION);
				startRing();
				startVibrate();
				popDialog();
				isRing = false;
			} else {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}else{
					isRing = true;
				}
			}
		} else if (Constants.ACTION_OCLICK_SINGLE_CLICK
				.equalsIgnoreCase(action) && mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			isOK = false;
		}
		return isOK;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		isRing = true;
		stopRing();
		stopVibrate();
	}
	/**
	 * Runs on the main looper, where the dialog is created and shown. The first run builds the
	 * dialog, calling alerts_dialog_create before the setters because they write into the views it
	 * finds.
	 */
	private void popDialog(){
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if(mDialog == null){
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					mDialog = builder.alerts_dialog_create();
					builder.setTitle(R.string.alerts_dialog_title);
					builder.setMessage(R.string.find_phone_notice_message);
					builder.setPositiveButton(R.string.positive_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
									int which) {
									dialog.dismiss();
								}
								});
	
					mDialog.setOnDismissListener(FindPhoneUtils.this);
					// The system alert window type lets the dialog appear from a non-Activity
					// context.
					mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
				mDialog.show();
			}};
		mHandler.post(task);
	}

	private void startRing() {
		mRingHelper.start();
	}

	private void stopRing() {
		mRingHelper.stop();
	}

	private void startVibrate() {
		long[] pattern = { 1000, 1000, 1000, 1000 };
		mVibrator.vibrate(pattern, 1);
		mVibrator.vibrate(VIBRATOR_DURATION);
	}

	private void stopVibrate() {
		mVibrator.cancel();
	}
}
