/*
 * Runs the main dashboard: it pages between step, calorie and sleep views, reads today's totals
 * and hourly buckets from the local SQLite database, and passes them to the page fragments through
 * local broadcasts. It tracks whether the phone or a bracelet is the paired device and mirrors the
 * Bluetooth link into a tappable status label. A ten-second poll on the main-thread handler offers
 * a firmware update once one is available. At creation it posts, through Volley, the sport and
 * sleep records of whole days since the last accepted upload. Reloads run through
 * loadSleepSportDate and are redrawn by posting updateRun.
 */
package com.quavitra.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.alarm.SyncDataAlertHelper;
import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.HeartrateDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.heartrate.Heartrate;
import com.baidu.wearable.net.TrackerTransport;
import com.baidu.wearable.net.Transport;
import com.baidu.wearable.ota.DFUVersionManager;
import com.baidu.wearable.ota.EnterConfirmationFragment;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.sleep.SleepController;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.tracker.Tracker;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.activities.BaseActivity;
import com.baidu.wearable.ui.activities.device.AddDeviceGuidActivity_connect;
import com.baidu.wearable.ui.bean.SportData;
import com.baidu.wearable.ui.view.ProgressView;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.MathUtil;
import com.baidu.wearable.util.ScreenSnapshotUtil;
import com.baidu.wearable.util.TimeUtil;
import com.google.gson.Gson;
import com.oppo.sportdetector.manager.SettingManager;
import com.oppo.sportdetector.utils.SlidingMenu;
import com.oppo.sportdetector.widget.BitmapWidget;
import com.oppo.sportdetector.widget.MainBtn;
import com.oppo.wearable.R;
import com.quavitra.Entity.MomentData;
import com.quavitra.Entity.SleepData;
import com.quavitra.Fragment.CalorieFragment;
import com.quavitra.Fragment.HeartRateFragment;
import com.quavitra.Fragment.SleepFragment;
import com.quavitra.Fragment.StepFragment;
import com.quavitra.adapter.FragmentAdapter;
import com.quavitra.util.Hint;
import com.quavitra.util.NormalPostRequest;
import com.quavitra.widget.SleepDetailWidget;
import com.quavitra.widget.UserCenterWidget;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields filled during onCreate, so call order matters there. initReceiver
 * must run before anything that broadcasts, because the Receiver constructor is what sets
 * mLocalBroadcastManager. createHandler must run before any reload, because updateSportDate and
 * updateSleepData post to mHandler.
 */
public class ACT_Main extends BaseActivity implements View.OnClickListener{
    private static final String TAG = ACT_Main.class.getSimpleName();

    /**
     * Single-method hook that the heart-rate fragment is stored under in mCallBack; initViewPager
     * assigns that fragment to it, so HeartRateFragment has to implement this interface.
     */
    public interface CallBack{
        void getResult(float result);
    }

    /**
     * Value of the ACTION_CONNECT_BY extra that makes initConnectStateUI use the phone as the
     * paired device without looking at any tracker. Any value other than this or the default -1
     * leaves the defaults EPhone and EBluetoothNULL in place.
     */
    public static final int CONNECT_BY_PHONE = 1;
    public static final String ACTION_CONNECT_BY = "action_connect_by";


    private static final int ROM_UPDATE_MIN_BATTERY_LEVEL = 60;
    /**
     * Delay in milliseconds between firmware-update checks. Each MSG_Rom_Update that finds nothing
     * to offer re-posts itself this far ahead, so the check repeats every 10 seconds while the
     * activity is resumed.
     */
    private static final int CHECK_ROM_UPDATE_TIMER = 10000;


    /**
     * Codes handled by mHandler in createHandler. MSG_Rom_Update drives the update poll,
     * MSG_SYNC_START and MSG_SYNC_END move the status label into and out of the syncing text, and
     * MSG_EXIT closes the two-second double-back window.
     */
    public static final int MSG_Rom_Update = 3;
    public static final int MSG_Date_Check = 5;

    public static final int MSG_Upadte_Clock_Views = 6;

    public static final int MSG_SYNC_START = 7;

    public static final int MSG_SYNC_END = 8;

    public static final int MSG_Force_Today_Sleep_OnDraw = 4;

    public static final int MSG_EXIT  = 9;


    /**
     * Daily goals; these initial values are replaced from PlanPreference in initTarget, which runs
     * in onCreate and again in every onResume, so goals changed on another screen are picked up on
     * return.
     */
    private float sTargetCalories = 100;
    private float sTargetSteps;
    private float sTargetDistances = 6;

    /**
     * Number of hourly chart buckets: the 24 hours of today plus the hour before midnight,
     * matching the 25-hour window that getStartTime returns.
     */
    private static final int DAY_CHART_COUNT = 25;
    private String mDeviceAddress;

    private PlanPreference mPlanManager;
    private ProfilePreference mProfilePreference;

    /**
     * Link state of the bracelet, set from BluetoothState in initConnectStateUI and from
     * ACTION_BLE_CONNECT_STATUS broadcasts, and drawn by setConnState together with PairDevice.
     */
    public enum BluetoothConnStat {
        EBluetoothNULL, EBluetoothTurnOff, EBluetoothConnecting, EBluetoothConnected, EBluetoothDisconnect, EBluetoothWaitRetry
    };

    public enum PairDevice {EPhone, EBracelet, ENone};
    /**
     * Starts as EPhone, so until a bracelet is found setConnState shows the add-device label.
     */
    private PairDevice mPairDevice = PairDevice.EPhone;
    private BluetoothConnStat mBluetoothConnStat = BluetoothConnStat.EBluetoothNULL;

    private int mFrom = -1;
    private ArrayList<Tracker> mTrackerList = null;

    /**
     * When true, a connected bracelet is drawn with the syncing text instead of the connected
     * text; MSG_SYNC_END sets it back to false.
     */
    private boolean mIsSyncingData = false;

    /**
     * Keeps showEnterOTAConfirmationDialogue from opening a second update dialog. It is set when
     * the dialog is shown and cleared by the fragment's onDestory callback.
     */
    public boolean mOtaDialogShowing = false;

    private boolean isFirst = true;


    private TextView mDateTV,mValueTV,mPerTV,mTargetTV,mTipNameTV;

    private TextView mSignDate, mSignTitle;

    private ImageView mShareHead;
    private TextView mShareName;
    private TextView mShareTime;
    private TextView mSignSteps;
    private TextView mSignCalories;
    private TextView mSignDistance;

    private LinearLayout mLayoutSign;

    private ImageView mHistoryIV;
    private ViewPager mViewPager;
    private MainBtn mStep,mCalorie,mHeartRate,mSleepMBtn;
    private LinearLayout mMainBg,mTitleBg;
    private TextView mTitleNameTV;
    private BitmapWidget mBitmapWidget;
    private ProgressView mProgressView;

    /**
     * Index order 0 step, 1 calorie, 2 sleep must match the page order built in initViewPager,
     * because updateButton and getModel map pages and buttons by this index.
     */
    private MainBtn[] buttonArray;//三个按钮
    private MainBtn mCurMainBtn;//当前选中按钮

    private TextView mTextConnState;// connect device state

    private Context mContext;
    private Handler mHandler;
    private Dialog mDialog;
    private ProgressDialog mProgressDialog;
    protected String mShareScreenSnapShotBitmapFilePath;
    private boolean isExit = false;
    private SlidingMenu mSlidingMenu;
    private UserCenterWidget mUserCenterWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_act__main);

        mContext = this;
        mPlanManager = PlanPreference.getInstance(this);
        setupViews();
        mProfilePreference = ProfilePreference.getInstance(this);

        AppManager.getAppManager().addActivity(this);
        createHandler();

        // Locally stored version data is loaded here, well before the first MSG_Rom_Update fires
        // ten seconds after onResume.
        DFUVersionManager.getInstance(this).loadVersionLocal();

        // Need to set device info here, so that at beginning of ACT_Main, we
        // will check if has new rom to update
        if (null != BluetoothState.getInstance().getManufactureName()
                && null != BluetoothState.getInstance().getModelNumber()
                && null != BluetoothState.getInstance().getHardwareRevision()
                && null != BluetoothState.getInstance().getSoftwareRevision()) {
            // Device info is passed on only when all four values are already known. Otherwise it
            // arrives later through an ACTION_BLE_DEVICE_INFORMATION broadcast, which Receiver
            // hands to the same setter.
            DFUVersionManager.getInstance(this).setDeviceInfo(
                    BluetoothState.getInstance().getManufactureName(),
                    BluetoothState.getInstance().getModelNumber(),
                    BluetoothState.getInstance().getHardwareRevision(),
                    BluetoothState.getInstance().getSoftwareRevision());
        }

        // Registers receivers before the first data load, because the Receiver constructor sets
        // mLocalBroadcastManager, which loadSportDate_ and mListener use to broadcast.
        initReceiver();

        parseIntent();

        initConnectStateUI();

        initTarget();

        // First load of today's data. It also fills mDayDetailSportData, which onClick_Step draws
        // just below. The pager has no pages yet, so no fragment receives the broadcasts this load
        // sends.
        loadSleepSportDate(getTodayDate());

        // Step page is the starting selection; onClick_Step reads mDayDetailSportData, so it has
        // to follow the load above.
        mCurMainBtn = buttonArray[0];
        onClick_Step(buttonArray[0]);

        // Uploads at most once per 24 hours; see sendSportData and sendSleepData.
        sendData();

        initViewPager();
        addListener();
        // 三个页面一起建好，建好后再把今天的数据发给它们
        mViewPager.setOffscreenPageLimit(2);
        // post defers this reload to a later pass of the main message queue, after the adapter set
        // in initViewPager has created its pages.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                loadSleepSportDate(getTodayDate());
            }
        });

    }

    /**
     * Offers the update dialog only when DFUVersionManager reports an update, the bracelet is
     * connected and its address is known, since EnterConfirmationFragment is given that address.
     * Returning true ends the poll, because the handler re-posts MSG_Rom_Update only on false.
     */
    private boolean checkNeedUpdateRom() {
        LogUtil.d(TAG, "checkNeedUpdateRom");
        boolean isOnOtaDialogue = false;
       if (DFUVersionManager.getInstance(this).checkNeedUpdateRom()
               && (ACT_Main.BluetoothConnStat.EBluetoothConnected == mBluetoothConnStat)
               && null != mDeviceAddress) {
           showEnterOTAConfirmationDialogue();
           stopRomUpdateCheckTimer();
           isOnOtaDialogue = true;
       }
       return isOnOtaDialogue;

    }

    /**
     * Builds the confirmation fragment but shows it only when AppManager reports this activity as
     * the current one. If another screen is in front, mOtaDialogShowing stays false. The poll has
     * already been stopped by checkNeedUpdateRom at that point, and it restarts on the next
     * onResume.
     */
    private void showEnterOTAConfirmationDialogue() {
        LogUtil.d(TAG, "showEnterOTAConfirmationDialogue");
        if (mOtaDialogShowing)
            return;

        EnterConfirmationFragment fragment = EnterConfirmationFragment.getInstance(this,
                mDeviceAddress,
                DFUVersionManager.getInstance(this).getServerChangeLog(),
                new EnterConfirmationFragment.EnterConfirmationFragmentCallbacks() {
                    @Override
                    public void onDestory() {
                        mOtaDialogShowing = false;
                    }

                }
        );


        if (AppManager.getAppManager().currentActivity() == this) {
            fragment.show(getFragmentManager(), TAG);
            mOtaDialogShowing = true;
        }
    }

    /**
     * Upload bookkeeping. currentTime is captured once per sendData. momentTimeFlag and
     * sleepTimeFlag are the times of the last accepted uploads in milliseconds, read from
     * ProfilePreference. momentList and sleepList hold the records to post.
     */
    private long currentTime;
    private long momentTimeFlag;
    private long sleepTimeFlag;
    private NormalPostRequest uploadMomentRequest;
    private NormalPostRequest uploadSleepRequest;
    private List<MomentData> momentList;
    private List<SleepData> sleepList;
    /**
     * Sport and sleep uploads share this one currentTime, and that is the value saved as the new
     * flag when the server accepts a batch.
     */
    public void sendData() {
        currentTime = System.currentTimeMillis();
        // moment
        sendSportData();
            // sleep
        sendSleepData();
    }
    /**
     * A stored flag of 0 means no upload was ever recorded, so the first run only stamps the
     * current time and sends nothing. Later runs send once more than 86,400,000 ms (24 hours) have
     * passed. setSportData fills momentList with one entry per whole missed day, which is posted
     * as JSON next to the token. The flag moves only on a reply with reCode 1; other replies and
     * errors keep it, so the same days are tried again on the next sendData.
     */
    private void sendSportData(){
        momentTimeFlag = mProfilePreference.getMomentTimeFlag();
        if (momentTimeFlag == 0){
            mProfilePreference.saveMomentTimeFlag(currentTime);
        }
        else if(currentTime - momentTimeFlag > 86400000){ //超过一天
            setSportData();
            if(momentList!=null) {
                Gson gson = new Gson();
                String testData = gson.toJson(momentList);
                String token = mProfilePreference.getToken();
                Map<String, String> map = new HashMap<String, String>();
                map.put("testData",testData);
                map.put("token", token);
                uploadMomentRequest = new NormalPostRequest(Request.Method.POST,
                        "https://203.0.113.10:9999/api/services/saveMoment", map,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                LogUtil.i(TAG, jsonObject.toString());
                                try {
                                    int reCode = jsonObject.getInt("reCode");
                                    String reMessage = jsonObject.getString("remessage");
                                    // reCode 1 counts as accepted and advances the flag; in both
                                    // branches the server's remessage text is shown to the user.
                                    if (reCode == 1) {
                                        mProfilePreference.saveMomentTimeFlag(currentTime);
                                        Hint.showMsg(ACT_Main.this, reMessage);
                                    } else {
                                        Hint.showMsg(ACT_Main.this, reMessage);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });

                uploadMomentRequest.setTag(TAG);
                // 20-second timeout, one retry and backoff multiplier 1.0, so the retry also waits
                // 20 seconds. The TAG tag lets onStop cancel the request through
                // cancelPendingRequests.
                uploadMomentRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
                WearableApplication.getInstance().addToRequestQueue(uploadMomentRequest, TAG);
            }
        }
    }
    /**
     * Same 0 and 24-hour rules as sendSportData. setSleepData queries each missed day through
     * SleepController with sendSleepListener, which builds its own one-item sleepList and posts
     * it. The uploadSleepList call here posts whatever sleepList holds at this moment, and does
     * nothing while it is null.
     */
    private void sendSleepData(){
        sleepTimeFlag = mProfilePreference.getSleepTimeFlag();
        if (sleepTimeFlag == 0)
            mProfilePreference.saveSleepTimeFlag(currentTime);
        else if(currentTime - sleepTimeFlag > 86400000){ //超过一天
            setSleepData();
            uploadSleepList();
        }
    }
    /**
     * Serializes sleepList with Gson into the testData form field next to the token and posts it.
     * On reCode 1 the sleep flag becomes the currentTime of the running sendData.
     */
    private void uploadSleepList(){
        if(sleepList!=null) {
            Gson gson = new Gson();
            String testData = gson.toJson(sleepList);
            String token = mProfilePreference.getToken();
            Map<String, String> map = new HashMap<String, String>();
            map.put("testData",testData);
            map.put("token", token);
            uploadSleepRequest = new NormalPostRequest(Request.Method.POST,
                    "https://203.0.113.10:9999/api/services/saveSleep", map,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            LogUtil.i(TAG, jsonObject.toString());
                            try {
                                int reCode = jsonObject.getInt("reCode");
                                String reMessage = jsonObject.getString("remessage");
                                if (reCode == 1) {
                                    mProfilePreference.saveSleepTimeFlag(currentTime);
                                    Hint.showMsg(ACT_Main.this, reMessage);
                                } else {
                                    Hint.showMsg(ACT_Main.this, reMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

            uploadSleepRequest.setTag(TAG);
            uploadSleepRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            WearableApplication.getInstance().addToRequestQueue(uploadSleepRequest, TAG);
        }
    }

    /**
     * 完善信息对话框
     */
    private void completeInfo() {
        // The Dialog object is created once and reused, but the content view is inflated afresh on
        // each call, so each showing gets new buttons with their own listeners.
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = View.inflate(this, R.layout.dialog_complete_info, null);
        Button cancel = (Button) view.findViewById(R.id.dialog_complete_info_cancel_btn);
        Button sure = (Button) view.findViewById(R.id.dialog_complete_info_sure_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                SettingManager sm = SettingManager.getInstance(ACT_Main.this);
                // Counts a refusal unless SettingManager's repulseThridCount() already returns
                // true, so the count stops growing once that check passes.
                if(!sm.repulseThridCount()){
                    sm.addRepluseCount();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                ACT_CreateInfo.launch(ACT_Main.this);
            }
        });
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Starts this activity with no extras, so parseIntent sees mFrom -1 and no tracker list, and
     * initConnectStateUI falls back to the tracker stored in TrackerHelper.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, ACT_Main.class);
        context.startActivity(i);
    }

    private void initTarget() {
        sTargetCalories = mPlanManager.getTargetCalorie();
        sTargetSteps = mPlanManager.getTargetStep();
        sTargetDistances = mPlanManager.getTargetDistance();

    }

    /**
     * Binds the three page buttons in page order, plus the views that the onClick_* methods
     * restyle. The state label and the sliding menu get this activity as their listener, so their
     * taps reach onClick.
     */
    private void setupViews() {
        buttonArray = new MainBtn[3];
        buttonArray[0] = (MainBtn) findViewById(R.id.main_btn_step);
        buttonArray[1] = (MainBtn) findViewById(R.id.main_btn_calorie);
        buttonArray[2] = (MainBtn) findViewById(R.id.main_btn_sleep);
        mTitleNameTV = (TextView) findViewById(R.id.act_title_name_tv);
        mDateTV = (TextView) findViewById(R.id.tips_tv);
        mMainBg = (LinearLayout) findViewById(R.id.main_bg);
        mTitleBg = (LinearLayout) findViewById(R.id.title_bg);
        mTextConnState = (TextView) findViewById(R.id.state_device);
        mTextConnState.setOnClickListener(this);

        mBitmapWidget = (BitmapWidget) findViewById(R.id.bitmap_widget);
        mSleepDetailWidget= (SleepDetailWidget) findViewById(R.id.sleep_detail);


        mSlidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
        mSlidingMenu.setOnClickListener(this);

        mUserCenterWidget = (UserCenterWidget) findViewById(R.id.user_center_widget);
        mHistoryIV = (ImageView) findViewById(R.id.history_iv);

        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

        initSignViews();
    }

    private void initSignViews() {
        mLayoutSign = (LinearLayout) findViewById(R.id.layout_sign_share);
        mSignSteps = (TextView) findViewById(R.id.sign_steps);
        mSignCalories = (TextView) findViewById(R.id.sign_calories);
        mSignDistance = (TextView)findViewById(R.id.sign_distance);

        mShareHead = (ImageView)findViewById(R.id.iv_share_head);
        mShareName = (TextView)findViewById(R.id.tv_share_name);
        mShareTime = (TextView)findViewById(R.id.tv_share_time);

    }
    /**
     * 取消分享
     */

    public void onClick_cancle(){
        finish();
    }

    /**
     * Builds three pages in the order step, calorie, sleep, matching the buttonArray indexes. The
     * heart-rate fragment gets the most recent reading in today's 25-hour window as its
     * heartrateNumber argument, or no arguments when there is no reading. It is kept only as
     * mCallBack.
     */
    private void initViewPager() {
        List<Fragment> list = new ArrayList<Fragment>();


        StepFragment stepFragment = new StepFragment();
        CalorieFragment calorieFragment = new CalorieFragment();

        SQLiteDatabase db = Database.getDb(mContext);
        long startTime = getStartTime(0).first;
        long endTime = getStartTime(0).second;
        List<Heartrate> heartrateList = HeartrateDao.selectHeartrateDetailLast(db,startTime,endTime);
        HeartRateFragment heartRateFragment = new HeartRateFragment();
        if(heartrateList.size() != 0) {
            int heartrateNumber = heartrateList.get(0).getHeartrateNumber();
            Bundle bundle = new Bundle();
            bundle.putInt("heartrateNumber", heartrateNumber);

            heartRateFragment.setArguments(bundle);
        }

        mCallBack=heartRateFragment;

        SleepFragment sleepFragment = new SleepFragment();

        list.add(stepFragment);
        list.add(calorieFragment);
        list.add(sleepFragment);


        FragmentAdapter adapter = new FragmentAdapter(getFragmentManager(),list);
        mViewPager.setAdapter(adapter);

    }

    /**
     * 监听ViewPager选择
     */
    private void addListener() {
        // A swipe stores the new page in fragmentIndex and restyles the screen through
        // updateButton. The onClick_* handler reached that way calls setCurrentItem with the page
        // that is already showing.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                fragmentIndex = position;
                updateButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * 滑动时更新按钮的状态
     */
    private void updateButton(){
        // Calls click on the button whose index equals fragmentIndex, so pages 0, 1 and 2 restyle
        // the screen as step, calorie and sleep.
        for(int i=0;i<buttonArray.length;i++){
            if(i==fragmentIndex){
                click(buttonArray[i]);
            }
        }
    }

    private void createHandler() {
        // Created on the main thread in onCreate, so this handler runs on the main looper. That is
        // why updateSportDate and updateSleepData post updateRun here to redraw the screen from
        // callbacks.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_Rom_Update:
                        if (!checkNeedUpdateRom()) {
                            // Re-posts itself only when no dialog was shown. The result is a
                            // 10-second poll that ends once the update dialog opens or
                            // stopRomUpdateCheckTimer clears the queue.
                            sendEmptyMessageDelayed(MSG_Rom_Update, CHECK_ROM_UPDATE_TIMER);
                        }
                        LogUtil.v(TAG, "Inside romUpdateTask");
                        break;
                    case MSG_Date_Check:
                        LogUtil.d(TAG, "MSG_Date_Check received");
                        break;
                    case MSG_SYNC_START:
                        // 蓝牙正在同步数据
                        LogUtil.e(TAG, "--MSG_SYNC_START----");
                        setSyncingUI();
                        break;
                    case MSG_SYNC_END:
                        // 蓝牙同步结束
                        LogUtil.e(TAG, "--MSG_SYNC_END----");
                        mIsSyncingData = false;
                        setConnState(mPairDevice, mBluetoothConnStat);
                        break;
                    case MSG_EXIT:
                        // 两次返回键的间隔已过
                        isExit = false;
                        break;
                    default:
                }
            }
        };
    }


    /**
     * Makes the label non-clickable and removes its background, so taps on it do nothing while a
     * sync runs.
     */
    private void setSyncingUI(){
        LogUtil.e(TAG, "-----setSyncingUI---");
        mTextConnState.setClickable(false);
        mTextConnState.setText(getResources().getString(R.string.str_bluetooth_syncing));
        mTextConnState.setBackgroundResource(0);
    }


    /**
     * Tells the data-sync side, through a local broadcast, that the screen is in the foreground;
     * onStop sends the matching background action.
     */
    protected void onStart() {
        super.onStart();
        startSyncSportData();
    }

    private void startSyncSportData(){
        Intent intent = new Intent();
        intent.setAction(TYPE_GET_DATA_FOREGROUND);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void stopSyncSportData(){
        Intent intent = new Intent();
        intent.setAction(TYPE_GET_DATA_BACKGROUND);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Besides switching sync to the background, stops the update poll and cancels every queued
     * Volley request tagged TAG. An upload cancelled this way never reaches its listener, so its
     * flag stays unchanged.
     */
    protected void onStop() {
        super.onStop();
        stopSyncSportData();
        stopRomUpdateCheckTimer();
        WearableApplication.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Reloads the goals, refreshes version data from the network asynchronously and restarts the
     * update poll.
     */
    protected void onResume() {
        super.onResume();
        mUserCenterWidget.onResume();

        initTarget();
        DFUVersionManager.getInstance(this).loadVersionNetAsync();
        startRomUpdateCheckTimer();
    }

    private void startRomUpdateCheckTimer() {
        LogUtil.v(TAG, "startRomUpdateCheckTimer");
        // Clears any pending MSG_Rom_Update first, so repeated onResume calls never queue two
        // polls.
        mHandler.removeMessages(MSG_Rom_Update);
        mHandler.sendEmptyMessageDelayed(MSG_Rom_Update, CHECK_ROM_UPDATE_TIMER);
    }

    private void stopRomUpdateCheckTimer() {
        LogUtil.v(TAG, "stopRomUpdateCheckTimer");
        mHandler.removeMessages(MSG_Rom_Update);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initReceiver registers mReceiver twice: globally for the adapter's state changes and
        // locally for each app action. It is therefore removed from both here, and the local call
        // drops every filter registered for it.
        if(mReceiver!=null && mLocalBroadcastManager!=null){
            unregisterReceiver(mReceiver);
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        unregisterReceiver(showCompleteInfoReceiver);
    }


    /**
     * Reads how the screen was reached. ACTION_CONNECT_BY defaults to -1 when the extra is absent,
     * and the tracker list under TRACKER_LIST_KEY may be null.
     */
    private void parseIntent() {
        mFrom = getIntent().getIntExtra(ACTION_CONNECT_BY, -1);
        mTrackerList = getIntent()
                .getParcelableArrayListExtra(TRACKER_LIST_KEY);
    }

    /**
     * Decides the paired device and initial link state before the first label draw. With mFrom 1
     * the phone is used. With -1, the first tracker in the intent list wins and is marked
     * registered; without a list, the tracker stored in TrackerHelper is used. A phone model
     * broadcasts ACTION_CHANGE_TO_PHONE_INTENT. A bracelet model maps BluetoothState's current
     * state onto BluetoothConnStat and tries to reconnect when disconnected. setConnState then
     * draws the result.
     */
    private void initConnectStateUI() {

        Log.d(TAG, "-------mFrom=" + mFrom);
        if (mFrom == CONNECT_BY_PHONE) {
            mPairDevice = PairDevice.EPhone;
            Log.d(TAG, "------CONNECT_BY_PHONE-");
        } else if (mFrom == -1) {
            TrackerHelper trackerhelper = TrackerHelper.getInstance(mContext);
            String trackID;
            String trackModel;
            if (null != mTrackerList && mTrackerList.size() > 0) {
                trackID = mTrackerList.get(0).id;
                trackModel = mTrackerList.get(0).model;
                trackerhelper.setRegisterState(true);

                if (trackerhelper.getTrackerType(trackModel) == TrackerHelper.TrackerType.Phone) {
                    trackerhelper.savePhoneRegisterInfo();
                    // Registers again only when the stored tracker ID differs, ignoring case, from
                    // the ID in the intent; the register state then follows the outcome.
                    if (!trackerhelper.getTrackerID().equalsIgnoreCase(trackID)) {
                        // need re-register
                        TrackerTransport.getInstance(mContext).registerTracker(
                                new Transport.CommonListener() {

                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "---re----onSuccess---");
                                        trackerhelper.setRegisterState(true);
                                    }

                                    @Override
                                    public void onFailure(int errCode, String errMsg) {
                                        trackerhelper.setRegisterState(false);
                                        Log.i(TAG, "--re-" + errCode + "----errMsg--" + errMsg);

                                    }

                                }, trackerhelper.getPhoneTrackerList());
                    }
                } else if (trackerhelper.getTrackerType(trackModel) == TrackerHelper.TrackerType.handring) {
                    trackerhelper.saveHandringRegisterInfo(trackID);
                }
            } else {
                trackID = trackerhelper.getTrackerID();
                trackModel = trackerhelper.getTrackerModel();
            }

            Log.d("---trackID-----" + trackID, "--------trackModel----" + trackModel);

            if (trackerhelper.getTrackerType(trackModel) == TrackerHelper.TrackerType.Phone) {
                mPairDevice = PairDevice.EPhone;

                Intent changeToPhone = new Intent(ACTION_CHANGE_TO_PHONE_INTENT);
                LocalBroadcastManager.getInstance(this).sendBroadcast(changeToPhone);
            } else if (trackerhelper.getTrackerType(trackModel) == TrackerHelper.TrackerType.handring) {
                mPairDevice = PairDevice.EBracelet;

                Log.d(TAG, "-------TrackerType.handring--STATE_ON-");

                switch (BluetoothState.getInstance().getBleState()) {
                    case BluetoothState.STATE_NONE:
                    case BluetoothState.STATE_DISCONNECTED:
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothDisconnect;
                        Log.d(TAG, "is isHandringMode mode so we need to connect the device, address："
                                + trackerhelper.getTrackerID());
                        String addr = TrackerHelper.getInstance(this).getTrackerID();
                        // A stored ID in valid Bluetooth address form is reconnected directly.
                        // Otherwise the screen falls back to phone mode, saves the phone
                        // registration and registers the phone, broadcasting the phone switch only
                        // after registration succeeds. mBluetoothConnStat stays
                        // EBluetoothDisconnect, but with EPhone setConnState shows the add-device
                        // label.
                        if (BluetoothAdapter.checkBluetoothAddress(addr)) {
                            forceConnectDevice(addr);
                        } else {
                            // Change to phone mode
                            mPairDevice = PairDevice.EPhone;

                            TrackerHelper.getInstance(getApplicationContext())
                                    .savePhoneRegisterInfo();
                            TrackerTransport
                                    .getInstance(mContext)
                                    .registerTracker(
                                            new Transport.CommonListener() {

                                                @Override
                                                public void onSuccess() {
                                                    Log.i(TAG,
                                                            "---registerTracker--success---");
                                                    Intent changeToPhone = new Intent(
                                                            ACTION_CHANGE_TO_PHONE_INTENT);
                                                    LocalBroadcastManager.getInstance(
                                                            ACT_Main.this).sendBroadcast(
                                                            changeToPhone);
                                                }

                                                @Override
                                                public void onFailure(int errCode, String errMsg) {
                                                    Log.i(TAG, "-----registerTracker---onFailure-errCode="
                                                            + errCode + "--errMsg--" + errMsg);
                                                }

                                            },
                                            TrackerHelper.getInstance(getApplicationContext())
                                                    .getPhoneTrackerList());
                        }
                        break;
                    case BluetoothState.STATE_WAIT_RETRY:
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothWaitRetry;
                        break;
                    case BluetoothState.STATE_CONNECTING:
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothConnecting;
                        break;
                    case BluetoothState.STATE_CONNECTED:
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothConnected;
                        // Only this state records the device address, which checkNeedUpdateRom
                        // needs before it can offer an update.
                        mDeviceAddress = BluetoothState.getInstance().getDeviceAddress();
                        break;
                    default:
                        Log.d(TAG, "BluetoothState:" + BluetoothState.getInstance().getBleState());
                        break;
                }

            }
        }
        setConnState(mPairDevice, mBluetoothConnStat);
    }

    /**
     * Broadcasts command 2 with the address to the BLE side. Nothing is sent when the address is
     * null or the adapter is not STATE_ON, so with the radio off this returns silently.
     */
    private void forceConnectDevice(String addr) {
        LogUtil.e(TAG, "forceConnectDevice");
        Intent intent = new Intent(ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra(EXTRA_BLE_CONNECT_COMMAND, 2);

        if (null == addr)
            return;

        if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON) {
            return;
        }

        intent.putExtra(EXTRA_BLE_CONNECT_COMMAND_DEVICE_ADDRESS, addr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private Receiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * App actions go through LocalBroadcastManager, one filter per action. The adapter's
     * ACTION_STATE_CHANGED is a system broadcast, so it needs the global registerReceiver.
     * ShowCompleteInfoReceiver is also global and is unregistered on its own in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new Receiver(this);
        mReceiver.registerAction(ACTION_BRACELET_DATA_COLLECT);
        mReceiver.registerAction(ACTION_STEP_COLLECT);
        mReceiver.registerAction(ACTION_BLE_CONNECT_STATUS);
        mReceiver.registerAction(ACTION_BLE_DEVICE_INFORMATION);
        mReceiver.registerAction(ACTION_CHANGE_TO_PHONE_INTENT);
        mReceiver.registerAction(ACTION_BLE_BATTERY_LEVEL);
        mReceiver.registerAction(ACTION_PROFILE_CHANGE_INTENT);
        mReceiver.registerAction(ACTION_SLEEP_SETTING_STORE_COMPLETE);
        mReceiver.registerAction(ACTION_PLAN_INIT_CHANGE_INTENT);
        mReceiver.registerAction(ACTION_BLE_LOW_BATTERY_WARING);

        mReceiver.registerAction(ACTION_FORCE_ENTER_NFC_MODE);
        mReceiver.registerAction(CLOSE_MENU_INTENT);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);

        //完善信息的广播
        showCompleteInfoReceiver=new ShowCompleteInfoReceiver();
        registerReceiver(showCompleteInfoReceiver, new IntentFilter(ACTION_SHOW_COMPLETEINFO));
    }

    class ShowCompleteInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SHOW_COMPLETEINFO)) {
                completeInfo();
                // The broadcast is removed as a sticky one after the dialog opens; otherwise
                // registering a receiver for it again would redeliver it and open the dialog once
                // more.
                removeStickyBroadcast(new Intent(ACTION_SHOW_COMPLETEINFO));
            }
        }
    }

    private ShowCompleteInfoReceiver showCompleteInfoReceiver;

    /**
     * Constructing this receiver sets the activity's mLocalBroadcastManager, which other methods
     * use to send, so no local broadcast can go out before initReceiver has run.
     */
    class Receiver extends BroadcastReceiver {

        Context mContext;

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
            Log.i(TAG,"----------action---"+action);
            // Every received action, including plain adapter state changes, reloads today's sleep
            // and sport data and re-broadcasts it to the fragments. The fragment update actions
            // are not registered here, so this reload does not trigger itself.
            loadSleepSportDate(getTodayDate());
            if (action.equals(ACTION_STEP_COLLECT)) {

            } else if (action.equals(ACTION_BRACELET_DATA_COLLECT)) {
                Log.i(TAG, "----receiver---BRACELET_DATA_COLLECT_INTENT");

                SyncDataAlertHelper alertHelper = new SyncDataAlertHelper(context);
                // Stores now as the last sync time whenever the bracelet reports collected data.
                alertHelper.saveSyncDate(System.currentTimeMillis());
                String date = intent.getExtras().getString("date", "");
                long timestamp = intent.getExtras().getLong("timestamp", 0);
                int sumSteps = intent.getExtras().getInt("sum_steps", 0);
                float sumCalories = intent.getExtras().getFloat("sum_calories", 0);
                float sumDistance = intent.getExtras().getFloat("sum_distance", 0);

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.i(TAG, "-------ACTION_STATE_CHANGED----");
                BluetoothAdapter.getDefaultAdapter().getState();

            } else if (action.equals(ACTION_CHANGE_TO_PHONE_INTENT)) {
                Log.i(TAG, "----receive ---- ACTION_CHANGE_TO_PHONE_INTENT------");
                setConnState(mPairDevice, mBluetoothConnStat);
            } else if (action.equals(ACTION_BLE_CONNECT_STATUS)) {
                // A missing status defaults to -1, which matches no case and changes nothing.
                int status = intent.getIntExtra(EXTRA_BLE_CONNECT_STATUS, -1);
                Log.i(TAG, "BluetoothState status" + status);
                switch (status) {

                    case BluetoothState.STATE_CONNECTED:
                        // A connection always makes the bracelet the paired device and keeps its
                        // address for the update check.
                        mPairDevice = PairDevice.EBracelet;
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothConnected;
                        mDeviceAddress = intent.getStringExtra(EXTRA_BLE_CONNECT_STATUS_DEVICE_ADDRESS);
                        setConnState(mPairDevice, mBluetoothConnStat);
                        break;
                    case BluetoothState.STATE_DISCONNECTED:
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothDisconnect;
                        setConnState(mPairDevice, mBluetoothConnStat);
                        break;
                    case BluetoothState.STATE_CONNECTING:
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothConnecting;
                        // Connecting is drawn as a bracelet state even while mPairDevice still
                        // says EPhone, so the label shows the connecting text; mPairDevice itself
                        // is left unchanged.
                        setConnState(PairDevice.EBracelet, mBluetoothConnStat);
                        break;
                    case BluetoothState.STATE_WAIT_RETRY:
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothWaitRetry;
                        setConnState(mPairDevice, mBluetoothConnStat);
                        break;
                    case BluetoothState.STATE_NEED_BIND:
                        // Do auto connect here.
                        doBind();
                        break;
                }
            } else if (action.equals(ACTION_BLE_DEVICE_INFORMATION)) {
                // Passes the device info to DFUVersionManager for the update check, covering
                // devices whose info was not yet known in onCreate.
                DFUVersionManager.getInstance(ACT_Main.this).setDeviceInfo(
                        intent.getStringExtra(EXTRA_BLE_DEVICE_MANUFACTURE_NAME),
                        intent.getStringExtra(EXTRA_BLE_DEVICE_MODEL_NUMBER),
                        intent.getStringExtra(EXTRA_BLE_DEVICE_HARDWARE_REVISION),
                        intent.getStringExtra(EXTRA_BLE_DEVICE_SOFTWARE_REVISION));

                Log.i(TAG, "ACTION_BLE_DEVICE_INFORMATION");
            } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                Log.i(TAG, "ACTION_DATE_CHANGED");

            } else if (action.equals(ACTION_BLE_BATTERY_LEVEL)) {
            } else if (action.equals(ACTION_PROFILE_CHANGE_INTENT)) {
            } else if (action.equals(ACTION_SLEEP_SETTING_STORE_COMPLETE)) {
                Log.i(TAG, "ACTION_SLEEP_SETTING_STORE_COMPLETE called");

            } else if (action.equals(ACTION_PLAN_INIT_CHANGE_INTENT)) {
            } else if (action.equals(ACTION_BLE_LOW_BATTERY_WARING)) {
            } else if (action.equals(ACTION_FORCE_ENTER_NFC_MODE)) {
            } else if (action.equals(CLOSE_MENU_INTENT)) {
                // Lets other screens close the user-center menu by broadcasting CLOSE_MENU_INTENT.
                mSlidingMenu.toggle();
            }

        }
    }



    /**
     * Draws mTextConnState from the device and link pair, and the text it sets is also the state
     * that shouldShowAddDevice reads on tap. Phone mode always shows the clickable add-device
     * text. For a bracelet, NULL, connecting and wait-retry all show the non-clickable connecting
     * text, and connected shows the syncing or connected text. Disconnect and turned-off are
     * clickable. ENone matches no branch and leaves the label as it was.
     */
    private void setConnState(PairDevice aDevice, BluetoothConnStat aConnStat) {

        Log.i(TAG, "setConnState PairDevice:" + aDevice + " BluetoothConnStat:" + aConnStat);
        if (PairDevice.EPhone == aDevice) {
            mTextConnState.setClickable(true);
            mTextConnState.setOnClickListener(this);
            mTextConnState.setText(R.string.str_add_device);
            mTextConnState.setBackgroundResource(R.drawable.btn_today);
            mTextConnState.setTextColor(getResources().getColor(R.color.color_try_again));
        } else if (PairDevice.EBracelet == aDevice) {
            if (BluetoothConnStat.EBluetoothNULL == aConnStat
                    || BluetoothConnStat.EBluetoothConnecting == aConnStat) {
                mTextConnState.setClickable(false);
                mTextConnState.setText(R.string.str_bluetooth_connecting);
                mTextConnState.setBackgroundResource(0);
                mTextConnState.setTextColor(getResources().getColor(R.color.text_update_color));
            } else if (BluetoothConnStat.EBluetoothWaitRetry == aConnStat) {
                mTextConnState.setClickable(false);
                mTextConnState.setText(R.string.str_bluetooth_connecting);
                mTextConnState.setBackgroundResource(0);
                mTextConnState.setTextColor(getResources().getColor(R.color.text_update_color));
            } else if (BluetoothConnStat.EBluetoothConnected == aConnStat) {
                if (mIsSyncingData) {
                    setSyncingUI();
                } else {
                    Log.i(TAG, " bluetooth connected . ");
                    mTextConnState.setClickable(false);
                    mTextConnState.setText(R.string.str_bluetooth_connected);
                    mTextConnState.setBackgroundResource(0);
                    mTextConnState.setTextColor(getResources().getColor(R.color.text_update_color));
                }
            } else if (BluetoothConnStat.EBluetoothDisconnect == aConnStat) {
                mTextConnState.setClickable(true);
                mTextConnState.setOnClickListener(this);
                mTextConnState.setText(R.string.str_bluetooth_disconnect);
                mTextConnState.setBackgroundResource(R.drawable.btn_today);
                mTextConnState.setTextColor(getResources().getColor(R.color.color_try_again));
            } else if(BluetoothConnStat.EBluetoothTurnOff == aConnStat){
                mTextConnState.setClickable(true);
                mTextConnState.setOnClickListener(this);
                mTextConnState.setText(R.string.str_bluetooth_turnoff);
                mTextConnState.setBackgroundResource(0);
                mTextConnState.setTextColor(getResources().getColor(R.color.text_update_color));
            }


        }

    }

    public void onClick_UserCenter(View view) {
        mSlidingMenu.toggle();
    }

    /**
     * Refreshes the share card with today's figures before capturing it, so the image reflects the
     * latest loadSportDate_ result.
     */
    public void onClick_Share(View view) {
        LogUtil.d(TAG, " mLayoutSign. update");
        updateSignData();

        shareScreenSnapshot(mLayoutSign);
    }

    /**
     * 根据不同的参数设置分享页面的数据
     */
    private void updateSignData() {
        // Without a token, only a not-logged-in toast is shown and the card keeps its old values.
        // With a token, the step, distance and calorie texts are replaced only when today's steps
        // are non-zero. The avatar comes from the stored head file path, or the default drawable
        // when there is none. The date prints as month then day; Calendar.MONTH is zero-based, so
        // the 5th of the third month prints 3月5日.
        String token = mProfilePreference.getToken(); // 获取token

        if(token != null) {
            if(mSportDataSteps != 0) {
                mSignSteps.setText(String.valueOf(mSportDataSteps));
                mSignDistance.setText(String.valueOf(mSportDataDistances));
                mSignCalories.setText(String.valueOf(mSportDataCalories));
            }

            String head = mProfilePreference.getHead();
            if(head != null){
                mShareHead.setImageBitmap(BitmapFactory.decodeFile(head));
            } else {
                mShareHead.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.login_default_head));
            }
            mShareName.setText(mProfilePreference.getName());
            Calendar cal = Calendar.getInstance();
            mShareTime.setText((cal.get(Calendar.MONTH) + 1) +"月" + cal.get(Calendar.DAY_OF_MONTH)+"日");
        }else{
            Toast.makeText(this,"未登录", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Joins the sleep text resources with the three figures below; with no sleep record loaded,
     * all three figures are 0.
     */
    public CharSequence getSignTitle() {
        int hours = getTotalSleepInHours();
        int minutes = getTotalSleepMinutes();
        int efficient = getSleepEfficiency();
        String total = getResources().getString(R.string.str_sleep_title)
                + hours
                + getResources().getString(R.string.str_update_hours)
                + minutes
                + getResources().getString(R.string.str_update_minutes)
                + "," + getResources().getString(R.string.str_chart_sleep_effi)
                + efficient + "%";
        return total;
    }

    public int getTotalSleepInHours() {
        // Whole hours of total sleep, for example 27,000 seconds gives 7.
        return mSleep != null ? (int) (mSleep.getTotalSleepInSeconds() / 3600) : 0;
    }

    public int getTotalSleepMinutes() {
        // Minutes left over after the whole hours: 27,000 % 3600 = 1,800 seconds, which gives 30.
        return mSleep != null ? (int) (mSleep.getTotalSleepInSeconds() % 3600) / 60 : 0;
    }

    public int getSleepEfficiency() {
        // Efficiency fraction as a truncated percentage, so 0.876 gives 87.
        return mSleep != null ? (int) (mSleep.getSleepEfficiency() * 100.0) : 0;
    }

    private CharSequence getSignDate() {
        return TimeUtil.getDate(System.currentTimeMillis());
    }

    /**
     * Shows a non-cancelable progress dialog and renders the layout to an image file in
     * doInBackground. onPostExecute then starts an ACTION_SEND intent with that PNG's file URI, or
     * shows a failure toast when no path came back, and finally dismisses and clears the dialog.
     * The dismiss listener cancels the task, but in this flow the dismiss happens only after the
     * task has finished.
     */
    private void shareScreenSnapshot(LinearLayout linearLayout) {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.str_snapshot_waitting));
        mProgressDialog.show();

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return new ScreenSnapshotUtil(mContext).createBitmapWithNoSign(linearLayout);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    mShareScreenSnapShotBitmapFilePath = result;
                    LogUtil.d(TAG, " shareScreenSnapshot(),  mShareScreenSnapShotBitmapFilePath = "
                            + mShareScreenSnapShotBitmapFilePath);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(result)));
                    shareIntent.setType("image/png");
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(mContext, R.string.str_share_failed, Toast.LENGTH_SHORT).show();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                super.onPostExecute(result);
            }
        };
        task.execute();
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
    }

    /**
     * Opens the history screen for the selected page; getModel turns the current button into
     * ACT_History's model constant.
     */
    public void onClick_HistoryDetail(View view) {
        Intent intent = new Intent(this, ACT_History.class);
        intent.putExtra(ACT_History.KEY_MODEL,getModel());
        startActivity(intent);
    }


    private int getModel() {
        // Stays the step model when mCurMainBtn matches none of the three buttons.
        int model = ACT_History.MODEL_STEP;
        if (mCurMainBtn == buttonArray[0]) {
            //按钮为步数的时候，走路的历史
            model = ACT_History.MODEL_STEP;
        } else if (mCurMainBtn == buttonArray[1]) {
            //按钮为热量的时候，热量的历史
            model = ACT_History.MODEL_CALORIE;
        }else if(mCurMainBtn == buttonArray[2]){
            //按钮为睡眠的时候，睡眠的历史
            model = ACT_History.MODEL_SLEEP;
        }
        return model;
    }

    /**
     * Restyles the screen for steps. It switches the pager, marks the button, sets the bar chart
     * to the step axes and type 0, fills it with today's 25 hourly step totals and hides the sleep
     * widget. Only this page shows the connection label; the calorie and sleep pages hide it. It
     * is also reached from updateRun after each reload, which is how new data gets redrawn.
     */
    public void onClick_Step(View view) {

        mViewPager.setCurrentItem(0);

       selected(view);

        mBitmapWidget.setVisibility(View.VISIBLE);
        mBitmapWidget.setY(getResources().getStringArray(R.array.step_y));
        mBitmapWidget.setX(getResources().getStringArray(R.array.step_x));
        mBitmapWidget.setType(0);
        refreshDetailDate(mDayDetailSportData.steps);
        mSleepDetailWidget.setVisibility(View.GONE);



        mTitleNameTV.setText(R.string.step);

        mDateTV.setText(R.string.today);
        mDateTV.setTextColor(getResources().getColor(R.color.activity_bg_gray));

        mHistoryIV.setImageResource(R.drawable.history_detail_selector);
        mMainBg.setBackgroundColor(getResources().getColor(R.color.activity_bg_white));
        mTitleBg.setBackgroundResource(R.drawable.act_title_green_bg);
        mTextConnState.setVisibility(View.VISIBLE);


    }

    /**
     * Same layout as the step page, but with the calorie y-axis, chart type 1 and hourly calories.
     * The x-axis reuses the step labels, since both charts cover the same 25 buckets.
     */
    public void onClick_Calorie(View view) {

        mViewPager.setCurrentItem(1);

        selected(view);
        mBitmapWidget.setVisibility(View.VISIBLE);
        mSleepDetailWidget.setVisibility(View.GONE);
        mBitmapWidget.setY(getResources().getStringArray(R.array.calorie_y));
        mBitmapWidget.setX(getResources().getStringArray(R.array.step_x));
        mBitmapWidget.setType(1);
        refreshDetailDate(mDayDetailSportData.calories);

        mTitleNameTV.setText(R.string.calorie);

        mDateTV.setText(R.string.today);
        mDateTV.setTextColor(getResources().getColor(R.color.activity_bg_gray));

        mHistoryIV.setImageResource(R.drawable.history_detail_selector);
        mMainBg.setBackgroundColor(getResources().getColor(R.color.activity_bg_white));
        mTitleBg.setBackgroundResource(R.drawable.act_title_green_bg);
        mTextConnState.setVisibility(View.GONE);
    }

    /**
     * Replaces the chart with the sleep detail widget, fed with mSleep, which stays null until
     * mListener has delivered a record, and switches to the gray theme.
     */
    public void onClick_Sleep(View view) {
        mViewPager.setCurrentItem(2);
        selected(view);

        mBitmapWidget.setVisibility(View.GONE);
        mSleepDetailWidget.setVisibility(View.VISIBLE);
        mSleepDetailWidget.setSleepDate(mSleep);


        mTitleNameTV.setText(R.string.sleep);

        mDateTV.setText(R.string.today);
        mDateTV.setTextColor(Color.WHITE);

        mHistoryIV.setImageResource(R.drawable.main_history_icon_sleep_selector);
        mMainBg.setBackgroundColor(getResources().getColor(R.color.activity_bg_gray));
        mTitleBg.setBackgroundResource(R.drawable.act_title_gray_bg);
        mTextConnState.setVisibility(View.GONE);

    }

    /**
     * Formats seconds as whole hours and remaining minutes: 5,430 seconds gives 1h 30m.
     */
    private String getTime(long timeS){
        int hour = (int) (timeS / 3600);
        int min = (int) (timeS / 60) % 60;
        return hour + "h " +min + "m";
    }
    /**
     * Formats seconds as decimal hours with two places. For 5,400 seconds, the hour is 1 and the
     * fraction is (90 % 60) / 60 = 0.5, printed as 1.50h.
     */
    private String getTimeTotal(long timeS){
        int hour = (int) (timeS / 3600);
        float min = (float) (timeS / 60.0f) % 60 /60.f;
        return String.format("%.2f",hour+min)+"h";
    }

    /**
     * Null clears the chart. Otherwise each bucket i is passed as an int, which drops any
     * fraction, so 12.9 becomes 12.
     */
    private void refreshDetailDate(double[] values){
        if(values==null){
            mBitmapWidget.clear();
        }else{
            int i=0;
            int length = values.length;
            for(;i<length;i++){
                mBitmapWidget.addValue(i,(int)values[i]);
            }
        }

    }
    /**
     * Records the clicked button as current and leaves exactly that one selected; getModel and
     * updateRun both depend on mCurMainBtn.
     */
    private void selected(View view) {
        mCurMainBtn = (MainBtn) view;
        buttonArray[0].setSelected(view == buttonArray[0]);
        buttonArray[1].setSelected(view == buttonArray[1]);
        buttonArray[2].setSelected(view == buttonArray[2]);
    }

    private void setSleepData() {
        //离上次发送间隔几天,将几天的数据一起发送
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both instants are cut to their calendar day by formatting and parsing back, so subDay
        // counts day boundaries crossed rather than 24-hour spans.
        String data = sdf.format(sleepTimeFlag);
        String currentData = sdf.format(currentTime);
        Date d = null;
        Date cd = null;
        try {
            d = sdf.parse(data);
            cd = sdf.parse(currentData);
        } catch (Exception e) {// 如果不能转换,肯定是错误格式
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(d);
        cal2.setTime(cd);
        int subYear = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
        int subMonth = cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
        int subDay = cal2.get(Calendar.DAY_OF_MONTH)
                - cal1.get(Calendar.DAY_OF_MONTH);

        // 只考虑同年同月的情况
        if (subYear == 0 && subMonth == 0) {
            // Requests one whole day per step, counting back from today. With today the 15th and
            // the flag on the 12th, subDay is 3 and days 14, 13 and 12 are queried. Since the
            // flag's day is at least 1, day never drops below 1, and today itself is never
            // included.
            for (int i = 1; i <= subDay; i++) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - i;
                String sData = day + "-" + month + "-" + year;
                long start = getTimestamp(sData + " 00:00:00")/ 1000L;
                long end = getTimestamp(sData + " 24:00:00")/ 1000L;
                SleepController.getSleeps(this, start, end, sendSleepListener);
            }
        }
    }
    /**
     * Parses day-month-year text into milliseconds since the epoch. Unpadded days and months, as
     * getTodayDate produces, parse fine. Unparsable text prints a stack trace and returns -1.
     */
    public long getTimestamp(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        return date.getTime();
    }
    /**
     * Same as getTimestamp, but for the year-first form that SportSummary.getDate() is joined
     * into; returns -1 on a parse failure.
     */
    public long getTimestamp_(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        return date.getTime();
    }
    private SleepDetailWidget mSleepDetailWidget;
    /**
     * Latest sleep record for today, set by mListener and read by the sleep page and by the
     * share-title getters.
     */
    private Sleep mSleep = null;

    /**
     * Today's sleep figures in the order DATA_KEY_SLEEP expects. Start and end keep their earlier
     * values when a record has no sleep duration.
     */
    private long mCurrentTotalTime = 0;
    private long mCurrentDeepSleep = 0;
    private long mCurrentLightSleep = 0;
    private long mCurrentStartTime = 0;
    private long mCurrentEndTime = 0;

    /**
     * Builds today as unpadded day-month-year text for getTimestamp; the month is shifted by one
     * because Calendar.MONTH starts at 0.
     */
    private String getTodayDate() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DATE);
        return day + "-" + month + "-" + year;
    }
    /**
     * Loads one day given as day-month-year text. Sleep is requested with mListener, which
     * broadcasts and redraws when it answers. The sport summary and the hourly detail are read
     * straight from the database. Called from onCreate, after the pager's layout pass and on every
     * received broadcast.
     */
    private void loadSleepSportDate(String mDate) {
        long start = getTimestamp(mDate + " 00:00:00")/ 1000L;
        // The default parser is lenient, so 24:00:00 rolls over to the next midnight and the range
        // spans exactly 86,400 seconds.
        long end = getTimestamp(mDate + " 24:00:00")/ 1000L;
        SleepController.getSleeps(this,start, end, mListener);
        loadSportDate_(start,end);
        loadDayDetailData();
    }
    /**
     * Returns the chart window in seconds for the day dayIndex days ago. That day's local midnight
     * M is found by formatting and reparsing the date, and the pair is (M - 3600, M + 86400). That
     * is 90,000 seconds, or 25 hourly buckets, starting one hour before midnight.
     */
    private Pair<Long, Long> getStartTime(int dayIndex) {
        long time = System.currentTimeMillis() - dayIndex * 24 * 3600 * 1000L;
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = formatter.format(date);
        ParsePosition pos = new ParsePosition(0);
        Date newDate = formatter.parse(currentDate, pos);
        long startTime = (newDate.getTime() - 1 * 60 * 60 * 1000) / 1000;
        long endTime = (newDate.getTime() + 24 * 60 * 60 * 1000) / 1000;

        return new Pair<Long, Long>(startTime, endTime);
    }
    /**
     * Rebuilds both hourly arrays from scratch on every call. Each sport detail is placed by its
     * 15-minute slot from the window start, and four slots make one bucket. A record at 00:30
     * today is 5,400 seconds in, which is slot 6 and bucket 1, while bucket 0 holds the hour
     * before midnight. Calories are truncated per record before summing, and distance goes through
     * MathUtil.convert after dividing by 1000.
     */
    private void loadDayDetailData(){
        mDayDetailSportData = new SportData(DAY_CHART_COUNT);
        mDayHeartrate = new double[DAY_CHART_COUNT];

        SQLiteDatabase db = Database.getDb(mContext);

        long startTime = getStartTime(0).first;
        long endTime = getStartTime(0).second;


        List<SportDetail> sportDetails = SportDao.selectSportDetail(db, startTime, endTime);

        for (SportDetail sportDetail : sportDetails) {

            int index = (int) ((sportDetail.getTimestampS() - startTime) / 60 / 15);

            int steps = sportDetail.getSteps();
            float cals = sportDetail.getCalories();
            float km = sportDetail.getDistance() / 1000.0f;

            mDayDetailSportData.steps[index / 4] += steps;

            mDayDetailSportData.distances[index / 4] += MathUtil.convert(km);

            mDayDetailSportData.calories[index / 4] += (int) cals;

        }

        List<Heartrate> heartrateList = HeartrateDao.selectHeartrateDetail(
                db, startTime, endTime);

        /**
         * 取每个小时的平均心率
         *
         *0表示0到1点的，1表示1到2点的
         * **/
        int n0=0;
        int n1=0;
        int n2=0;
        int n3=0;
        int n4=0;
        int n5=0;
        int n6=0;
        int n7=0;
        int n8=0;
        int n9=0;
        int n10=0;
        int n11=0;
        int n12=0;
        int n13=0;
        int n14=0;
        int n15=0;
        int n16=0;
        int n17=0;
        int n18=0;
        int n19=0;
        int n20=0;
        int n21=0;
        int n22=0;
        int n23=0;
        int n24=0;
        // Heart-rate buckets are one hour off from the sport buckets: index is whole hours since
        // the window start, minus 1. A reading at 08:20 today, 33,600 seconds in, lands in bucket
        // 8. A reading in the hour before midnight gives -1 and is counted into bucket 0 together
        // with 00:00 to 01:00. n0 to n24 count the readings used for each bucket's average.
        for (Heartrate heartrate : heartrateList) {

            int index = (int) ((heartrate.getTimeStamp() - startTime) / 3600)-1;
            int heartrateNumber = heartrate.getHeartrateNumber();
            if (index < 1) {
                n0++;
            } else if (index < 2) {
                n1++;
            } else if (index < 3) {
                n2++;
            } else if (index < 4) {
                n3++;
            } else if (index < 5) {
                n4++;
            } else if (index < 6) {
                n5++;
            } else if (index < 7) {
                n6++;
            } else if (index < 8) {
                n7++;
            } else if (index < 9) {
                n8++;
            } else if (index < 10) {
                n9++;
            } else if (index < 11) {
                n10++;
            } else if (index < 12) {
                n11++;
            } else if (index < 13) {
                n12++;
            } else if (index < 14) {
                n13++;
            } else if (index < 15) {
                n14++;
            } else if (index < 16) {
                n15++;
            } else if (index < 17) {
                n16++;
            } else if (index < 18) {
                n17++;
            } else if (index < 19) {
                n18++;
            } else if (index < 20) {
                n19++;
            } else if (index < 21) {
                n20++;
            } else if (index < 22) {
                n21++;
            } else if (index < 23) {
                n22++;
            } else if (index < 24) {
                n23++;
            } else if (index < 25) {
                n24++;
            }
            // 前一天最后一个小时的点和第0个小时一起统计
            mDayHeartrate[Math.max(index, 0)] += heartrateNumber;
        }

        // Divides each bucket's summed readings by its count to get the mean heart rate for that
        // hour.
        mDayHeartrate[0] = mDayHeartrate[0] / n0;
        mDayHeartrate[1] = mDayHeartrate[1] / n1;
        mDayHeartrate[2] = mDayHeartrate[2] / n2;
        mDayHeartrate[3] = mDayHeartrate[3] / n3;
        mDayHeartrate[4] = mDayHeartrate[4] / n4;
        mDayHeartrate[5] = mDayHeartrate[5] / n5;
        mDayHeartrate[6] = mDayHeartrate[6] / n6;
        mDayHeartrate[7] = mDayHeartrate[7] / n7;
        mDayHeartrate[8] = mDayHeartrate[8] / n8;
        mDayHeartrate[9] = mDayHeartrate[9] / n9;
        mDayHeartrate[10] = mDayHeartrate[10] / n10;
        mDayHeartrate[11] = mDayHeartrate[11] / n11;
        mDayHeartrate[12] = mDayHeartrate[12] / n12;
        mDayHeartrate[13] = mDayHeartrate[13] / n13;
        mDayHeartrate[14] = mDayHeartrate[14] / n14;
        mDayHeartrate[15] = mDayHeartrate[15] / n15;
        mDayHeartrate[16] = mDayHeartrate[16] / n16;
        mDayHeartrate[17] = mDayHeartrate[17] / n17;
        mDayHeartrate[18] = mDayHeartrate[18] / n18;
        mDayHeartrate[19] = mDayHeartrate[19] / n19;
        mDayHeartrate[20] = mDayHeartrate[20] / n20;
        mDayHeartrate[21] = mDayHeartrate[21] / n21;
        mDayHeartrate[22] = mDayHeartrate[22] / n22;
        mDayHeartrate[23] = mDayHeartrate[23] / n23;
        mDayHeartrate[24] = mDayHeartrate[24] / n24;


    }

    /**
     * Picks the summary whose date, taken as local midnight, lies within 1,000 seconds of
     * startTime, and copies its figures into the mSportData fields. When none matches, the earlier
     * values stay. Distance is divided by 1000 only when steps are non-zero. Afterwards the
     * current page is redrawn through updateRun and the totals are broadcast to the fragments.
     */
    private void loadSportDate_(long startTime,long endTime) {
        SQLiteDatabase db = Database.getDb(this);
        List<SportSummary> sportSummarys = SportDao.querySportSummary(db, startTime, endTime);

        if (sportSummarys != null) {
            for (SportSummary sportSummary : sportSummarys) {
                if(Math.abs(getTimestamp_(sportSummary.getDate() + " 00:00:00")/ 1000L - startTime) < 1000L) {
                    mSportDataSteps = sportSummary.getSteps();
                    if(mSportDataSteps == 0) {
                        mSportDataDistances = sportSummary.getDistance();
                    } else
                        mSportDataDistances = sportSummary.getDistance() / 1000.0f;
                    mSportDataCalories = (int) sportSummary.getCalories();
                    mSportDataTimeStamps = sportSummary.getTimestampS();
                }
                Log.i(TAG, "date:" + sportSummary.getDate() + ", totalSteps:"
                        + sportSummary.getSteps() + ", totalCalories:"
                        + sportSummary.getCalories() + ", totalDistance:"
                        + sportSummary.getDistance());
                Log.i(TAG, "current date:" + com.baidu.wearable.ble.util.TimeUtil.getDate(System.currentTimeMillis()));
            }
        }
        updateSportDate();
        sendBroadcast();
    }

    /**
     * Sends today's totals to the sport fragments through mLocalBroadcastManager, which exists
     * only once initReceiver has run.
     */
    private void sendBroadcast() {

        Intent intent = new Intent(ACTION_UPDATE_UI_TO_FRAGMENT_SPORT);
        intent.putExtra(DATA_KEY_STEP, mSportDataSteps);
        intent.putExtra(DATA_KEY_CALORIE, mSportDataCalories);
        intent.putExtra(DATA_KEY_DISTANCE, mSportDataDistances);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same day arithmetic as setSleepData, but reads each missed day synchronously
     * through uploadSportDate, so momentList is complete by the time sendSportData posts it.
     * Across a month or year boundary, no day is added.
     */
    private void setSportData() {
        // 离上次发送间隔几天,将几天的数据一起发送
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String data = sdf.format(momentTimeFlag);
        String currentData = sdf.format(currentTime);
        Date d = null;
        Date cd = null;
        try {
            d = sdf.parse(data);
            cd = sdf.parse(currentData);
        } catch (Exception e) {// 如果不能转换,肯定是错误格式
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(d);
        cal2.setTime(cd);
        int subYear = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
        int subMonth = cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
        int subDay = cal2.get(Calendar.DAY_OF_MONTH)
                - cal1.get(Calendar.DAY_OF_MONTH);

        // 只考虑同年同月的情况
        if (subYear == 0 && subMonth == 0) {
            for (int i = 1; i <= subDay; i++) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - i;
                String sData = day + "-" + month + "-" + year;
                long start = getTimestamp(sData + " 00:00:00")/ 1000L;
                long end = getTimestamp(sData + " 24:00:00")/ 1000L;
                uploadSportDate(start, end);
            }
        }
    }

    /**
     * Posts nothing itself. It turns the matching day summary into a MomentData with every value
     * as a string, heart rate 0, task number 0001, and the query window as start and end in
     * yyyy-MM-dd HH:mm:ss. It then appends the item to momentList, creating the list on first use.
     */
    private void uploadSportDate(long startTime,long endTime) {
        SQLiteDatabase db = Database.getDb(this);
        List<SportSummary> sportSummarys = SportDao.querySportSummary(db, startTime, endTime);
        if (sportSummarys != null) {
            for (SportSummary sportSummary : sportSummarys) {
                if(Math.abs(getTimestamp_(sportSummary.getDate() + " 00:00:00")/ 1000L - startTime) < 1000L) {
                    int uploadSportDataSteps = sportSummary.getSteps();
                    float uploadSportDataDistances = sportSummary.getDistance() / 1000.0f;
                    int uploadSportDataCalories = (int) sportSummary.getCalories();
                    long uploadSportDataTimeStamps = sportSummary.getTimestampS();

                    if (momentList == null) {
                        momentList = new ArrayList<MomentData>();
                    }
                    MomentData momentData = new MomentData();
                    momentData.setStepNumber(String.valueOf(uploadSportDataSteps));
                    momentData.setCalorie(String.valueOf(uploadSportDataCalories));
                    momentData.setRangeLength(String.valueOf(uploadSportDataDistances));
                    momentData.setHeartRate("0");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String start = format.format(1000L * startTime);
                    String end = format.format(1000L * endTime);
                    Log.i(TAG,"start time"+start+",end time"+end);
                    momentData.setStartTime(start);
                    momentData.setEndTime(end);
                    momentData.setTaskNo("0001");
                    momentList.add(momentData);
                }
            }
        }
    }



    /**
     * Today's totals and 25 hourly buckets, which the pages draw and the fragments receive;
     * loadDayDetailData replaces both arrays whole on each reload.
     */
    private SportData mDayDetailSportData = new SportData(DAY_CHART_COUNT);
    private int mSportDataSteps = 0;
    private float mSportDataDistances = 0f;
    private int mSportDataCalories = 0;
    private long mSportDataTimeStamps = 0L;
    private double[] mDayHeartrate = new double[DAY_CHART_COUNT];



    /**
     * Handles today's sleep query; any result other than exactly one record is ignored and leaves
     * the earlier figures. A record without a sleep duration zeroes the total but keeps the
     * earlier start and end. The listener then posts updateRun and broadcasts the five values as a
     * long array in DATA_KEY_SLEEP order.
     */
    private SleepController.SleepListener mListener = new SleepController.SleepListener() {
        @Override
        public void onReceive(List<Sleep> sleeps) {
            if (sleeps != null && sleeps.size() == 1) {
                for (Sleep item : sleeps) {
                    if(item.getSleepDuration() == null ){
                        mCurrentTotalTime = 0;
                    }else {
                        mCurrentTotalTime = item.getSleepDuration()
                                .getTotalTime();
                    }
                    mCurrentDeepSleep = item.getTotalDeepSleepInSeconds();
                    mCurrentLightSleep = item.getTotalLightSleepInSeconds();
                    if (item.getSleepDuration() != null) {
                        mCurrentStartTime = item.getSleepDuration().getStartTime();
                        mCurrentEndTime = item.getSleepDuration().getEndTime();
                    }
                    mSleep = item;
                }
                updateSleepData();

                Intent intent = new Intent(ACTION_UPDATE_UI_TO_FRAGMENT_SLEEP);
                intent.putExtra(DATA_KEY_SLEEP, new long[]{mCurrentTotalTime, mCurrentDeepSleep, mCurrentLightSleep, mCurrentStartTime, mCurrentEndTime});
                mLocalBroadcastManager.sendBroadcast(intent);
            }
        }
    };

    /**
     * Handles one missed day for upload. A single record with a sleep duration becomes one
     * SleepData in a freshly created sleepList: turn count is the number of sleep details minus
     * one, sober count 0, task 1. The list is posted at once, so each day goes up as its own
     * request. A record without a duration adds nothing, and uploadSleepList still runs with the
     * list as it stands.
     */
    private SleepController.SleepListener sendSleepListener = new SleepController.SleepListener() {

        @Override
        public void onReceive(List<Sleep> sleeps) {
            if (sleeps != null && sleeps.size() == 1) {
                for (Sleep item : sleeps) {
                    if(item.getSleepDuration() == null ){
                        mCurrentTotalTime = 0;
                        continue;
                    }
                    long totalTime = item.getSleepDuration().getTotalTime();
                    long deepSleep = item.getTotalDeepSleepInSeconds();
                    long lightSleep = item.getTotalLightSleepInSeconds();
                    long startTime = item.getSleepDuration().getStartTime();
                    long endTime = item.getSleepDuration().getEndTime();
                    int turnNo = item.getSleepDetails().size()-1;
                    sleepList = new ArrayList<SleepData>();
                    SleepData sleepData = new SleepData();
                    sleepData.setSleepTime(String.valueOf(totalTime));
                    sleepData.setDeepSleepTime(String.valueOf(deepSleep));
                    sleepData.setShallowSleepTime(String.valueOf(lightSleep));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sleepData.setStartTime(format.format(1000L * startTime));
                    sleepData.setEndTime(format.format(1000L * endTime));
                    sleepData.setSoberNO("0");
                    sleepData.setTurnNO(String.valueOf(turnNo));
                    sleepData.setTaskNo("1");
                    sleepList.add(sleepData);
                }
                uploadSleepList();
            }
        }
    };

    /**
     * Re-runs the current page's onClick handler, which redraws it from the latest fields. Posting
     * it to mHandler moves the redraw onto the main thread, after the work in progress.
     */
    private Runnable updateRun = new Runnable() {
        public void run() { //创建一个Runnable实例updateRun
            click(mCurMainBtn);
        }
    };
    private void updateSportDate() {
        mHandler.post(updateRun);//将updateRun压入UI执行队列，使它在UI主线程中执行
    }
    private void updateSleepData(){
        mHandler.post(updateRun);//将updateRun压入UI执行队列，使它在UI主线程中执行
    }
    /**
     * Dispatches by identity to the matching page handler; a view that is none of the three
     * buttons does nothing.
     */
    private void click(MainBtn v){
        if(v==buttonArray[0]){
            onClick_Step(v);
        }else if(v==buttonArray[1]){
            onClick_Calorie(v);
        }else if(v==buttonArray[2]){
            onClick_Sleep(v);
        }
    }

    /**
     * Local broadcast actions and extras shared with the sync and BLE components; the strings have
     * to match exactly on both sides.
     */
    private static final String TYPE_GET_DATA_FOREGROUND = "com.baidu.wearable.ACTION_GET_DATA_FOREGROUND";
    private static final String TYPE_GET_DATA_BACKGROUND = "com.baidu.wearable.ACTION_GET_DATA_BACKGROUND";

    private static final String TRACKER_LIST_KEY = "tracker_list_key";

    private static final String ACTION_STEP_COLLECT = "com.baidu.wearable.STEP_COLLECT";
    private static final String ACTION_BRACELET_DATA_COLLECT = "com.baidu.wearable.BRACELET_DATA_COLLECT";
    private static final String ACTION_CHANGE_TO_PHONE_INTENT = "com.baidu.wearable.ACTION_CHANGE_TO_PHONE";
    private static final String ACTION_PROFILE_CHANGE_INTENT = "com.baidu.wearable.ACTION_PROFILE_CHANGE";
    private static final String ACTION_SLEEP_SETTING_STORE_COMPLETE = "com.baidu.wearable.ACTION_SLEEP_SETTING_COMPLETE";
    private static final String ACTION_PLAN_INIT_CHANGE_INTENT = "com.baidu.wearable.ACTION_PLAN_INIT_CHANGE";
    private static final String ACTION_FORCE_ENTER_NFC_MODE = "com.baidu.wearable.NFC_CONNECT_INTENT";
    private static final String CLOSE_MENU_INTENT = "com.quavitra.util.ACTION_CLOSE_MENU";

    private static final String ACTION_BLE_CONNECT_COMMAND = "action.wearable.ble.connect.command";
    private static final String EXTRA_BLE_CONNECT_COMMAND = "extra.wearable.ble.connect.command";
    private static final String EXTRA_BLE_CONNECT_COMMAND_DEVICE_ADDRESS = "extra.wearable.ble.connect.command.device.address";
    private static final String ACTION_BLE_CONNECT_STATUS = "action.wearable.ble.connect.status";
    private static final String EXTRA_BLE_CONNECT_STATUS = "extra.wearable.ble.connect.status";
    private static final String EXTRA_BLE_CONNECT_STATUS_DEVICE_ADDRESS = "extra.wearable.ble.connect.status.device.address";
    private static final String ACTION_BLE_DEVICE_INFORMATION = "action.wearable.ble.device.information";
    private static final String EXTRA_BLE_DEVICE_MANUFACTURE_NAME = "extra.wearable.ble.device.information.manufacture.name";
    private static final String EXTRA_BLE_DEVICE_MODEL_NUMBER = "extra.wearable.ble.device.information.model.number";
    private static final String EXTRA_BLE_DEVICE_HARDWARE_REVISION = "extra.wearable.ble.device.information.hardware.revision";
    private static final String EXTRA_BLE_DEVICE_SOFTWARE_REVISION = "extra.wearable.ble.device.information.software.revision";
    private static final String ACTION_BLE_BATTERY_LEVEL = "action.wearable.ble.battery.level";
    private static final String ACTION_BLE_LOW_BATTERY_WARING = "action.wearable.ble.battery.lowbattery";



    private static final String ACTION_SHOW_COMPLETEINFO = "com.quavitra.util.ACTION_SHOW_COMPLETEINFO_DIALOG";

    /********* 与fragment交互区  begin   **********/
    private static final String ACTION_UPDATE_UI_TO_FRAGMENT_SPORT = "com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SPORT";
    /**
     * Sent only to the page fragments. Receiver does not register these actions, so the reload it
     * runs cannot trigger itself.
     */
    private static final String ACTION_UPDATE_UI_TO_FRAGMENT_SLEEP = "com.quavitra.util.ACTION_UPDATE_UI_TO_FRAGMENT_SLEEP";

    private static final String DATA_KEY_SLEEP = "data_key_sleep"; // [0]totalSleep,[1]deepSleep,[2]shallowSleep,[3]startTime,[4]endTime

    private static final String DATA_KEY_STEP = "data_key_step";
    private static final String DATA_KEY_DISTANCE = "data_key_distance";
    private static final String DATA_KEY_CALORIE = "data_key_calorie";

    /**
     * Holds the heart-rate fragment assigned in initViewPager.
     */
    private CallBack mCallBack;

    /**
     * Page index last reported by the pager's listener; it starts at 0.
     */
    private int fragmentIndex;

    @Override
    public void onClick(View v) {
        // In the shown setup, only the sliding menu and the state label are registered with this
        // listener.
        switch (v.getId()) {
            case R.id.sliding_menu:
                mSlidingMenu.toggle();//用户中心悬浮窗口打开
                break;
            case R.id.state_device:
                onClick_Connect(); //去添加设备的页面
                break;
        }
    }


    /**
     * Acts only when the label shows the add-device or turned-off text. With the adapter off, the
     * user is asked first; otherwise the add-device guide opens straight away. The disconnected
     * label is clickable, but a tap on it leads nowhere here.
     */
    private void onClick_Connect() {
        if (shouldShowAddDevice(mTextConnState)){
            if(BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF){
                showAddDevice();
            }else {
                startActivity(new Intent(this, AddDeviceGuidActivity_connect.class));
            }

        }
    }

    /**
     * Uses the label's text as the state, so the strings setConnState writes and these comparisons
     * have to change together.
     */
    private boolean shouldShowAddDevice(TextView text) {
        boolean showAddDevice = false;
        if (text.getText() != null) {
            if (text.getText().equals(getString(R.string.str_add_device))) {
                showAddDevice = true;
            }

            if (text.getText().equals(getString(R.string.str_bluetooth_turnoff))) {
                showAddDevice = true;
            }
            Log.i(TAG, "showAddDevice  = " + showAddDevice);
        }
        return showAddDevice;
    }

    /**
     * On confirm, it turns the adapter on if it is still off, marks the link as connecting in the
     * field only (the label is not redrawn) and opens the guide. Cancel only closes the dialog.
     */
    private void showAddDevice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_choose_device_title)
                .setMessage(
                        R.string.open_ble_to_connect);

        builder.setPositiveButton(R.string.str_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
                mBluetoothConnStat=ACT_Main.BluetoothConnStat.EBluetoothConnecting;
                startActivity(new Intent(ACT_Main.this, AddDeviceGuidActivity_connect.class));
            }
        });

        builder.setNegativeButton(R.string.str_negtive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();

    }

    /**
     * Broadcasts command 3 to the BLE side with no address; Receiver calls this on
     * STATE_NEED_BIND.
     */
    public void doBind() {
        Log.i(TAG, "---doBind---");
        Intent bindIntent = new Intent(ACTION_BLE_CONNECT_COMMAND);
        bindIntent.putExtra(EXTRA_BLE_CONNECT_COMMAND, 3);
        LocalBroadcastManager.getInstance(this).sendBroadcast(bindIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown; it goes to exit(), which needs two presses within
        // two seconds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The first press arms isExit, shows the press-again toast and schedules MSG_EXIT to disarm it
     * after 2,000 ms. A second press inside that window sends the user to the home screen and ends
     * the whole process with System.exit(0), so this activity's remaining lifecycle callbacks are
     * not guaranteed to run.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }


}
