/*
 * A settings screen that shows and edits several reminder options, each stored through
 * AlarmPreference and drawn as a pair of left (off) and right (on) buttons. setupViews finds the
 * views, attaches click handlers and draws the starting state. onResume redraws the phone-loss,
 * silent-sleep and still-alarm switches from preferences and recounts the enabled clocks from the
 * database. Phone-loss and still-alarm changes are also passed to SettingsSyncManager, and a
 * banner stays visible until that manager reports sync completion. Local broadcasts redraw the
 * completion-rate switch or enable and disable the clock row.
 */
package com.baidu.wearable.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.wearable.alarm.Alarm;
import com.baidu.wearable.alarm.AlarmManagerUtil;
import com.baidu.wearable.alarm.clock.ClockListener;
import com.baidu.wearable.alarm.clock.ClockManager;
import com.baidu.wearable.alarm.clock.ClockStorage;
import com.baidu.wearable.ble.model.Clock;
import com.baidu.wearable.ble.stack.BlueTooth;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.preference.AlarmPreference;
import com.baidu.wearable.sync.SettingsSyncManager;
import com.baidu.wearable.sync.SettingsSyncManagerListener;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

import java.util.ArrayList;
import java.util.List;

public class MyAlarmSettingActivity extends BaseActivity implements
		SettingsSyncManagerListener {

	private static final String TAG = "MyAlarmSettingActivity";
	private Button mOn;
	private Button mOff;
	private Button mCallAlarmSwitcherOn;
	private Button mCallAlarmSwitcherOff;
	private TextView mWarnText;
	/**
	 * Holds the same AlarmPreference.getInstance(this) result as mWarnManager; showTimeDialog
	 * reads the saved completion-rate time through this field.
	 */
	private AlarmPreference mWarnMgr;
	private TextView mClockTitle;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Built in onCreate; its constructor also fills mLocalBroadcastManager, which onDestroy later
	 * uses to unregister it.
	 */
	private Receiver mReceiver;
	private TextView mClockDesp;
	private TextView mClockSwitchText;
	private ImageView mClockImage;
	private RelativeLayout mClockLayout;
	private RelativeLayout mCallingAlarmSwitch;
	private RelativeLayout mMyPhoneAntiLostSwitch;
	private RelativeLayout mStillAlarmSwitch;
	private RelativeLayout mRelativeSilentSleep;
	private Context mContext;
	private TimePickerDialog mTimeDialog;
	private AlarmPreference mWarnManager;

	private static final int CALLING_ALARM_DIALOG = 0;
	private static final int ANTI_LOST_DIALOG = 1;
	/**
	 * Reset to false each time showTimeDialog builds a dialog, so only the first onTimeSet call
	 * for that dialog saves the time and restarts the alarm.
	 */
	private boolean mTimeDialogFlag;
	/**
	 * Pending still-alarm choice while the interval dialog is open; it is copied into
	 * mStillAlarmTimeIndex only when Done is pressed.
	 */
	private int currentIndex = 0;
	/**
	 * Static, so every instance of this screen shares it; it is recounted on each database load
	 * and passed to MyClockSettingActivity under KEY_CLOCK_COUNT.
	 */
	private static int mClockCount;
	public static final String KEY_CLOCK_COUNT = "key_clock_count";
	private static final int DELAY_TIME = 1000;
	private static final int MSG_DISAPPEAR_NOTIFY = 1;
	private static final int SYNC_NOTIFY_HELP_DIALOG = 2;

	/**
	 * Still-alarm intervals by position: index 0 is 30, 1 is 60, 2 is 120. onCreate must fill it
	 * before setupViews, which reads it.
	 */
	private ArrayList<Integer> timeValueList = new ArrayList<Integer>(3);
	/**
	 * Position in timeValueList of the current still-alarm interval; a stored value of 0 maps to
	 * index 0, which is 30.
	 */
	private int mStillAlarmTimeIndex = 0;
	private TextView mStillAlarmTip;
	private Button mStillAlarmSwitcherOn;
	private Button mStillAlarmSwitcherOff;
	private List<Boolean> mPhoneLossSettingBuffer;
	private SettingsSyncManager mSettingsSyncManager;
	private View mSettingSyncNotifyLayout;
	private TextView mSettingSyncText;
	private ImageView mSyncNotifyHelpBtn;
	private static boolean sValidPhoneLossSettingGot = false;
	private boolean mLastValidPhoneLossSetting;
	private MyHandler mHandler;
	private ClockListener mClockListener;

	/**
	 * Each result consumes the oldest entry of mPhoneLossSettingBuffer, so the buffer behaves as a
	 * first-in, first-out queue of requested phone-loss values.
	 */
	private BlueTooth.BlueToothCommonListener mPhoneLossAlarmSettingListener = new BlueTooth.BlueToothCommonListener() {
		@Override
		public void onSuccess() {
			if (mPhoneLossSettingBuffer != null && mPhoneLossSettingBuffer.size() > 0) {
				// On success the oldest requested value becomes the last valid setting, is written
				// to preferences, and the switch is redrawn to match.
				boolean phoneLossEnable = mPhoneLossSettingBuffer.get(0);
				mLastValidPhoneLossSetting = phoneLossEnable;
				AlarmPreference.getInstance(mContext).setMyphoneAntiLostStateAlerted(mLastValidPhoneLossSetting);
				setPhoneLostAlarmSwitcher(mLastValidPhoneLossSetting);
				mPhoneLossSettingBuffer.remove(0);
			}
		}

		@Override
		public void onFailure() {
			// A failure drops the oldest request without changing the stored setting, then tells
			// the user with a long toast.
			if (mPhoneLossSettingBuffer != null && mPhoneLossSettingBuffer.size() > 0) {
				mPhoneLossSettingBuffer.remove(0);
			}
			Toast.makeText(mContext, mContext.getString(R.string.str_phone_loss_setting_fail), Toast.LENGTH_LONG).show();
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        mContext = this;
        setContentView(R.layout.activity_my_alarm_setting);
        timeValueList.add(30);
        timeValueList.add(60);
        timeValueList.add(120);
        // Must be assigned before setupViews, which reads the completion-rate time, the switches
        // and the still-alarm value through this field.
        mWarnManager = AlarmPreference.getInstance(this);
        
        /* initialize view set up */
        setupViews();
        
        // The receiver is registered once per action below, each time with its own single-action
        // filter.
        mReceiver = new Receiver(this);
        mReceiver.registerAction("com.baidu.wearable.ACTION_UPDATE_WARN_ACTIVITY");
        mReceiver.registerAction("com.baidu.wearable.ACTION_CHANGE_TO_BRACELET");
        mReceiver.registerAction("com.baidu.wearable.ACTION_CHANGE_TO_PHONE");
        mWarnMgr = AlarmPreference.getInstance(this);
        mSettingsSyncManager = SettingsSyncManager.getInstance(this);
        if (mSettingsSyncManager != null) {
            mSettingsSyncManager.setSyncCompleteListener(this);
        }
        mHandler = new MyHandler();
        // Registered last, after the views exist, because the listener's callback writes to
        // mClockDesp and mClockSwitchText.
        registerClockListener();
    }
	
	private void registerClockListener(){
		// When the sync manager reports clocks, the passed list is ignored and the clocks are read
		// again from the database, so the count reflects what is stored.
		mClockListener = new ClockListener() {
			
			@Override
			public void onResult(List<Clock> clocks) {
				LogUtil.d(TAG, Thread.currentThread().getName()+"-------mClockListener-----");
	            ClockStorage.selectClock(Database.getDb(getApplicationContext()), new ClockStorage.SelectClockListener() {
	                
	                @Override
	                public void onResult(List<Clock> clocks) {
	                	// Recount from zero on each result. Expired clocks are switched off and
	                	// written back before the on-check, so they are never counted.
	                	mClockCount = 0;
	                	for (int i = 0; i < clocks.size(); i++) {
	                		LogUtil.d(TAG, "clock"+ i + ":" + clocks.get(i).getMinute());
	                		if(clocks.get(i).isExpire()){
	                			LogUtil.d(TAG, "clock"+ i + ":expire:" + clocks.get(i).isExpire());
	                			clocks.get(i).setOn(false);
	                			ClockStorage.updateClock(Database.getDb(getApplicationContext()), clocks.get(i), null);
	                		}
	                		
	                		if(clocks.get(i).isOn()){
	                			mClockCount++;
	                		}
	                	}
	                	
	                	// The count is joined directly to the suffix string, for example 2 enabled
	                	// clocks give "2" followed by setting_my_clock_text; any count above zero
	                	// shows the on label.
	                	mClockDesp.setText(mClockCount + getString(R.string.setting_my_clock_text));
	                	if (mClockCount > 0) {
	                	    mClockSwitchText.setText(getString(R.string.setting_on));
	                    } else {
	                    	mClockSwitchText.setText(getString(R.string.setting_off));
	                    }
	                }
	            });
				
			}
		};
		SettingsSyncManager.getInstance(this).registerClockListener(mClockListener);
		
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	LogUtil.d(TAG, "onDestroy");
    	// Cancels an open time picker so its window does not outlive the activity.
    	if (mTimeDialog != null) {
            mTimeDialog.cancel();
            mTimeDialog = null;
        }
    	if (mLocalBroadcastManager != null && mReceiver != null) {
            // LocalBroadcastManager removes every registration of this receiver at once, which
            // covers all three actions added in onCreate.
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
    	// Removes the listener that registerClockListener added, so the sync manager stops writing
    	// to this screen's views.
    	unregisterClockListener();
    	if (mSettingsSyncManager != null) {
            mSettingsSyncManager.setSyncCompleteListener(null);
        }
    }
	
	private void unregisterClockListener(){
		if (mClockListener != null){
			SettingsSyncManager.getInstance(this).unregisterClockListener(mClockListener);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		LogUtil.d(TAG, "onResume");
		// Reloads clocks on every resume, so changes made in MyClockSettingActivity show when the
		// user comes back.
		loadClockDataAndViews(this);
		
		boolean isLossSwitcherOn = AlarmPreference.getInstance(this).getMyphoneAntiLostState();
		if(isLossSwitcherOn == true) {
			setPhoneLostAlarmSwitcher(true);
		} else {
			setPhoneLostAlarmSwitcher(false);
		}

		boolean isSilentSleepOn = AlarmPreference.getInstance(this).getSilentSleepState();
		if(isSilentSleepOn == true) {
			setSilentSleepAlarmSwitcher(true);
		} else {
			setSilentSleepAlarmSwitcher(false);
		}
		
		boolean isStillAlarmOn = AlarmPreference.getInstance(this).getStillAlarmSwitcher();
		if(isStillAlarmOn == true) {
			setStillAlarmSwitcher(true);
		} else {
			setStillAlarmSwitcher(false);
		}
		
        // Shows the sync banner while a sync is pending. When sync is already complete the banner
        // is hidden and its text is reset to the waiting message, so it starts from that text the
        // next time it appears.
        if (mSettingsSyncManager != null) {
            if (mSettingsSyncManager.getIsSyncCompleted()) {
            	mSettingSyncNotifyLayout.setVisibility(View.GONE);
            	mSettingSyncText.setText(R.string.str_sync_waiting_notify);
            } else {
                mSettingSyncNotifyLayout.setVisibility(View.VISIBLE);
            }
        }
	}
	
	/**
	 * Counts enabled clocks in the same way as the clock listener. For example, three clocks where
	 * one is on but expired, one is on and one is off: the expired one is turned off and saved,
	 * the count is 1, and the switch text reads on.
	 */
	private void loadClockDataAndViews(Context context) {
		ClockManager.getClockFromDb(context, new ClockStorage.SelectClockListener() {
            
            @Override
            public void onResult(List<Clock> clocks) {
            	mClockCount = 0;
            	for (int i = 0; i < clocks.size(); i++) {
            		if(clocks.get(i).isExpire()){
            			LogUtil.d(TAG, "clock"+ i + ":expire:" + clocks.get(i).isExpire());
            			clocks.get(i).setOn(false);
            			ClockStorage.updateClock(Database.getDb(getApplicationContext()), clocks.get(i), null);
            		}
            		
            		if(clocks.get(i).isOn()){
            			mClockCount++;
            		}
            	}
            	
            	mClockDesp.setText(mClockCount + getString(R.string.setting_my_clock_text));
            	if (mClockCount > 0) {
            	    mClockSwitchText.setText(getString(R.string.setting_on));
                } else {
                	mClockSwitchText.setText(getString(R.string.setting_off));
                }
            }
        });
        
	}

	private void setupViews() {
		ImageButton back = (ImageButton) findViewById(R.id.my_warn_setting_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Time picker button
		RelativeLayout warnLayout = (RelativeLayout) findViewById(R.id.my_warn_setting_layout);
		warnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showTimeDialog();
			}
		});
		mWarnText = (TextView) findViewById(R.id.my_warn_setting_key2);
		// button on and off
		Alarm.FinishTime warnTime = mWarnManager.getCompletionRateTime();
		String warnStr = "";
		if (warnTime.minute >= 0 && warnTime.minute <= 9) {
			warnStr = "0" + warnTime.minute;
		} else {
			warnStr = "" + warnTime.minute;
		}
		mWarnText.setText(warnTime.hour + ":" + warnStr);

		RelativeLayout warnValue = (RelativeLayout) findViewById(R.id.my_warn_setting_value);
		mOff = (Button) warnValue.findViewById(R.id.switch_left);
		mOn = (Button) warnValue.findViewById(R.id.switch_right);
		// Both halves of the switch toggle the setting, so a tap on either side flips the current
		// state.
		mOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handleCompletionRateClick();
			}
		});
		mOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleCompletionRateClick();
			}

		});
		// end button on and off
		loadSwitch();
		
		mClockLayout = (RelativeLayout) findViewById(R.id.my_clock_setting_layout);
		mClockLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyAlarmSettingActivity.this, MyClockSettingActivity.class);
                intent.putExtra(KEY_CLOCK_COUNT, mClockCount);
                startActivity(intent);
            }
        });
		mClockTitle = (TextView) findViewById(R.id.my_clock_setting_key);
		mClockDesp = (TextView) findViewById(R.id.my_clock_setting_key2);
		mClockImage = (ImageView) findViewById(R.id.my_clock_setting_image);
		mClockSwitchText = (TextView) findViewById(R.id.my_clock_setting_text);
		// Starts the clock row in the mode the tracker reports; later changes arrive as broadcasts
		// handled in Receiver.
		changeClockMode(TrackerHelper.getInstance(mContext).isHandringMode());
		
		mMyPhoneAntiLostSwitch = (RelativeLayout) findViewById(R.id.my_phone_anti_lost_layout);
		mMyPhoneAntiLostSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePhoneLossClick();
			}
		});
		
		// The phone-loss row and both halves of its switch share one handler, so a tap anywhere on
		// the row toggles it or shows the first-time dialog.
		View phone_loss_switcher_on = mMyPhoneAntiLostSwitch.findViewById(R.id.switch_right);
		if(phone_loss_switcher_on != null) {
			phone_loss_switcher_on.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					handlePhoneLossClick();
				}
			});
		}
		
		View phone_loss_switcher_off = mMyPhoneAntiLostSwitch.findViewById(R.id.switch_left);
		if(phone_loss_switcher_off != null) {
			phone_loss_switcher_off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					handlePhoneLossClick();
				}
			});
		}
		
		mRelativeSilentSleep = (RelativeLayout) findViewById(R.id.relative_silent_sleep);
		mRelativeSilentSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSilentSleepClick();
			}
		});
		
		View silent_sleep_switcher_right = mRelativeSilentSleep.findViewById(R.id.switch_right);
		if(silent_sleep_switcher_right != null) {
			silent_sleep_switcher_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					handleSilentSleepClick();
				}
			});
		}
		
		View silent_sleep_switcher_left = mRelativeSilentSleep.findViewById(R.id.switch_left);
		if(silent_sleep_switcher_left != null) {
			silent_sleep_switcher_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					handleSilentSleepClick();
				}
				
		    });
	    }

		mCallingAlarmSwitch = (RelativeLayout) findViewById(R.id.calling_alarm_layout);
		mCallingAlarmSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap marks the calling alarm as alerted and shows an information
				// dialog. Every later tap opens CallingAlarmActivity instead.
				if (!AlarmPreference.getInstance(mContext).getCallingAlarmState()) {
					AlarmPreference.getInstance(mContext).setCallingAlarmStateAlerted();
					showDialog(CALLING_ALARM_DIALOG,
						R.string.setting_calling_alarm_content,
						R.string.setting_calling_alarm_dialog_content, R.string.setting_alert_dialog_btn);
				} else {
					startActivity(new Intent(MyAlarmSettingActivity.this, CallingAlarmActivity.class));
				}
			}
		});

		// The calling-alarm on/off switch is a separate layout from the row above; its buttons
		// toggle the switcher preference directly.
		RelativeLayout callingAlarmSwitcher = (RelativeLayout) findViewById(R.id.calling_alarm_switch_layout);
		mCallAlarmSwitcherOff = (Button) callingAlarmSwitcher
				.findViewById(R.id.switch_left);
		mCallAlarmSwitcherOn = (Button) callingAlarmSwitcher
				.findViewById(R.id.switch_right);
		mCallAlarmSwitcherOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handleCallingAlarmClick();
			}
		});
		mCallAlarmSwitcherOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleCallingAlarmClick();
			}

		});
		// end button on and off
		loadCallingAlarmSwitcher();
		
		mSettingSyncNotifyLayout = findViewById(R.id.layout_sync_waiting_notify);
		mSettingSyncText = (TextView) findViewById(R.id.text_sync_waiting_notify);
		
		mSyncNotifyHelpBtn = (ImageView) findViewById(R.id.btn_sync_notify_help);
		// Shows the sync help dialog. Its type is neither ANTI_LOST_DIALOG nor a toggle, so
		// confirming only closes it.
		mSyncNotifyHelpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
	            showDialog(
	            		SYNC_NOTIFY_HELP_DIALOG,
	            		R.string.str_sync_help_dialog_title,
	            		R.string.str_sync_help_dialog_content,
	            		R.string.str_sync_help_dialog_button);
            }
		});
		
		mStillAlarmSwitch = (RelativeLayout) findViewById(R.id.still_alarm_layout);
		mStillAlarmTip = (TextView) findViewById(R.id.still_alarm_tip);
		mStillAlarmSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleStillAlarmClick();
			}
		});
		// Turns the stored interval into a list index, for example 60 gives 1 and 0 gives 0, and
		// shows the matching minutes in the tip text.
		int currentAlramIntever = mWarnManager.getStillAlarmValue();
		mStillAlarmTimeIndex = currentAlramIntever == 0 ? 0 : timeValueList.indexOf(currentAlramIntever);
		int time = timeValueList.get(mStillAlarmTimeIndex);
		mStillAlarmTip.setText(getResources().getString(
				R.string.setting_still_alarm_content_tips, time));
		RelativeLayout stillAlarmSwitcher = (RelativeLayout) findViewById(R.id.still_alarm_switch_layout);
		mStillAlarmSwitcherOff = (Button) stillAlarmSwitcher
				.findViewById(R.id.switch_left);
		mStillAlarmSwitcherOn = (Button) stillAlarmSwitcher
				.findViewById(R.id.switch_right);
		// Both halves of the still-alarm switch flip its on state; the row itself opens the
		// interval chooser instead.
		mStillAlarmSwitcherOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handleStillAlarmSwitcherClick();
			}

			
		});
		mStillAlarmSwitcherOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleStillAlarmSwitcherClick();
			}

		});
	}

	/**
	 * Flips the still-alarm switch and writes the interval back to preferences, so a stored 0
	 * becomes 30. For example, with the switch off and a stored value of 0, the index is 0 and
	 * time is 30; the UI shows on, preferences save 30 and true, and the sync manager gets (true,
	 * 30).
	 */
	protected void handleStillAlarmSwitcherClick() {
		boolean currentSwitcherValue = AlarmPreference.getInstance(mContext).getStillAlarmSwitcher();
		int currentStillAlarmValue = AlarmPreference.getInstance(mContext).getStillAlarmValue();
		mStillAlarmTimeIndex = currentStillAlarmValue == 0 ? 0 : timeValueList.indexOf(currentStillAlarmValue);
		int time = timeValueList.get(mStillAlarmTimeIndex);
		
		LogUtil.d(TAG, "currentSwitcherValue =  " + currentSwitcherValue + ", time = " + time);
    	// Draws first so the new state shows at once; setStillAlarmSwitcher also refreshes the tip
    	// from mStillAlarmTimeIndex, which was set just above.
    	setStillAlarmSwitcher(!currentSwitcherValue);
        AlarmPreference.getInstance(mContext).setStillAlarmValue(time);
        AlarmPreference.getInstance(mContext).setStillAlarmSwitcher(!currentSwitcherValue);
        if(mSettingsSyncManager != null) {
            mSettingsSyncManager.updateStillAlarmSetting(currentSwitcherValue? false : true, time);
        }
	}

	/**
	 * Builds a one-button alert dialog. Only an ANTI_LOST_DIALOG confirmation changes any setting;
	 * for every other dialog type the button just closes it.
	 */
	private void showDialog(final int dialogType, int titleID, int contentID, int btnContentID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(titleID).setMessage(contentID);
		
		builder.setPositiveButton(btnContentID, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// only the anti-lost dialog toggles the phone loss setting on confirm
				if (dialogType == ANTI_LOST_DIALOG) {
					// Repeats the toggle in handlePhoneLossClick, so a first-time user's choice is
					// applied only after they confirm.
					boolean isSwitchOn = AlarmPreference.getInstance(mContext).getMyphoneAntiLostState();
					AlarmPreference.getInstance(mContext).setMyphoneAntiLostStateAlerted(!isSwitchOn);
					setPhoneLostAlarmSwitcher(!isSwitchOn);
		            if(mSettingsSyncManager != null) {
		                mSettingsSyncManager.updatePhoneLossSetting(isSwitchOn ? false : true);
		            } 
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Draws the completion-rate switch from preferences; it runs at setup and again when an update
	 * broadcast arrives.
	 */
	private void loadSwitch() {
		boolean warnSwitch = mWarnManager.getCompletionRateSwitch();
		if (warnSwitch) {
			mOff.setBackgroundResource(R.drawable.left_unselected);
			mOn.setText(getString(R.string.setting_on));
			mOn.setBackgroundResource(R.drawable.right_selected);
		} else {
			mOff.setBackgroundResource(R.drawable.left_selected);
			mOff.setText(getString(R.string.setting_off));
			mOn.setBackgroundResource(R.drawable.right_unselected);
		}
	}

	/**
	 * Draws the calling-alarm switch from the saved switcher value at setup time.
	 */
	private void loadCallingAlarmSwitcher() {
		boolean warnSwitch = mWarnManager.getCallingAlarmSwitcher();
		if (warnSwitch) {
			mCallAlarmSwitcherOff.setBackgroundResource(R.drawable.left_unselected);
			mCallAlarmSwitcherOn.setText(getString(R.string.setting_on));
			mCallAlarmSwitcherOn.setBackgroundResource(R.drawable.right_selected);
		} else {
			mCallAlarmSwitcherOff.setBackgroundResource(R.drawable.left_selected);
			mCallAlarmSwitcherOff.setText(getString(R.string.setting_off));
			mCallAlarmSwitcherOn.setBackgroundResource(R.drawable.right_unselected);
		}
	}

	/**
	 * Opens a 24-hour picker preset to the saved completion-rate time; the saved time and the
	 * restarted alarm come only from onTimeSet.
	 */
	private void showTimeDialog() {
		Alarm.FinishTime time = mWarnMgr.getCompletionRateTime();
		int hour = time.hour;
		int minute = time.minute;
		mTimeDialogFlag = false;
		mTimeDialog = new TimePickerDialog(MyAlarmSettingActivity.this,
				new TimePickerDialog.OnTimeSetListener() {

					public void onTimeSet(TimePicker timePicker, int hour,
							int minute) {
						if (!mTimeDialogFlag) {
							mTimeDialogFlag = true;
							// Uses the same display as setupViews: the minute is padded to two
							// digits and the hour is not.
							if (minute >= 0 && minute <= 9) {
								mWarnText.setText(hour + ":0" + minute);
							} else {
								mWarnText.setText(hour + ":" + minute);
							}
							Alarm.FinishTime finishWarn = new Alarm.FinishTime();
							finishWarn.hour = hour;
							finishWarn.minute = minute;
							AlarmPreference.getInstance(MyAlarmSettingActivity.this)
									.saveCompletionRateTime(finishWarn);
							// Restarts the completion-rate alarm after the new time is saved, so
							// it uses that time.
							AlarmManagerUtil
									.startCompletionRateAlarm(MyAlarmSettingActivity.this);
						}
					}
				}, hour, minute, true);
		mTimeDialog.setTitle(getResources().getString(R.string.my_alarm_setting_time));
		// The positive button hands the picked time to the dialog, which calls onTimeSet, where
		// saving happens.
		mTimeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.my_alarm_setting_time_done),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((TimePickerDialog) dialog).onClick(dialog, which);
					}
				});
		mTimeDialog.show();

	}
	
	/**
	 * In bracelet mode the clock row is black, shows its status and opens clock settings.
	 * Otherwise it turns gray, hides the status and image with INVISIBLE so the layout keeps its
	 * space, and stops responding to taps.
	 */
	private void changeClockMode(boolean isBracelet){
		if(isBracelet){
			mClockTitle.setTextColor(Color.BLACK);
			mClockSwitchText.setVisibility(View.VISIBLE);
			mClockImage.setVisibility(View.VISIBLE);
			mClockLayout.setClickable(true);
		} else{
			mClockTitle.setTextColor(Color.GRAY);
			mClockSwitchText.setVisibility(View.INVISIBLE);
			mClockImage.setVisibility(View.INVISIBLE);
			mClockLayout.setClickable(false);
		}
	}

	/**
	 * Redraws only the phone-loss switch; it does not touch preferences. When on, the right half
	 * is selected and labelled open and the left half is blank; when off, the reverse.
	 */
	private void setPhoneLostAlarmSwitcher(boolean aValue) {
		if(mMyPhoneAntiLostSwitch != null) {
			Button leftBtn = (Button)mMyPhoneAntiLostSwitch.findViewById(R.id.switch_left);
			Button rightBtn = (Button)mMyPhoneAntiLostSwitch.findViewById(R.id.switch_right);

			if((leftBtn != null) && (rightBtn != null)) {
				if(aValue == true) {
					leftBtn.setBackgroundResource(R.drawable.left_unselected);
					leftBtn.setText("");
					rightBtn.setBackgroundResource(R.drawable.right_selected);
					rightBtn.setText(getResources().getString(R.string.switch_open));
				} else {
					leftBtn.setBackgroundResource(R.drawable.left_selected);
					leftBtn.setText(getResources().getString(R.string.switch_close));
					rightBtn.setBackgroundResource(R.drawable.right_unselected);
					rightBtn.setText("");
				}
			}
		}
	}

	/**
	 * Draws the silent-sleep switch in the same way as the phone-loss switch; it does not save
	 * anything.
	 */
	private void setSilentSleepAlarmSwitcher(boolean aValue) {
		if(mRelativeSilentSleep != null) {
			Button leftBtn = (Button)mRelativeSilentSleep.findViewById(R.id.switch_left);
			Button rightBtn = (Button)mRelativeSilentSleep.findViewById(R.id.switch_right);

			if((leftBtn != null) && (rightBtn != null)) {
				if(aValue == true) {
					leftBtn.setBackgroundResource(R.drawable.left_unselected);
					leftBtn.setText("");
					rightBtn.setBackgroundResource(R.drawable.right_selected);
					rightBtn.setText(getResources().getString(R.string.switch_open));
				} else {
					leftBtn.setBackgroundResource(R.drawable.left_selected);
					leftBtn.setText(getResources().getString(R.string.switch_close));
					rightBtn.setBackgroundResource(R.drawable.right_unselected);
					rightBtn.setText("");
				}
			}
		}
	}

	/**
	 * When on, it also refreshes the tip with the interval at mStillAlarmTimeIndex, so callers
	 * must set that index first. When off, the tip keeps its last text.
	 */
	private void setStillAlarmSwitcher(boolean aValue) {
		if(mStillAlarmSwitch != null) {
			Button leftBtn = (Button)mStillAlarmSwitch.findViewById(R.id.switch_left);
			Button rightBtn = (Button)mStillAlarmSwitch.findViewById(R.id.switch_right);

			if((leftBtn != null) && (rightBtn != null)) {
				if(aValue == true) {
					leftBtn.setBackgroundResource(R.drawable.left_unselected);
					leftBtn.setText("");
					rightBtn.setBackgroundResource(R.drawable.right_selected);
					rightBtn.setText(getResources().getString(R.string.switch_open));
					int time = timeValueList.get(mStillAlarmTimeIndex);
					mStillAlarmTip.setText(getResources().getString(R.string.setting_still_alarm_content_tips, time));
				} else {					
					leftBtn.setBackgroundResource(R.drawable.left_selected);
					leftBtn.setText(getResources().getString(R.string.switch_close));
					rightBtn.setBackgroundResource(R.drawable.right_unselected);
					rightBtn.setText("");
				}
			}
		}
	}
	
	@Override
	public void onSettingsSyncComplete() {
		runOnUiThread(new Runnable() {
			@Override
            public void run() {
				mSettingSyncText.setText(R.string.str_sync_suc_notify);
                mHandler.sendEmptyMessageDelayed(MSG_DISAPPEAR_NOTIFY, DELAY_TIME);
            }
		});
	}
	
	/**
	 * Created in onCreate, so it runs its messages on the thread that created the activity; it
	 * only handles the banner-hide message.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_DISAPPEAR_NOTIFY:
					mSettingSyncNotifyLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The first tap only marks the dialog as shown and opens it, and the actual toggle waits for
	 * the dialog's confirm button. Later taps flip the stored state, redraw it and send it to the
	 * sync manager.
	 */
	private void handlePhoneLossClick() {
		if(AlarmPreference.getInstance(mContext).getMyphoneAntiDialogShowed() == false) {
			AlarmPreference.getInstance(mContext).setMyphoneAntiLostDialogShowed(true);
			showDialog(ANTI_LOST_DIALOG,
					R.string.setting_anti_lost_content,
					R.string.setting_anti_lost_dialog_content,
					R.string.setting_alert_dialog_btn);
		} else {
			boolean isSwitchOn = AlarmPreference.getInstance(mContext).getMyphoneAntiLostState();
			AlarmPreference.getInstance(mContext).setMyphoneAntiLostStateAlerted(!isSwitchOn);
			setPhoneLostAlarmSwitcher(!isSwitchOn);
            if(mSettingsSyncManager != null) {
                mSettingsSyncManager.updatePhoneLossSetting(isSwitchOn ? false : true);
            } 
		}
		
		// The waiting banner is shown on both paths, including while the first-time dialog has not
		// yet been confirmed.
		mSettingSyncNotifyLayout.setVisibility(View.VISIBLE);
		mSettingSyncText.setText(R.string.str_sync_waiting_notify);
	}

	private void handleStillAlarmClick() {
		// Starts the pending choice at the current index, so pressing Done without picking
		// anything keeps the same interval.
		currentIndex = mStillAlarmTimeIndex;
		Dialog chooseIntervalTimeDialog = new AlertDialog.Builder(
				MyAlarmSettingActivity.this)
				.setTitle(R.string.setting_still_alarm_dialog_title)
				.setPositiveButton(R.string.done,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Done saves the chosen interval, turns the still alarm on and
								// syncs both; Cancel leaves mStillAlarmTimeIndex and preferences
								// unchanged.
								mStillAlarmTimeIndex = currentIndex;
								AlarmPreference.getInstance(mContext)
										.setStillAlarmValue(
												timeValueList
														.get(mStillAlarmTimeIndex));
								AlarmPreference.getInstance(mContext)
										.setStillAlarmSwitcher(true);
								setStillAlarmSwitcher(true);
								if(mSettingsSyncManager != null) {
				                  mSettingsSyncManager.updateStillAlarmSetting(true, timeValueList.get(mStillAlarmTimeIndex));
				                } 
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setSingleChoiceItems(
						getResources().getTextArray(
								R.array.still_alarm_time_list),
						mStillAlarmTimeIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The chosen position is used directly as an index into
								// timeValueList when Done is pressed.
								currentIndex = which;
							}
						}).create();
		chooseIntervalTimeDialog.show();
	}

	/**
	 * Toggles the calling-alarm switcher by redrawing both halves and saving the opposite of the
	 * stored value. The change is stored locally only; nothing is sent through
	 * mSettingsSyncManager.
	 */
	private void handleCallingAlarmClick() {
		if (mWarnManager.getCallingAlarmSwitcher()) {
			mCallAlarmSwitcherOff.setBackgroundResource(R.drawable.left_selected);
			mCallAlarmSwitcherOn.setBackgroundResource(R.drawable.right_unselected);
			mCallAlarmSwitcherOff.setText(getString(R.string.setting_off));
			mCallAlarmSwitcherOn.setText("");
			mWarnManager.setCallingAlarmSwitcher(false);
		} else {
			mCallAlarmSwitcherOn.setBackgroundResource(R.drawable.right_selected);
			mCallAlarmSwitcherOff.setBackgroundResource(R.drawable.left_unselected);
			mCallAlarmSwitcherOn.setText(getString(R.string.setting_on));
			mCallAlarmSwitcherOff.setText("");
			mWarnManager.setCallingAlarmSwitcher(true);
		}
	}
	
	/**
	 * Flips silent sleep in preferences and redraws it; like the calling alarm, nothing is sent
	 * through the sync manager.
	 */
	private void handleSilentSleepClick() {
		boolean isSwitchOn = AlarmPreference.getInstance(mContext).getSilentSleepState();
		AlarmPreference.getInstance(mContext).setSilentSleepState(!isSwitchOn);
		setSilentSleepAlarmSwitcher(!isSwitchOn);
	}

	/**
	 * Flips the completion-rate switch and redraws both halves. Unlike the time picker, it does
	 * not call AlarmManagerUtil.
	 */
	private void handleCompletionRateClick() {
		boolean on = mWarnManager.getCompletionRateSwitch();
		if (on) {
			mOff.setBackgroundResource(R.drawable.left_selected);
			mOff.setText(getString(R.string.setting_off));
			mOn.setBackgroundResource(R.drawable.right_unselected);
			mOn.setText("");
			mWarnManager.saveCompletionRateSwitch(false);
		} else {
			mOn.setBackgroundResource(R.drawable.right_selected);
			mOn.setText(getString(R.string.setting_on));
			mOff.setBackgroundResource(R.drawable.left_unselected);
			mOff.setText("");
			mWarnManager.saveCompletionRateSwitch(true);
		}
	}

	/**
	 * Inner receiver for three local broadcasts. One broadcast redraws the completion-rate switch
	 * and two switch the clock row between bracelet and phone mode.
	 */
	class Receiver extends BroadcastReceiver {
		Context mContext;

		/**
		 * Sets the activity's shared mLocalBroadcastManager, which registerAction and onDestroy
		 * depend on, so it must run before either.
		 */
		public Receiver(Context context) {
			mContext = context;
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

		}

		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			mLocalBroadcastManager.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.baidu.wearable.ACTION_UPDATE_WARN_ACTIVITY")) {
				loadSwitch();
			} else if (action.equals("com.baidu.wearable.ACTION_CHANGE_TO_BRACELET")) {
				changeClockMode(true);
			} else if (action.equals("com.baidu.wearable.ACTION_CHANGE_TO_PHONE")) {
				changeClockMode(false);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume in onResume.
		StatService.onPause(this);
	}
}
