/*
 * Shows one page per day for seven days of steps, calories, distance and sleep, plus a header that
 * reflects the bracelet's Bluetooth link. FlipActivityDataLoader fills the shared static sBundles
 * (index 0 is six days ago, DAYS is today) from the database, plan preferences and an asynchronous
 * sleep query. MyFragmentAdapter passes those bundles to SportsSummaryFragment pages, and each
 * page view is tagged with its day index. Local broadcasts handled by Receiver then update an
 * instantiated page found by that tag, or else its bundle. Connection state lives in mPairDevice
 * and mBluetoothConnStat and is drawn by setConnState, while mHandler runs the date, firmware and
 * sleep-clock timers.
 */
package com.baidu.wearable.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.alarm.NotificationUtil;
import com.baidu.wearable.alarm.SyncDataAlertHelper;
import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.baidu.wearable.ble.stack.BlueTooth;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.net.TrackerTransport;
import com.baidu.wearable.net.Transport;
import com.baidu.wearable.ota.DFUVersionManager;
import com.baidu.wearable.ota.EnterConfirmationFragment;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.profile.AvatarUtil;
import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.sleep.SleepController;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.sync.NetDataSyncManager;
import com.baidu.wearable.tracker.Tracker;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.activities.device.AddDeviceGuidActivity_connect;
import com.baidu.wearable.ui.bean.SportsChartFuncType;
import com.baidu.wearable.ui.view.BitmapCache;
import com.baidu.wearable.ui.view.NumberPicker;
import com.baidu.wearable.ui.view.SleepLayout;
import com.baidu.wearable.ui.view.SportsSummaryPage;
import com.baidu.wearable.ui.widget.OnNumberPickerListener;
import com.baidu.wearable.ui.widget.StepPickerDialog;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.ScreenSnapshotUtil;
import com.baidu.wearable.util.SilentSleepManager;
import com.baidu.wearable.util.SportsIndexCalcUtil;
import com.baidu.wearable.util.TimeUtil;
import com.baidu.wearable.util.UpdateFragment;
import com.oppo.upgrade.main.CheckUpgrade;
import com.oppo.upgrade.model.ForceUpgradeCancelCallBack;
import com.oppo.wearable.R;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主界面：ViewPager 中每页对应一天，共七天（今天及前六天）的运动与睡眠汇总
 */
@SuppressLint("ValidFragment")
public class FlipActivity extends BaseActivity implements SportsSummaryPage.SummaryPageCallback,
        View.OnClickListener, SleepController.SleepListener, BlueTooth.BlueToothDataSyncProgressListener,
        SportsSummaryPage.OnScrollToTopOrBottomListener {
    public static final int GETTING_CHARACTORS_SUCCESS = 3;
    public static final int CONNECT_SUCCESS = 4;
    public static final int MATCHING = 2;
    public static final int START_CONNECT = 7;
    public static final int MATCHING_FAILED = 5;
    public static final int MATCHING_SUCCESS = 6;
    public static final int GETTING_CHARACTORS_FAILED = 8;
    public static final int PROTOCOL_VERSION = 1;
    public static final int SCAN_FINISHED = 9;
    public static final int SCAN_FINISHED_WITHOUT_TARGET = 10;
    public static final int DISCONNECT = 11;
    public static final int SCANNING = 0;
    public static final int GET_DEVICES = 1;

    // 蓝牙连接相关 状态定义
    public static final String ACTION_BULETOOTH_STATE_CHANGED = "action_buletooth_state_changed";
    public static final String BLUETOOTH_STATE = "bluetooth_state";

    // 启动类型定义 0为手环，1为手机
    public static final String ACTION_CONNECT_BY = "action_connect_by";
    /**
     * Values of the ACTION_CONNECT_BY extra read by parseIntent. initConnectStateUI treats
     * CONNECT_BY_PHONE as phone mode. It treats a missing extra (-1) as the cue to work out the
     * device from the tracker list or the stored tracker. For CONNECT_BY_HANDRING it leaves the
     * default phone state untouched.
     */
    public static final int CONNECT_BY_HANDRING = 0;
    public static final int CONNECT_BY_PHONE = 1;

    /**
     * Battery percentage the bracelet must report before checkNeedUpdateRom offers a firmware
     * update. With a reading of 59, or the unknown value -1, no dialog appears and the 10-second
     * check keeps re-arming.
     */
    private static final int ROM_UPDATE_MIN_BATTERY_LEVEL = 60; // in %
    public static final String TAG = "FlipActivity";
    public static final String TAG_VIEW_PAGER = "FlipActivity_ViewPager";

    // Index of today's page; pages run from 0 to DAYS
    public static final int DAYS = 6;

    /**
     * Message codes for mHandler. MSG_Rom_Update repeats every CHECK_ROM_UPDATE_TIMER and
     * MSG_Date_Check every Time_Date_Check_Interval while resumed. The two sync codes move sync
     * callbacks onto the handler's thread before any view is touched.
     */
    public static final int MSG_Week_Sports_Data_Load_Complete = 2;
    public static final int MSG_Rom_Update = 3;
    public static final int MSG_Force_Today_Sleep_OnDraw = 4;
    public static final int MSG_Date_Check = 5;
    public static final int MSG_Upadte_Clock_Views = 6;
    public static final int MSG_SYNC_START = 7;
    public static final int MSG_SYNC_END = 8;

    /**
     * Thresholds updateUpdateView uses to word the last-update text: under 5 minutes (300,000 ms)
     * reads as just now, under an hour counts minutes, under 24 hours counts hours, and anything
     * longer counts days. Time_Duration_Today is also the rollover test against mTimeBeginOfToday.
     */
    public static final long Time_Duration_JustNow = 5 * 60 * 1000;
    public static final long Time_Duration_ThisHour = 60 * 60 * 1000;
    public static final long Time_Duration_Today = 24 * 60 * 60 * 1000;
    /**
     * Delay before the sleep clock refresh after a sleep setting is stored. Because the pending
     * message is removed before each send, a burst of broadcasts inside this window collapses into
     * one refresh.
     */
    public static final long Time_Clock_Update_Delay = 2000;
    /**
     * Period of the MSG_Date_Check loop, 20 seconds, which notices midnight while the screen is
     * resumed.
     */
    public static final long Time_Date_Check_Interval = 20000;

    public static final String Key_Chart_Type = "ChartType";

    /**
     * Implicit action the camera button launches; on a device with no matching activity,
     * startActivity throws ActivityNotFoundException, which onClick catches.
     */
    private static final String ACTION_OPPO_CAMERA = "com.oppo.action.CAMERA";
    /**
     * Action of the activity started after an NFC push completes; it receives the snapshot path in
     * the FILES string array extra.
     */
    public static final String ACTION_SEND_ACTIVITY = "com.oppo.wfd.trans.send.activity";
    /**
     * MIME type of the single NDEF record pushed over NFC, encoded as US-ASCII for the record's
     * type field.
     */
    private static final String MIME_TYPE = "application/com.oppo.nfcwfdtransfile";

    public static final int REQUESTCODE_CAMERA = 1;

    private RelativeLayout mCameraButton;
    /**
     * Ten seconds between firmware update checks. The check re-arms itself until it shows the
     * dialog or onPause removes it.
     */
    private static final int CHECK_ROM_UPDATE_TIMER = 10 * 1000; // 10s

    /**
     * Shared by the camera and share buttons through mLastItemClickTime, so a tap on either within
     * 500 ms of the last accepted tap on the other is ignored too.
     */
    private static final long ITEM_CLICK_INTERVAL = 500L; // 两次点击的最小间隔

    private final int DPI = 3;

    /**
     * Value of the ACTION_CONNECT_BY extra, or -1 when the starting intent carries none.
     */
    private int mFrom;
    private ViewPager mViewPager;
    private MyFragmentAdapter mFragmentAdapter;
    /**
     * Page last reported by onPageSelected, or found lazily by getCurrentPage from the current
     * item's tag. Target and chart-type changes are pushed to this page.
     */
    private SportsSummaryPage mCurrentPage;
    /**
     * Cached view of today's page (tag DAYS), looked up once by getTodayPage and reused for sleep
     * and phone step updates.
     */
    private SportsSummaryPage mTodayPage;
    /**
     * Guards initViewPager so the adapter, the page listener and the start page are set only once
     * per instance.
     */
    private boolean mIsInitViewPager = false;
    /**
     * Targets are static so every page, the fragments' saved state and the loader share one copy.
     * These defaults hold until loadPlan, the step dialog or a plan broadcast replaces them.
     */
    private static long sTargetSteps = 10000;
    private static int sTargetCalories = 100;
    private static float sTargetDistances = 6.0f;
    /**
     * One Bundle per day, shared across activity instances and created by FlipActivityDataLoader's
     * static initializer; index 0 is six days ago and index DAYS is today. Each bundle holds
     * Key_Index, the day's totals, its Sleep, the current targets and the chart type. It is also
     * the fallback store when a page view is not instantiated.
     */
    private static Bundle[] sBundles;

    /**
     * Time of the last data arrival in ms, or -1 before any. updateUpdateView turns it into the
     * relative text shown while the bracelet is disconnected or Bluetooth is off.
     */
    private long mLastUpdateTime = -1;

    private TextView mTextConnState;
    private TextView mTextUpdate;

    private ImageView mImageConnState;
    private ImageView mImageBattery;

    /**
     * Makes onWindowFocusChanged schedule the forced sleep draw only on the first focus gain.
     */
    private boolean mIsWindowFocusUpdated = false;

    private PlanPreference mPlanManager;

    private RotateAnimation mRotateAnimation;
    private FlipActivityDataLoader mFlipActivityDataLoader;

    /**
     * Raised when the firmware confirmation dialog is shown and lowered by the fragment's
     * onDestory callback, so a second timer tick does not open another dialog.
     */
    public boolean mOtaDialogShowing;

    private ProgressDialog mProgressDialog = null;
    private Context mContext;

    /**
     * True from onSyncStart (only when connected) until MSG_SYNC_END. While it is set,
     * setConnState draws the syncing label instead of the connected one.
     */
    private boolean mIsSyncingData = false;

    /**
     * Time of the last accepted camera or share tap, compared against ITEM_CLICK_INTERVAL.
     */
    private long mLastItemClickTime = 0;

    private ImageView mAvataImageView;

    private RequestQueue mQueue;

    private RelativeLayout mShareButton;

    /**
     * Share screen shot to other device
     */
    protected String mShareScreenSnapShotBitmapFilePath;

    private NfcAdapter mNfcAdapter;

    /**
     * Marks an NFC-triggered connect in progress. mToConnectNfcAddress and mToConnectSN hold its
     * target until a disconnect status or the adapter-on broadcast moves it on.
     */
    private boolean mIsNfcConnect;
    private String mToConnectNfcAddress;
    private String mToConnectSN;

    /**
     * Trackers passed in the starting intent under tracker_list_key. This may be null, in which
     * case initConnectStateUI falls back to the stored tracker.
     */
    private ArrayList<Tracker> mTrackerList;

    private Receiver mReceiver;

    private LocalBroadcastManager mLocalBroadcastManager;

    private Dialog mShowTurnBluetoothDialog;

    /**
     * Address of the connected bracelet, set from BluetoothState or from the connect status
     * broadcast. checkNeedUpdateRom needs it non-null and passes it to the firmware dialog.
     */
    private String mDeviceAddress = null;

    private IntentFilter mLocalWifiP2pInfoFilter = new IntentFilter();
    private LocalWifiP2pInfoReceiver mLocalWifiP2pInfoReceiver;

    /**
     * Keeps mWifiP2pDevice current so the NFC push message can carry this device's Wi-Fi P2P
     * address. It is registered in onResume and unregistered in onPause, so changes made while
     * paused are not seen.
     */
    public class LocalWifiP2pInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
                    .equals(intent.getAction())) {
                WifiP2pDevice dev = intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                mWifiP2pDevice = dev;
                LogUtil.d(TAG, " LocalWifiP2pInfoReceiver  onReceive");
            }
        }
    }

    /**
     * Midnight of the day the screen treats as current, in ms, or -1 before saveTodayDateInfo
     * runs. The date checks reload the week once the clock is 24 h or more past it.
     */
    private long mTimeBeginOfToday = -1;
    /**
     * Ensures onResume forces the turned-off state, and offers the turn-on dialog, at most once
     * per instance.
     */
    private boolean mShownOnce = false;
    private String mTodayDate;
    private TextView mSignTitle;
    private TextView mSignSteps;
    private TextView mSignCalories;
    private TextView mSignDistance;
    private LinearLayout mLayoutSign;
    private TextView mSignDate;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mWifiP2pManageChannel;
    private WifiP2pDevice mWifiP2pDevice;

    /**
     * Which source supplies data. EPhone makes the header an add-device button; EBracelet shows
     * connection, battery and last-update status.
     */
    public enum PairDevice {
        EPhone, EBracelet, ENone,
    }

    /**
     * Link state of the bracelet as drawn by setConnState. EBluetoothNULL draws like connecting,
     * and EBluetoothTurnOff means the phone's adapter is off.
     */
    public enum BluetoothConnStat {
        EBluetoothNULL, EBluetoothTurnOff, EBluetoothConnecting, EBluetoothConnected, EBluetoothDisconnect, EBluetoothWaitRetry,
    }

    private PairDevice mPairDevice = PairDevice.EPhone;
    private BluetoothConnStat mBluetoothConnStat = BluetoothConnStat.EBluetoothNULL;
    /**
     * Chart type chosen on any page. getItem writes it into each bundle and onPageSelected pushes
     * it to the page shown next, so the choice follows the user across days.
     */
    private SportsChartFuncType mCurrentStatus = SportsChartFuncType.STEP;

    /**
     * Order matters here. Today's start is stored before the date check can run, and views and the
     * rotate animation exist before initConnectStateUI calls setConnState. parseIntent fills mFrom
     * and mTrackerList before they are read, and initReceiver registers before initConnectStateUI
     * may broadcast ACTION_CHANGE_TO_PHONE, so that broadcast is heard here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "onCreate");
        
        // 存储今天的开始时间
        saveTodayDateInfo();
        
        setContentView(R.layout.activity_flip);
        
        mPlanManager = PlanPreference.getInstance(this);
        mContext = this;
        mFragmentAdapter = new MyFragmentAdapter(getFragmentManager());
        
        // Touching the loader class also runs its static initializer, which builds sBundles before
        // the pager reads them.
        mFlipActivityDataLoader = FlipActivityDataLoader.getInstance(this);
        setupViews();
        AppManager.getAppManager().addActivity(this);

        parseIntent();
        initReceiver();

        // Spins the status icon about its centre every 2 s until setConnState cancels it. It must
        // exist before initConnectStateUI, because setConnState cancels or restarts it on every
        // call.
        mRotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration(2000);
        initConnectStateUI();

        // When an earlier instance has already loaded the shared bundles, they are reused.
        // Otherwise a fresh load starts with this activity as the sleep listener. A load still
        // running for an earlier instance has already filled the sports bundles, and its sleep
        // reaches the pages with the clock refresh after resume, so the pager is set up either way.
        if (mFlipActivityDataLoader.isDataLoaded()) {
            mLastUpdateTime = Calendar.getInstance().getTimeInMillis();
            updateUpdateView();
            initViewPager();
        } else {
            // Load all data then init ViewPager
            mFlipActivityDataLoader.loadData(this);
            mLastUpdateTime = Calendar.getInstance().getTimeInMillis();
            updateUpdateView();
            initViewPager();
        }
        
        // Local firmware version data loads first. Device details are handed over only when all
        // four values from an earlier connection are known; otherwise the device information
        // broadcast supplies them later.
        DFUVersionManager.getInstance(this).loadVersionLocal();
        
        if (BluetoothState.getInstance().getManufactureName() != null && 
                    BluetoothState.getInstance().getModelNumber() != null && 
                      BluetoothState.getInstance().getHardwareRevision() != null && 
                        BluetoothState.getInstance().getSoftwareRevision() != null){
            
            DFUVersionManager.getInstance(this).setDeviceInfo(
                            BluetoothState.getInstance().getManufactureName(), 
                            BluetoothState.getInstance().getModelNumber(), 
                            BluetoothState.getInstance().getHardwareRevision(), 
                            BluetoothState.getInstance().getSoftwareRevision());
        }

        testSleepBlueTooth();
        // Network sync starts on every creation. The progress listener registered next receives
        // onSyncStart and onSyncEnd from the Bluetooth stack.
        NetDataSyncManager.getInstance(this).startDataSync();
        
        BlueTooth.getInstance().registerDataSyncProgressListener(this);
        initNfcAdapter();
        // The headless app-update check; a re-created activity gets it back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(new UpdateFragment(), UpdateFragment.class.getSimpleName()).commit();
        }

        // The Wi-Fi P2P receiver is only prepared here; onResume registers it.
        mLocalWifiP2pInfoFilter.addAction(
                WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mLocalWifiP2pInfoReceiver = new LocalWifiP2pInfoReceiver();
    }

    /**
     * The Wi-Fi P2P channel is set up even on a device without NFC. The three NFC callbacks are
     * registered only when an adapter exists, and all are tied to this activity.
     */
    private void initNfcAdapter() {
        mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        mWifiP2pManageChannel = mWifiP2pManager.initialize(this,
                getMainLooper(), null);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            LogUtil.d(TAG, " mNfcAdapter init failed");
            return;
        }

        // Register NDEF Push message with our Wi-Fi P2P device address
        mNfcAdapter.setNdefPushMessageCallback(
                new NfcAdapter.CreateNdefMessageCallback() {
                    @Override
                    public NdefMessage createNdefMessage(NfcEvent event) {
                        // Returning null while no P2P device is known yet leaves nothing to push.
                        // Otherwise the payload is the P2P device address with "/1" appended,
                        // encoded in the platform default charset.
                        NdefMessage msg = null;
                        LogUtil.d(TAG,
                                " createNdefMessage(),  mWifiP2pDevice = "
                                        + mWifiP2pDevice);
                        if (mWifiP2pDevice != null) {
                            String pushMsg = mWifiP2pDevice.deviceAddress
                                    + "/1";
                            byte[] bytes = pushMsg.getBytes();

                            byte[] typeBytes = MIME_TYPE
                                    .getBytes(Charset.forName("US-ASCII"));

                            // MSG
                            NdefRecord rcd = new NdefRecord(
                                    NdefRecord.TNF_MIME_MEDIA, typeBytes,
                                    new byte[0], bytes);
                            msg = new NdefMessage(new NdefRecord[] { rcd });
                        }
                        return msg;
                    }
                }, this);

        mNfcAdapter
                .setOnNdefPushCompleteCallback(
                        new NfcAdapter.OnNdefPushCompleteCallback() {

                            @Override
                            public void onNdefPushComplete(NfcEvent event) {

                                LogUtil.d(TAG,
                                        " onNdefPushComplete(),  mShareScreenSnapShotBitmapFilePath = "
                                                + mShareScreenSnapShotBitmapFilePath);
                                // After a push, peer discovery starts on the P2P channel and any
                                // pending snapshot is handed to ACTION_SEND_ACTIVITY. The path is
                                // cleared once sent, so each snapshot goes out once and later
                                // pushes carry only the address message.
                                mWifiP2pManager.discoverPeers(
                                        mWifiP2pManageChannel, null);
                                if (mShareScreenSnapShotBitmapFilePath != null) {
                                    Intent intent = new Intent(
                                            ACTION_SEND_ACTIVITY);
                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    String[] files = new String[] {
                                            mShareScreenSnapShotBitmapFilePath
                                    };
                                    mShareScreenSnapShotBitmapFilePath = null;
                                    intent.putExtra("FILES", files);
                                    startActivity(intent);
                                }

                            }
                        }, this);

        mNfcAdapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {

            @Override
            public Uri[] createBeamUris(NfcEvent arg0) {

                LogUtil.d(TAG,
                        " createBeamUris() ,  mShareScreenSnapShotBitmapFilePath=  "
                                + mShareScreenSnapShotBitmapFilePath);
                // Beam sends the snapshot as a file URI. Before a snapshot exists, or after the
                // push-complete callback has cleared the path, nothing is beamed.
                Uri[] uris = null;
                // Nothing to send before a snapshot has been taken
                if (mShareScreenSnapShotBitmapFilePath == null) {
                    return null;
                }
                File sendingFile = new File(mShareScreenSnapShotBitmapFilePath);
                if (sendingFile == null) {
                    return null;
                }

                Uri sendingUri = Uri.fromFile(sendingFile);
                uris = new Uri[] {
                        sendingUri
                };
                return uris;
            }
        }, this);

    }

    /**
     * Registers one Receiver for eleven local actions, one filter per action, through
     * LocalBroadcastManager. It is registered separately with the system for adapter state
     * changes, which arrive only as a global broadcast. Constructing the Receiver also sets
     * mLocalBroadcastManager, which registerAction needs.
     */
    private void initReceiver() {
        mReceiver = new Receiver(this);
        mReceiver.registerAction("com.baidu.wearable.STEP_COLLECT");
        mReceiver.registerAction("com.baidu.wearable.BRACELET_DATA_COLLECT");
        mReceiver.registerAction("action.wearable.ble.connect.status");
        mReceiver.registerAction("action.wearable.ble.device.information");
        mReceiver.registerAction("com.baidu.wearable.ACTION_CHANGE_TO_PHONE");
        mReceiver.registerAction("action.wearable.ble.battery.level");
        mReceiver.registerAction("com.baidu.wearable.ACTION_PROFILE_CHANGE");
        mReceiver.registerAction("com.baidu.wearable.ACTION_SLEEP_SETTING_COMPLETE");
        mReceiver.registerAction("com.baidu.wearable.ACTION_PLAN_INIT_CHANGE");
        mReceiver.registerAction("action.wearable.ble.battery.lowbattery");
        mReceiver.registerAction("com.baidu.wearable.NFC_CONNECT_INTENT");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver,intentFilter);
    }

    private void testSleepBlueTooth() {
        // Wires the test_sleep button to open TestBlueToothActivity.
        Button button = (Button) findViewById(R.id.test_sleep);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(FlipActivity.this, TestBlueToothActivity.class));
            }
        };

        button.setOnClickListener(listener);
    }

    private void loadAvataImage() {
        // Builds a new Volley queue and ImageLoader with a BitmapCache on each call, then loads
        // the avatar URL built from the account's uid and username into mAvataImageView. Passing 0
        // for the default and error images sets no placeholder.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAvataImageView, 0, 0);
        String uid = BDAccountManager.getInstance(this).getUserData("key_uid");
        String username = BDAccountManager.getInstance(this).getUserData("key_username");
        String url = AvatarUtil.getAvataImageUrl(uid, username);

        ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
        imageLoader.get(url, listener);
    }

    private void parseIntent() {
        // Missing extras give mFrom -1 and a null tracker list; initConnectStateUI handles both
        // cases.
        mFrom = getIntent().getIntExtra(ACTION_CONNECT_BY, -1);
        mTrackerList = getIntent().getParcelableArrayListExtra("tracker_list_key");
    }
    
    private void showEnterOTAConfirmationDialogue() {
        // Shows the firmware confirmation fragment at most once at a time. mOtaDialogShowing is
        // raised after show and lowered when the fragment reports its destruction.
        LogUtil.d(TAG, "showEnterOTAConfirmationDialogue");
        if (!mOtaDialogShowing) {
            EnterConfirmationFragment dialogFragment = EnterConfirmationFragment.getInstance(
                    this, mDeviceAddress, DFUVersionManager.getInstance(this)
                    .getServerChangeLog(), new EnterConfirmationFragment.EnterConfirmationFragmentCallbacks() {

                        @Override
                        public void onDestory() {
                            mOtaDialogShowing = false;
                        }
                    });
            dialogFragment.show(getFragmentManager(), TAG);
            mOtaDialogShowing = true;
        }
    }

    /**
     * If check need OTA, return true;
     */
    private boolean checkNeedUpdateRom() {
        // Returns true only when the version manager wants an update, the bracelet is connected
        // with a known address, and it reports at least ROM_UPDATE_MIN_BATTERY_LEVEL percent. In
        // that case the dialog opens and the pending timer message is removed, so the handler
        // stops re-arming. Example: connected, address known and battery 72 gives true; battery 45
        // gives false and another check in 10 s.
        LogUtil.d(TAG, "checkNeedUpdateRom");
        boolean result = false;
        if (DFUVersionManager.getInstance(this).checkNeedUpdateRom()
                && mBluetoothConnStat == BluetoothConnStat.EBluetoothConnected) {
            if (mDeviceAddress != null) {
                if (BluetoothState.getInstance().getBatteryLevel() >= ROM_UPDATE_MIN_BATTERY_LEVEL) {
                    result = true;
                    showEnterOTAConfirmationDialogue();
                    stopRomUpdateCheckTimer();
                }
            }
        }
        
        return result;
    }

    private void startRomUpdateCheckTimer() {
        LogUtil.v(TAG, "startRomUpdateCheckTimer");
        // Removing before sending keeps a single pending check, so repeated onResume calls do not
        // stack timers.
        mHandler.removeMessages(MSG_Rom_Update);
        mHandler.sendEmptyMessageDelayed(MSG_Rom_Update, CHECK_ROM_UPDATE_TIMER);
    }

    private void stopRomUpdateCheckTimer() {
        LogUtil.v(TAG, "stopRomUpdateCheckTimer");
        mHandler.removeMessages(MSG_Rom_Update);
    }

    /**
     * Binds the header and button views. The camera button is made visible only when Build.BRAND
     * equals the tested string. The nickname falls back to the account username when the display
     * name is empty.
     */
    private void setupViews() {
        mAvataImageView = (ImageView) findViewById(R.id.main_person_image);
        mShareButton = (RelativeLayout) findViewById(R.id.wearable_share);
        mShareButton.setOnClickListener(this);
        mCameraButton = (RelativeLayout) findViewById(R.id.wearable_camera);
        mCameraButton.setOnClickListener(this);
        ImageButton imagebuttonSetting = (ImageButton) findViewById(R.id.main_settings);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(FlipActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        };

        imagebuttonSetting.setOnClickListener(onClickListener);

        LogUtil.d(TAG, " build.brand = " + Build.BRAND);

        if (Build.BRAND != null && Build.BRAND.equals("OPPO")) {
            mCameraButton.setVisibility(View.VISIBLE);
        }
        
        String userNick = BDAccountManager.getInstance(this).getUserData("key_display_name");
        if (TextUtils.isEmpty(userNick)) {
            userNick = BDAccountManager.getInstance(this).getUserData("key_username");
        }

        TextView textViewNick = (TextView) findViewById(R.id.textview_nick);
        textViewNick.setText(userNick);

        mImageConnState = (ImageView) findViewById(R.id.imageview_connect_status);
        mTextConnState = (TextView) findViewById(R.id.text_connect_status);
        mImageBattery = (ImageView) findViewById(R.id.imageview_battery);
        mTextUpdate = (TextView) findViewById(R.id.text_update);

        initSignViews();
    }

    private void initSignViews() {
        // Finds the sign layout that shared screenshots capture; its texts are filled only when
        // the share button is tapped.
        mLayoutSign = (LinearLayout) findViewById(R.id.layout_sign);
        mSignTitle = (TextView) findViewById(R.id.sign_title);
        mSignSteps = (TextView) findViewById(R.id.sign_steps);
        mSignCalories = (TextView) findViewById(R.id.sign_calories);
        mSignDistance = (TextView) findViewById(R.id.sign_distance);
        mSignDate = (TextView) findViewById(R.id.sign_date);

    }

    private void updateSignData() {
        // Copies the current page's sign title and totals into the sign layout, with the date
        // taken from the system clock rather than from the page's own day. Without a current page,
        // the layout keeps its old text.
        if (getCurrentPage() != null) {
            mSignTitle.setText(getCurrentPage().getSignTitle());
            mSignSteps.setText(getCurrentPage().getSignSteps());
            mSignCalories.setText(getCurrentPage().getSignCalories());
            mSignDistance.setText(getCurrentPage().getSignDistance());
            mSignDate.setText(getSignDate());
        } else {
            LogUtil.d(TAG, " updateSignData() fail, getCurrentPage() == null");
        }
    }

    private CharSequence getSignDate() {
        return TimeUtil.getDate(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        LogUtil.e(TAG_VIEW_PAGER, "onResume ");
        // Paired with unregisterReceiver in onPause.
        registerReceiver(mLocalWifiP2pInfoReceiver,
                mLocalWifiP2pInfoFilter);
        
        DFUVersionManager.getInstance(this).loadVersionNetAsync();
        
        NotificationUtil.cancelAllNotification(this);
        setConnState(mPairDevice, mBluetoothConnStat);
        
        startRomUpdateCheckTimer();
        mHandler.removeMessages(MSG_Date_Check);
        mHandler.sendEmptyMessage(MSG_Date_Check);

        // Within one activity instance the state is forced to "turned off" only once. The dialog
        // is offered only when a bracelet is paired.
        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF && !mShownOnce) {
            mBluetoothConnStat = BluetoothConnStat.EBluetoothTurnOff;
            setConnState(mPairDevice, mBluetoothConnStat);
            mShownOnce = true;
            if (mPairDevice == PairDevice.EBracelet) {
                showTurnOnBluetoothDialog();
            }
        }

        LogUtil.d(TAG, "send MSG_Upadte_Clock_Views");
        mHandler.removeMessages(MSG_Upadte_Clock_Views);
        mHandler.sendEmptyMessageDelayed(MSG_Upadte_Clock_Views, 1000);

    }

    /**
     * Works out mPairDevice and mBluetoothConnStat at start-up and draws them once at the end.
     * With mFrom equal to CONNECT_BY_HANDRING neither branch runs, so the defaults EPhone and
     * EBluetoothNULL are drawn.
     */
    private void initConnectStateUI() {
        LogUtil.d(TAG, "-------mFrom=" + mFrom);
        if (mFrom == CONNECT_BY_PHONE) {
            mPairDevice = PairDevice.EPhone;
            LogUtil.d(TAG, "------CONNECT_BY_PHONE-");
        } else if (mFrom == -1) {
            String trackID = "";
            String trackModel = "";
            final TrackerHelper trackerhelper = TrackerHelper.getInstance(mContext);
            // When trackers are passed in, the first one decides. A phone tracker saves phone
            // registration; when its id differs from the stored tracker id, it also registers the
            // phone tracker list via TrackerTransport and records the outcome in the register
            // state. Without trackers, the stored id and model are used.
            if (mTrackerList != null && mTrackerList.size() > 0) {
               
                trackID = mTrackerList.get(0).id;
                trackModel = mTrackerList.get(0).model;
                trackerhelper.setRegisterState(true);
                if (trackerhelper.getTrackerType(trackModel) == TrackerHelper.TrackerType.Phone) {
                    trackerhelper.savePhoneRegisterInfo();
                    if (!trackerhelper.getTrackerID().equalsIgnoreCase(trackID)) {
                        
                        // 注册手机 上传数据使用
                        TrackerTransport trackTransport = TrackerTransport.getInstance(mContext);
                        trackTransport.registerTracker(new Transport.CommonListener() {

                            @Override
                            public void onSuccess() {
                                LogUtil.d(TAG, "---re----onSuccess---");
                                trackerhelper.setRegisterState(true);
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                trackerhelper.setRegisterState(false);
                                LogUtil.e(TAG, "--re-" + errCode + "----errMsg--" + errMsg);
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

            LogUtil.d("---trackID-----" + trackID, "--------trackModel----" + trackModel);

            // Phone mode is announced with ACTION_CHANGE_TO_PHONE, which this activity's own
            // Receiver also handles by resetting the link state and the device info.
            if (trackerhelper.getTrackerType(trackModel) == TrackerHelper.TrackerType.Phone) {
              mPairDevice = PairDevice.EPhone;
              Intent intent = new Intent("com.baidu.wearable.ACTION_CHANGE_TO_PHONE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        intent);
     
            } else if (trackerhelper.getTrackerType(trackModel) == TrackerHelper.TrackerType.handring) {
                mPairDevice = PairDevice.EBracelet;
                LogUtil.d(TAG, "-------TrackerType.handring--STATE_ON-");
                // The initial link state is copied from BluetoothState. A disconnected bracelet is
                // reconnected at once when the stored id is a valid Bluetooth address.
                switch (BluetoothState.getInstance().getBleState()) {
                    case BluetoothState.STATE_NONE:
                    case BluetoothState.STATE_DISCONNECTED:
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothDisconnect;
                        LogUtil.d(TAG, "is isHandringMode mode so we need to connect the device, address："
                                 + trackerhelper.getTrackerID());
                        String address = TrackerHelper.getInstance(this).getTrackerID();
                      
                        
                        // An id that is not a Bluetooth address leaves no bracelet to reach, so
                        // the screen falls back to phone mode, saves phone registration and
                        // registers the phone tracker list. The switch to phone is broadcast only
                        // if that registration succeeds.
                        if (BluetoothAdapter.checkBluetoothAddress(address)) {
                            forceConnectDevice(address);
                        } else {
                            mPairDevice = PairDevice.EPhone;
                            TrackerHelper.getInstance(getApplicationContext()).savePhoneRegisterInfo();
                            TrackerTransport trackTransport = TrackerTransport
                                    .getInstance(mContext);
                            trackTransport.registerTracker(new Transport.CommonListener() {

                                @Override
                                public void onSuccess() {
                                    LogUtil.e(TAG, "---registerTracker--success---");
                                    Intent intent = new Intent("com.baidu.wearable.ACTION_CHANGE_TO_PHONE");
                                    LocalBroadcastManager.getInstance(FlipActivity.this).sendBroadcast(
                                            intent);

                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    LogUtil.e(TAG,
                                            "-----registerTracker---onFailure-errCode=" + errCode
                                                    + "--errMsg--" + errMsg);
                                }
                            }, TrackerHelper.getInstance(getApplicationContext()).getPhoneTrackerList());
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
                        // The connected address is kept for the firmware update check.
                        mDeviceAddress = BluetoothState.getInstance().getDeviceAddress();
                        break;

                    default:
                        LogUtil.d(TAG, "BluetoothState:"
                                + BluetoothState.getInstance().getBleState());
                        break;
                }
            }
        }
        setConnState(mPairDevice, mBluetoothConnStat);
    }

    private void showAddDevice() {
        // With Bluetooth off the user is asked first; accepting
        // enables Bluetooth and opens the add-device guide.
        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FlipActivity.this);
            builder.setTitle(R.string.str_choose_device_title).setMessage(
                    R.string.open_ble_to_connect);
            builder.setPositiveButton(R.string.str_positive,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothAdapter.getDefaultAdapter().enable();
                            mBluetoothConnStat = BluetoothConnStat.EBluetoothConnecting;
                            startActivity(new Intent(FlipActivity.this,
                                    AddDeviceGuidActivity_connect.class));
                        }
                    });
            builder.setNegativeButton(R.string.str_negtive,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create().show();
        } else {
            startActivity(new Intent(this, AddDeviceGuidActivity_connect.class));
        }
    }

    private void showTurnOnBluetoothDialog() {
        // Builds the dialog once and reuses it, so repeated calls never stack copies. Turning
        // Bluetooth on here leads to the adapter-on broadcast, which continues a pending NFC
        // connect; cancelling drops the pending NFC connect.
        if (mShowTurnBluetoothDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.str_set_bluetooth))
                    .setMessage(getString(R.string.str_set_bluetooth_content));

            builder.setPositiveButton(getString(R.string.str_set_bluetooth_open),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothAdapter.getDefaultAdapter().enable();
                        }
                    });

            builder.setNegativeButton(getString(com.oppo.wearable.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(isFromNfcConnect()){
                                setIsNfcConnect(false);
                            }
                        }
                    });

            mShowTurnBluetoothDialog = builder.create();
        }

        if (!mShowTurnBluetoothDialog.isShowing()) {
            mShowTurnBluetoothDialog.show();
        }
    }

    /**
     * Method Description: 弹出蓝牙电量过低提示
     * @param aBatteryLevel the battery low level value
     */
    private void showLowBatteryDialog(int aBatteryLevel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The level is formatted into the message with a percent sign appended, so 15 shows as
        // 15%. The dialog cannot be dismissed by back or outside taps, and its only button just
        // closes it.
        builder.setTitle(getString(R.string.str_low_battery_dialog_title)).setMessage(
                String.format(getString(R.string.str_notification_text_low_battery),
                        aBatteryLevel + "%"));

        builder.setPositiveButton(getString(R.string.str_low_battery_dialog_positive), null);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.v(TAG, "------onStart---------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.v(TAG, "------onStop---------");
        // Each time the screen leaves view, it sends a local broadcast asking for data collection
        // in the background.
        Intent intentTo = new Intent();
        intentTo.setAction("com.baidu.wearable.ACTION_GET_DATA_BACKGROUND");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentTo);
    }
    
    private boolean isFromNfcConnect() {
        return this.mIsNfcConnect;
    }
    
    private void setIsNfcConnect(boolean toNfcConnect) {
        this.mIsNfcConnect = toNfcConnect;
    }
    
    private void handleNfcConnect(final String address, final String sn) {
        
        // Acts only while this screen is the one getTopVisibleActivity reports. In bracelet mode,
        // a tag for the stored bracelet connects only when not already connected, and a tag for
        // another bracelet first asks to replace it. In phone mode the connect proceeds at once.
        // Each path records address and serial and raises the NFC flag, then either asks to turn
        // Bluetooth on or sends the pre-connect command.
        if (getTopVisibleActivity().getComponentName().equals(getComponentName())) {
            TrackerHelper trackerHelper = TrackerHelper.getInstance(this);
            boolean isHandRingMode = trackerHelper.isHandringMode();
            String trackerID = trackerHelper.getTrackerID();
            LogUtil.d(TAG, "isHandRingMode ? " + isHandRingMode + ", current trackerID is " + trackerID + 
                    " to connect device is " + address);
            
            if (isHandRingMode) {
                if (address != null && address.equals(trackerID)) {
                    if(mBluetoothConnStat != BluetoothConnStat.EBluetoothConnected){
                        mToConnectNfcAddress = address;
                        mToConnectSN = sn;
                        setIsNfcConnect(true);
                        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                            showTurnOnBluetoothDialog();
                        } else {
                            preNfcConnect();
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FlipActivity.this);
                    builder.setTitle(R.string.nfc_replace_title).setMessage(R.string.nfc_replace_content);
                    builder.setPositiveButton(R.string.str_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mToConnectNfcAddress = address;
                                    mToConnectSN = sn;
                                    setIsNfcConnect(true);
                                    if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                                        showTurnOnBluetoothDialog();
                                    } else {
                                        preNfcConnect();
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.str_negtive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setIsNfcConnect(false);
                                }
                            });
                    builder.create().show();
                }
            } else {
                setIsNfcConnect(true);
                mToConnectNfcAddress = address;
                mToConnectSN = sn;
                
                if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                    showTurnOnBluetoothDialog();
                } else {
                    preNfcConnect();
                }
            }
        } else {
            LogUtil.d(TAG, "----flipactivity is not on the top----");
        }
    }
    
    private void preNfcConnect() {
        // Sends connect command code 1. While the NFC flag is up, a later disconnect status makes
        // the Receiver call connectNfcDevice with the stored address and serial.
        Intent intent = new Intent("action.wearable.ble.connect.command");
        intent.putExtra("extra.wearable.ble.connect.command", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    // send bind broadcast
    public void doBind() {
        LogUtil.e(TAG, "---doBind---");
        // Sent in answer to STATE_NEED_BIND from the connect status broadcast, with 3 as the
        // command code.
        Intent intent = new Intent("action.wearable.ble.connect.command");
        intent.putExtra("extra.wearable.ble.connect.command", 3);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    private void showStepDialog() {
        // The picker opens on the saved target. A chosen value updates the static targets and
        // derives calories and distance from it. All three are pushed to the current page and the
        // step target is saved. A calorie result of -1, or a distance of zero or less, keeps the
        // previous value; if calories come back -1 for 8000 steps, the page shows 8000 steps with
        // the old calorie target.
        long targetStep = mPlanManager.getTargetStep();
        StepPickerDialog dialog = new StepPickerDialog(this, targetStep,
                new OnNumberPickerListener() {
                    @Override
                    public void onSet(NumberPicker view, int integer) {
                        sTargetSteps = integer;
                        int targetCalories = SportsIndexCalcUtil.getCaloriesFromSteps(
                                FlipActivity.this, (int) sTargetSteps);
                        if (-1 != targetCalories) {
                            sTargetCalories = targetCalories;
                        }
                        float targetDistance = SportsIndexCalcUtil.getDistanceFromSteps(
                                FlipActivity.this, (int) sTargetSteps);
                        if (targetDistance > 0) {
                             sTargetDistances = targetDistance;
                        }
                        SportsSummaryPage page = getCurrentPage();
                        if (page != null) {
                            page.setTargetValue((int) sTargetSteps, sTargetCalories, sTargetDistances);
                        }
                        PlanPreference manager = PlanPreference.getInstance(FlipActivity.this);
                        manager.saveTargetStep(integer);
                    }
                });
        dialog.show();
    }



    @Override
    protected void onPause() {
        // Stops both repeating timers and the P2P receiver; onResume restarts them.
        super.onPause();
        StatService.onPause(this);
        stopRomUpdateCheckTimer();
        mHandler.removeMessages(MSG_Date_Check);
        unregisterReceiver(mLocalWifiP2pInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any showing dialogs and unregisters the receivers. It then saves today's
        // totals from sBundles[DAYS] to the step_info_bduss preferences, with 0 for absent keys,
        // and marks the loader as not loaded so the next instance starts a fresh load.
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        
        if (mShowTurnBluetoothDialog != null) {
            if (mShowTurnBluetoothDialog.isShowing()) {
                mShowTurnBluetoothDialog.dismiss();
            }
        }

        // Unregister
        if (mReceiver != null && mLocalBroadcastManager != null) {
            // Both registrations share mReceiver: the system one for adapter changes and the local
            // ones made through registerAction.
            unregisterReceiver(mReceiver);
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("step_info_bduss", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("steps", sBundles[DAYS].getInt(SportsSummaryFragment.Key_Steps, 0));
        editor.putFloat("calories",
                sBundles[DAYS].getFloat(SportsSummaryFragment.Key_Calories, 0));
        editor.putFloat("distance_m",
                sBundles[DAYS].getFloat(SportsSummaryFragment.Key_Distance, 0));
        editor.commit();

        if (mFlipActivityDataLoader != null) {
            mFlipActivityDataLoader.setDataLoaded(false);
        }
    }

    /**
     * Created with the thread building the activity, so its messages run on the main thread; sync
     * callbacks post here before touching views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_Rom_Update:
                    LogUtil.v(TAG, "Inside romUpdateTask");
                    // A false result re-arms the check. A true result has already removed pending
                    // checks, which ends the loop until the next onResume.
                    if (!checkNeedUpdateRom()) {
                        sendEmptyMessageDelayed(MSG_Rom_Update, CHECK_ROM_UPDATE_TIMER);
                    }
                    break;
                case MSG_Force_Today_Sleep_OnDraw:
                    // Pushes today's stored sleep straight to today's page, one second after the
                    // first window focus. If the page does not exist yet, or the stored value is
                    // not a Sleep, nothing happens.
                    SportsSummaryPage page = getTodayPage();
                    if (page != null) {
                        Serializable s = sBundles[DAYS].getSerializable(SportsSummaryFragment.Key_Sleep);
                        if ((null != s) && (s instanceof Sleep)) {
                            page.forceSetSleep((Sleep) s);
                        }
                    }
                    break;
                // Fires every 20 s while resumed (and at once on resume) and reloads the week once
                // the date has rolled over, that is 24 h or more after mTimeBeginOfToday. For
                // example, with a start of 00:00 on day 1, a check at 00:05 on day 2 sees 24 h 5 min
                // and reloads; so does the first check after a resume the next morning.
                // updateViewsForDateChanged then resets mTimeBeginOfToday to the new day, so later
                // checks fall below 24 h and do not reload again.
                case MSG_Date_Check:
                    LogUtil.d(TAG, "MSG_Date_Check received");
                    if (-1 != mTimeBeginOfToday) {
                        long current = Calendar.getInstance().getTimeInMillis();
                        // The day has changed
                        if (current - mTimeBeginOfToday >= Time_Duration_Today) {
                            updateViewsForDateChanged();
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_Date_Check, Time_Date_Check_Interval);
                    break;
                case MSG_Upadte_Clock_Views:
                    // Queries sleep for DAYS days back through mSleepClockSetListener, which
                    // stores the result and updates every page, then refreshes today's sleep-state
                    // views.
                    SleepController.getMaxSleepSomeDays(mContext, DAYS, mSleepClockSetListener);
                    updateSportsViewAccordingSleepState();
                    break;
                case MSG_SYNC_START:
                    LogUtil.e(TAG, "--MSG_SYNC_START----");
                    setSyncingUI();
                    break;
                case MSG_SYNC_END:
                    LogUtil.e(TAG, "--MSG_SYNC_END----");
                    mIsSyncingData = false;
                    setConnState(mPairDevice, mBluetoothConnStat);
                    break;
                default:
                    break;
            }
        }
    };

    private void initViewPager() {
        // Opens on today's page (index DAYS). An offscreen limit of DAYS keeps up to six pages
        // alive on either side, so all seven page views stay instantiated and findViewWithTag can
        // reach any day.
        if (!mIsInitViewPager) {
            mIsInitViewPager = true;
            mViewPager = (ViewPager) findViewById(R.id.filp_activity_viewpager);
            mViewPager.setAdapter(mFragmentAdapter);
            LogUtil.d(TAG_VIEW_PAGER, "set mFragmentAdapter");
            mViewPager.setCurrentItem(DAYS);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The position equals the day index used as the view tag. The shown page takes
                    // the current chart type and targets, so a choice made on one day carries to
                    // the next.
                    View v = mViewPager.findViewWithTag(position);
                    if (null != v && v instanceof SportsSummaryPage) {
                        mCurrentPage = (SportsSummaryPage) v;
                    }
                    mCurrentPage.setChartType(mCurrentStatus);
                    mCurrentPage.setTargetValue((int) sTargetSteps, sTargetCalories,
                            sTargetDistances);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            mViewPager.setOffscreenPageLimit(DAYS);
        }
    }

    private SportsSummaryPage getCurrentPage() {

        // Returns the cached page, or finds it once by using the pager's current item as the tag.
        // It returns null until the pager and its page views exist.
        if (null == mCurrentPage) {
            if (null != mViewPager) {
                View v = mViewPager.findViewWithTag(mViewPager.getCurrentItem());
                if (null != v && v instanceof SportsSummaryPage) {
                    mCurrentPage = (SportsSummaryPage) v;
                }
            }
        }

        return mCurrentPage;
    }

    public static void setTargetValue(long aTargetSteps,int aTargetCalories, float aTargetDistance) {
        // Overwrites the targets shared by all pages; new pages pick them up in getItem and the
        // selected page in onPageSelected.
        sTargetSteps = aTargetSteps;
        sTargetCalories = aTargetCalories;
        sTargetDistances = aTargetDistance;
    }

    @Override
    public void onPrevious(int aDaysIndex) {
        if (null != mViewPager) {
            // The pager's current item, not aDaysIndex, decides the move. It steps one day back
            // with a smooth scroll; on page 0, the oldest day, nothing happens.
            int cachedIndex = mViewPager.getCurrentItem();
            if (cachedIndex > 0 && cachedIndex <= DAYS) {
                mViewPager.setCurrentItem(cachedIndex - 1, true);
            }
        }
    }

    @Override
    public void onNext(int aDaysIndex) {
        if (null != mViewPager) {
            // Steps one day forward; on today's page (DAYS) nothing happens.
            int cachedIndex = mViewPager.getCurrentItem();
            if (cachedIndex >= 0 && cachedIndex < DAYS) {
                mViewPager.setCurrentItem(cachedIndex + 1, true);
            }
        }
    }

    @Override
    public void onChangeChartType(SportsChartFuncType aChartType) {
        mCurrentStatus = aChartType;
    }

    @Override
    public void onSetTarget(SportsChartFuncType aChartType) {
        // Only the step chart opens a target dialog, because the calorie and distance targets are
        // derived from steps.
        if (aChartType == SportsChartFuncType.STEP) {
            showStepDialog();
        }
    }

    @Override
    public void toToday() {
        mViewPager.setCurrentItem(DAYS);
    }

    @Override
    public void operationOnConn(int aOppID) {

    }

    private static int getDayIndex(String aDate) {
        // Maps a date string to a page index by its distance d from 23:59:59 today. For 0 < d < 7
        // days, the result is DAYS minus the whole days in d. A timestamp 10 hours before the end
        // of today gives 0 whole days and index 6; one 30 hours before gives 1 and index 5.
        // Anything at or after the end of today, or 7 days or more before it, gives -1.
        int ret = -1;
        long time_date = TimeUtil.getTimestamp(aDate);
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59,
                59);
        long time_end_today = c.getTimeInMillis();

        // (DAYS + 1) * 24 * 60 * 60 * 1000 is 604,800,000, which is inside int range, so this int
        // product does not overflow.
        if (time_end_today - time_date > 0 && time_end_today - time_date < (DAYS + 1) * 24 * 60
                * 60 * 1000) {
            ret = DAYS - (int) ((time_end_today - time_date) / (24 * 3600 * 1000));
        }
        return ret;
    }

    private SportsSummaryPage getTodayPage() {
        // Caches today's page view once it is found by tag DAYS; the result stays null until the
        // pager has created it.
        if (mTodayPage == null) {
            if (mViewPager != null) {
                View v = mViewPager.findViewWithTag(DAYS);
                if (v != null && v instanceof SportsSummaryPage) {
                    mTodayPage = (SportsSummaryPage) v;
                }
            }
        }
        return mTodayPage;
    }

    /**
     * Method Description: 设置连接状态
     * @param aDevice the paired device type
     * @param aConnStat the bluetooth connection state
     */
    private void setConnState(PairDevice aDevice,BluetoothConnStat aConnStat) {
        LogUtil.d(TAG_VIEW_PAGER, "setConnState PairDevice:" + aDevice + " BluetoothConnStat:" + aConnStat);
        // The label text set here is what onClick reads back. str_add_device and
        // str_bluetooth_turnoff open the add-device flow, and str_bluetooth_disconnect reconnects.
        // The connecting, connected and syncing labels are unclickable. Changing these strings or
        // their mapping changes the click behaviour.
        if (PairDevice.EPhone == aDevice) {
            mRotateAnimation.cancel();
            mImageConnState.clearAnimation();
            mImageConnState.setVisibility(View.GONE);
            mTextConnState.setClickable(true);
            mTextConnState.setOnClickListener(this);
            mTextConnState.setText(R.string.str_add_device);
            mTextConnState.setBackgroundResource(R.drawable.btn_today);
            mTextConnState.setTextColor(getResources().getColor(R.color.color_try_again));
            mTextConnState.setPadding(30, 15, 30, 15);
            mImageBattery.setVisibility(View.GONE);
            mTextUpdate.setVisibility(View.GONE);
        } else if (PairDevice.EBracelet == aDevice) {
            // NULL and connecting draw the same: a spinning icon, with no battery or update text.
            if (BluetoothConnStat.EBluetoothNULL == aConnStat
                    || BluetoothConnStat.EBluetoothConnecting == aConnStat) {
                mImageConnState.setVisibility(View.VISIBLE);
                mImageConnState.setImageResource(R.drawable.ic_status_connecting);
                mRotateAnimation.reset();
                mImageConnState.startAnimation(mRotateAnimation);
                mTextConnState.setClickable(false);
                mTextConnState.setText(R.string.str_bluetooth_connecting);
                mTextConnState.setBackgroundResource(0);
                mTextConnState.setTextColor(getResources().getColor(R.color.text_update_color));
                mTextConnState.setPadding(0, 15, 0, 15);
                mImageBattery.setVisibility(View.GONE);
                mTextUpdate.setVisibility(View.GONE);
            } else if (BluetoothConnStat.EBluetoothWaitRetry == aConnStat) {
                mImageConnState.setVisibility(View.VISIBLE);
                mImageConnState.setImageResource(R.drawable.ic_status_connecting);
                mRotateAnimation.reset();
                mImageConnState.startAnimation(mRotateAnimation);
                mTextConnState.setClickable(false);
                mTextConnState.setText(R.string.str_bluetooth_connecting);
                mTextConnState.setBackgroundResource(0);
                mTextConnState.setTextColor(getResources().getColor(R.color.text_update_color));
                mTextConnState.setPadding(0, 15, 0, 15);
                mImageBattery.setVisibility(View.GONE);
                mTextUpdate.setVisibility(View.GONE);
            } else if (BluetoothConnStat.EBluetoothConnected == aConnStat) {
                // While a sync runs, the syncing label takes the place of the connected one until
                // MSG_SYNC_END clears mIsSyncingData.
                if (mIsSyncingData) {
                    setSyncingUI();
                } else {
                    Log.i("native", " bluetooth connected . ");
                    mRotateAnimation.cancel();
                    mImageConnState.setVisibility(View.VISIBLE);
                    mImageConnState.setImageResource(R.drawable.ic_status_connected);
                    mTextConnState.setClickable(false);
                    mTextConnState.setText(R.string.str_bluetooth_connected);
                    mTextConnState.setBackgroundResource(0);
                    mTextConnState.setTextColor(getResources().getColor(R.color.text_update_color));
                    mTextConnState.setPadding(0, 15, 0, 15);
                    updateBatteryView();
                    mTextUpdate.setVisibility(View.GONE);
                }
            } else if (BluetoothConnStat.EBluetoothDisconnect == aConnStat) {
                // Only the disconnect and turned-off states show the last-update text, via
                // updateUpdateView.
                mRotateAnimation.cancel();
                mImageConnState.setVisibility(View.VISIBLE);
                mImageConnState.setImageResource(R.drawable.ic_status_disconnect);
                mTextConnState.setClickable(true);
                mTextConnState.setOnClickListener(this);
                mTextConnState.setText(R.string.str_bluetooth_disconnect);
                mTextConnState.setBackgroundResource(R.drawable.btn_today);
                mTextConnState.setTextColor(getResources().getColor(R.color.color_try_again));
                mTextConnState.setPadding(30, 15, 30, 15);
                mImageBattery.setVisibility(View.GONE);
                updateUpdateView();
            } else if (BluetoothConnStat.EBluetoothTurnOff == aConnStat) {
                mRotateAnimation.cancel();
                mImageConnState.setVisibility(View.VISIBLE);
                mImageConnState.setImageResource(R.drawable.ic_status_disconnect);
                mTextConnState.setClickable(true);
                mTextConnState.setOnClickListener(this);
                mTextConnState.setText(R.string.str_bluetooth_turnoff);
                mTextConnState.setBackgroundResource(0);
                mTextConnState.setTextColor(getResources().getColor(R.color.text_update_color));
                mTextConnState.setPadding(0, 15, 0, 15);
                mImageBattery.setVisibility(View.GONE);
                updateUpdateView();
            }
        }
    }

    private void updateBatteryView() {
        // Shows a battery icon only for a connected bracelet with a known level; -1 means unknown.
        // Levels map by thresholds: 80 and up, 60-79, 40-59, 20-39, 10-19, and below 10. For
        // example, 65 shows battery_eighty and 9 shows battery_ten.
        Log.i("native", " bluetooth connected . start updateBatterView() ");
        int power = BluetoothState.getInstance().getBatteryLevel();
        LogUtil.d(TAG, "the battery level is " + power);
        if (-1 != power) {
            if (PairDevice.EBracelet == mPairDevice
                    && BluetoothConnStat.EBluetoothConnected == mBluetoothConnStat) {
                LogUtil.d(TAG, "set the battery visible");
                mImageBattery.setVisibility(View.VISIBLE);
                if (power >= 80) {
                    mImageBattery.setImageResource(R.drawable.battery_hundred);
                } else if (power >= 60) {
                    mImageBattery.setImageResource(R.drawable.battery_eighty);
                } else if (power >= 40) {
                    mImageBattery.setImageResource(R.drawable.battery_sisty);
                } else if (power >= 20) {
                    mImageBattery.setImageResource(R.drawable.battery_forty);
                } else if (power >= 10) {
                    mImageBattery.setImageResource(R.drawable.battery_twenty);
                } else {
                    mImageBattery.setImageResource(R.drawable.battery_ten);
                }
            } else {
                mImageBattery.setVisibility(View.GONE);
            }
        } else {
            mImageBattery.setVisibility(View.GONE);
        }
    }

    private void updateUpdateView() {
        // Words how long ago data last arrived, but only for a bracelet that is disconnected or
        // has Bluetooth off, and only after some data has arrived. Integer division rounds down: 3
        // minutes reads as just now, 42 minutes as 42 minutes, 5 h 50 min as 5 hours and 50 hours
        // as 2 days. If the clock went backwards, the text is left empty.
        if (PairDevice.EBracelet == mPairDevice
                && (BluetoothConnStat.EBluetoothDisconnect == mBluetoothConnStat
                || BluetoothConnStat.EBluetoothTurnOff == mBluetoothConnStat)) {
            if (-1 != mLastUpdateTime) {
                mTextUpdate.setVisibility(View.VISIBLE);
                long timeNow = Calendar.getInstance().getTimeInMillis();
                if (timeNow >= mLastUpdateTime) {
                    long lInterval = timeNow - mLastUpdateTime;
                    if (lInterval < Time_Duration_JustNow) {
                        mTextUpdate.setText(R.string.str_update_justnow);
                    } else if (lInterval < Time_Duration_ThisHour) {
                        long lTimes = lInterval / (60 * 1000);
                        // %d%s%s joins the count directly to the unit and suffix strings, with no
                        // spaces added here.
                        mTextUpdate.setText(String.format("%d%s%s", lTimes,
                                getString(R.string.str_update_minutes),
                                getString(R.string.str_update_sometime_before)));
                    } else if (lInterval < Time_Duration_Today) {
                        long lTimes = lInterval / (Time_Duration_ThisHour);
                        mTextUpdate.setText(String.format("%d%s%s", lTimes,
                                getString(R.string.str_update_hours),
                                getString(R.string.str_update_sometime_before)));
                    } else {
                        long lTimes = lInterval / (Time_Duration_Today);
                        mTextUpdate.setText(String.format("%d%s%s", lTimes,
                                getString(R.string.str_update_days),
                                getString(R.string.str_update_sometime_before)));
                    }
                } else {
                    mTextUpdate.setText("");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The status label acts on its current text, as drawn by setConnState, rather than on
            // the stored state fields.
            case R.id.text_connect_status:
                if (v instanceof TextView) {
                    TextView text = (TextView) v;
                    if (shouldShowAddDevice(text)) {
                        showAddDevice();
                       
                    } else {
                        // A disconnected label reconnects to the stored tracker id; connecting,
                        // connected and syncing labels are unclickable and never reach here.
                        if (text.getText().equals(getString(R.string.str_bluetooth_disconnect))) {
                            String address = TrackerHelper.getInstance(this).getTrackerID();
                            forceConnectDevice(address);
                        }
                    }
                }
                break;
            case R.id.wearable_camera:
                long currentTime = System.currentTimeMillis();
                // A debounced camera tap sends remote camera code 1 to the bracelet and starts the
                // camera activity. The Bluetooth result is only logged.
                if (currentTime - mLastItemClickTime >= ITEM_CLICK_INTERVAL) {
                    
                    
                    BlueTooth.getInstance().remoteControlCameraState(new BlueTooth.BlueToothCommonListener() {

                        @Override
                        public void onSuccess() {
                            LogUtil.e(TAG, "-remoteControlCameraState--onSuccess--");
                        }

                        @Override
                        public void onFailure() {
                            LogUtil.e(TAG, "-remoteControlCameraState--onFailure--");
                        }
                    }, 1);  

                    mLastItemClickTime = currentTime;

                    Intent intent = new Intent(ACTION_OPPO_CAMERA);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.wearable_share:
                long curTime = System.currentTimeMillis();
                // An accepted tap stamps the shared click time before the snapshot work starts, so
                // a double tap yields one screenshot.
                if (curTime - mLastItemClickTime >= ITEM_CLICK_INTERVAL) {
                    mLastItemClickTime = curTime;
                } else {
                    return;
                }

                // The sign layout, filled with the current page's totals, is what gets captured;
                // the page's own content layout is used only when the sign layout is absent.
                if (mLayoutSign != null) {
                    LogUtil.d(TAG, " mLayoutSign. update");
                    updateSignData();
                    shareScreenSnapshot(mLayoutSign);
                } else {
                    shareScreenSnapshot(getCurrentPage().getContentLayout());
                }
                break;
            default:
                break;
        }
    }

    private boolean shouldShowAddDevice(TextView textview) {
        // Compares the label's text with the string resources, so the decision follows whatever
        // setConnState last drew; null text gives false.
        boolean showAddDevice = false;
        if (textview.getText() != null) {
            if (textview.getText().equals(getString(R.string.str_add_device))
                    || textview.getText().equals(getString(R.string.str_bluetooth_turnoff))) {
                showAddDevice = true;
            }
            LogUtil.d(TAG, "showAddDevice  = " + showAddDevice);
        }
        return showAddDevice;
    }

    /**
     * Forces today's sleep view to draw once the window first gets focus
     */
    @Override
    public void onWindowFocusChanged(boolean aHasFocus) {
        super.onWindowFocusChanged(aHasFocus);
        LogUtil.d(TAG_VIEW_PAGER, "onWindowFocusChanged");
        if (false == mIsWindowFocusUpdated) {
            mIsWindowFocusUpdated = true;
            // Sent once, one second later; if today's page does not exist by then, the message
            // does nothing.
            mHandler.sendEmptyMessageDelayed(MSG_Force_Today_Sleep_OnDraw, 1000);
        }
    }

    private static void storeSleeps(List<Sleep> sleeps) {
        // First clears every day's sleep, so days without data show none, then files each sleep
        // under getDayIndex of its date. Sleeps outside the seven days are dropped, and when two
        // sleeps share a day the later one in the list wins. A null list only clears.
        for (int i = 0; i <= DAYS; i++) {
            sBundles[i].putSerializable(SportsSummaryFragment.Key_Sleep, null);
        }
        if (null != sleeps) {
            for (int i = 0; i < sleeps.size(); i++) {
                Sleep sleep = sleeps.get(i);
                int index = getDayIndex(sleep.getDate());
                if (index >= 0 && index <= DAYS) {
                    sBundles[index].putSerializable(SportsSummaryFragment.Key_Sleep, sleep);
                }
            }
        }

    }
    /**
     * Stores the sleeps, then pushes each day's stored sleep to every page view that exists, with
     * null clearing a day. A null list leaves pages and bundles unchanged.
     */
    private SleepController.SleepListener mSleepClockSetListener = new SleepController.SleepListener() {

        @Override
        public void onReceive(List<Sleep> aSleeps) {
            LogUtil.d(TAG, "SleepListener onReceive called");
            if (null != aSleeps) {
                FlipActivity.storeSleeps(aSleeps);
                for (int i = 0; i <= DAYS; i++) {
                    View v = mViewPager.findViewWithTag(i);
                    if (null != v && v instanceof SportsSummaryPage) {
                        SportsSummaryPage page = (SportsSummaryPage) v;
                        Serializable s = sBundles[i].getSerializable(SportsSummaryFragment.Key_Sleep);
                        // The test passes for a Sleep and for null alike, so pages whose day has
                        // no sleep are cleared with setSleep(null).
                        if ((null != s) && (s instanceof Sleep) || s == null) {
                            page.setSleep((Sleep) s);
                        }
                    }
                }
            }
        }

    };

    @Override
    public void onReceive(List<Sleep> aSleeps) {
        // The loader calls this with a null list after storing the sleeps itself, so each day's
        // sleep is read back from sBundles instead of from the argument.
        for (int i = 0; i <= DAYS; i++) {
            View v = mViewPager.findViewWithTag(i);
            if (null != v && v instanceof SportsSummaryPage) {
                SportsSummaryPage page = (SportsSummaryPage) v;
                Serializable s = sBundles[i].getSerializable(SportsSummaryFragment.Key_Sleep);
                if ((null != s) && (s instanceof Sleep) || s == null) {
                    page.setSleep((Sleep) s);
                }
            }
        }
    }

    /**
     * Single receiver for all of this screen's broadcasts, dispatched by action string. Local and
     * registered system broadcasts are delivered on the main thread, so views are updated
     * directly.
     */
    class Receiver extends BroadcastReceiver {

        Context mContext;

        public Receiver(Context context) {
            // Constructing it also stores the local broadcast manager in the activity field used
            // by registerAction and onDestroy.
            mContext = context;
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }

        public void registerAction(String action) {
            // Each call registers this same receiver again with a one-action filter.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            mLocalBroadcastManager.registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                LogUtil.d(TAG, "----------action---" + action);
            if (action.equals("com.baidu.wearable.STEP_COLLECT")) {
                // 由手机传过来的步数等信息
                int steps = intent.getIntExtra("steps", 0);
                float calories = intent.getFloatExtra("calories", 0);
                float distances = intent.getFloatExtra(
                        "distance_m", 0);

                // Phone-counted totals update only today's page. If that page does not exist yet,
                // the data is not kept and the update time is not changed.
                SportsSummaryPage page = getTodayPage();
                if (page != null) {
                    page.updateSportsData(steps, calories, distances,
                            PairDevice.EPhone);
                    mLastUpdateTime = Calendar.getInstance().getTimeInMillis();
                    updateUpdateView();
                }
            } else if (action.equals("com.baidu.wearable.BRACELET_DATA_COLLECT")) {
                LogUtil.d(TAG, "----receiver---BRACELET_DATA_COLLECT_INTENT");
                // 把同步数据的时间保存起来
                SyncDataAlertHelper syncDataAlertHelper = new SyncDataAlertHelper(context);
                // Each bracelet batch records the sync time before it is filed by date.
                syncDataAlertHelper.saveSyncDate(System.currentTimeMillis());

                String date = intent.getExtras().getString("date", "");
                long timestamp = intent.getExtras().getLong("timestamp",
                        0);
                int step = intent.getExtras().getInt("sum_steps", 0);
                float calories = intent.getExtras()
                        .getFloat("sum_calories", 0);
                float distance = intent.getExtras()
                        .getFloat("sum_distance", 0);

                // A date outside the seven days gives -1 and the batch is dropped. Inside the
                // range, an existing page takes the totals; otherwise the day's bundle stores them
                // and the page reads them when it is created.
                int daysIndex = getDayIndex(date);
                LogUtil.d("SportsSummaryPage", "date " + date + " steps " + step + " calories "
                        + calories + "daysIndex " + daysIndex);
                if (daysIndex >= 0 && daysIndex <= DAYS) {
                    // check the if the Page is exist,
                    // if is not exist,then we update the data to itself.
                    if (mViewPager != null) {
                        View v = mViewPager.findViewWithTag(daysIndex);
                        if (v != null && v instanceof SportsSummaryPage) {
                            SportsSummaryPage page = (SportsSummaryPage) v;
                            page.updateSportsData(step, calories, distance,
                                    PairDevice.EBracelet);
                        } else {
                            // the backup way, when the page does not exist.
                            if (sBundles != null && sBundles[daysIndex] != null) {
                                sBundles[daysIndex].putInt(SportsSummaryFragment.Key_Steps, step);
                                sBundles[daysIndex].putFloat(SportsSummaryFragment.Key_Calories,calories);
                                sBundles[daysIndex].putFloat(SportsSummaryFragment.Key_Distance,distance);
                            }
                        }
                        mLastUpdateTime = Calendar.getInstance().getTimeInMillis();
                        updateUpdateView();
                    }
                }

            } else if (action.equals("action.wearable.ble.connect.status")) {
                // Status codes come from BluetoothState; a missing extra gives -1, which falls to
                // default and is ignored.
                final int status = intent.getIntExtra("extra.wearable.ble.connect.status", -1);
                LogUtil.d(TAG_VIEW_PAGER, "BluetoothState status" + status);
                switch (status) {
                // A disconnect while an NFC connect is pending is the point at which the stored
                // address and serial are sent; the flag is cleared first so later disconnects take
                // the normal path. Otherwise phone mode is restored unless the tracker is a
                // bracelet, and an adapter that is off is shown as turned off.
                case BluetoothState.STATE_DISCONNECTED:
                    mBluetoothConnStat = BluetoothConnStat.EBluetoothDisconnect;
                    if (isFromNfcConnect()) {
                        setIsNfcConnect(false);
                        connectNfcDevice(mToConnectNfcAddress, mToConnectSN);
                    } else {
                        if (!TrackerHelper.getInstance(FlipActivity.this).isHandringMode()) {
                            mPairDevice = PairDevice.EPhone;
                        }
                        int state = BluetoothAdapter.getDefaultAdapter().getState();
                        // With the adapter off, the state shown is "turned off" rather than
                        // "disconnected".
                        if (state == BluetoothAdapter.STATE_OFF) {
                            mBluetoothConnStat = BluetoothConnStat.EBluetoothTurnOff;
                        }
                        setConnState(mPairDevice, mBluetoothConnStat);
                    }
                    break;
                case BluetoothState.STATE_WAIT_RETRY:
                    mBluetoothConnStat = BluetoothConnStat.EBluetoothWaitRetry;
                    setConnState(mPairDevice, mBluetoothConnStat);
                    break;
                case BluetoothState.STATE_CONNECTING:
                    // Connecting always draws the bracelet UI without changing mPairDevice, and
                    // resolves mCurrentPage through getCurrentPage.
                    mBluetoothConnStat = BluetoothConnStat.EBluetoothConnecting;
                    getCurrentPage(); // lazy load
                    setConnState(PairDevice.EBracelet, mBluetoothConnStat);
                    break;
                case BluetoothState.STATE_CONNECTED:
                    mPairDevice = PairDevice.EBracelet;
                    mBluetoothConnStat = BluetoothConnStat.EBluetoothConnected;
                    // The address from the broadcast enables the firmware update check.
                    mDeviceAddress = intent.getStringExtra("extra.wearable.ble.connect.status.device.address");

                    setConnState(mPairDevice, mBluetoothConnStat);
                    break;
                case BluetoothState.STATE_NEED_BIND:
                    doBind();
                    break;
                    default:
                        break;
                }
            } else if (action.equals("action.wearable.ble.device.information")) {
                LogUtil.d(TAG_VIEW_PAGER, "ACTION_BLE_DEVICE_INFORMATION");
                String manufactureName = intent
                        .getStringExtra("extra.wearable.ble.device.information.manufacture.name");
                String modelNumber = intent
                        .getStringExtra("extra.wearable.ble.device.information.model.number");
                String hardwarnRevision = intent
                        .getStringExtra("extra.wearable.ble.device.information.hardware.revision");
                String softwareRevision = intent
                        .getStringExtra("extra.wearable.ble.device.information.software.revision");
                // Device details go to the version manager, which the firmware update check
                // consults.
                DFUVersionManager.getInstance(FlipActivity.this).setDeviceInfo(
                        manufactureName, modelNumber, hardwarnRevision, softwareRevision);
            } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                LogUtil.d(TAG, "ACTION_DATE_CHANGED");
                // Same rollover test as MSG_Date_Check; today's start is stored afterwards even
                // when no reload happens.
                if (-1 != mTimeBeginOfToday) {
                    long current = Calendar.getInstance().getTimeInMillis();
                    if (current - mTimeBeginOfToday >= Time_Duration_Today) {
                        updateViewsForDateChanged();
                    }
                }
                saveTodayDateInfo();
            }else if (action.equals("action.wearable.ble.battery.level")) {
                updateBatteryView();
            } else if (action.equals("com.baidu.wearable.ACTION_PROFILE_CHANGE")) {
                // Save Calories
                int targetCalories = SportsIndexCalcUtil
                        .getCaloriesFromSteps(FlipActivity.this, (int) sTargetSteps);
                if (-1 != targetCalories) {
                    sTargetCalories = targetCalories;
                }
                // Save Distances
                float targetDistance = SportsIndexCalcUtil
                        .getDistanceFromSteps(FlipActivity.this, (int) sTargetSteps);
                if (targetDistance > 0) {
                    sTargetDistances = targetDistance;
                }

                SportsSummaryPage page = getCurrentPage();
                if (page != null) {
                    page.setTargetValue((int) sTargetSteps, sTargetCalories, sTargetDistances);
                }
            } else if (action.equals("com.baidu.wearable.ACTION_SLEEP_SETTING_COMPLETE")) {
                LogUtil.d(TAG, "ACTION_SLEEP_SETTING_STORE_COMPLETE called");
                // Delayed by Time_Clock_Update_Delay and replaced rather than stacked, so a burst
                // of setting changes triggers one refresh.
                mHandler.removeMessages(MSG_Upadte_Clock_Views);
                mHandler.sendEmptyMessageDelayed(MSG_Upadte_Clock_Views, Time_Clock_Update_Delay);
            } else if (action.equals("com.baidu.wearable.ACTION_PLAN_INIT_CHANGE")) {
                // Reloads the step target from preferences and derives the other targets as
                // loadPlan does; only the current page is told.
                PlanPreference planPreference = PlanPreference.getInstance(FlipActivity.this);
                if (planPreference != null) {
                    sTargetSteps = planPreference.getTargetStep();
                    int targetCalories = SportsIndexCalcUtil.getCaloriesFromSteps(
                            FlipActivity.this, (int) sTargetSteps);
                    if (-1 != targetCalories) {
                        sTargetCalories = targetCalories;
                    }
                    float targetDistance = SportsIndexCalcUtil.getDistanceFromSteps(
                            FlipActivity.this, (int) sTargetSteps);
                    if (targetDistance > 0) {
                         sTargetDistances = targetDistance;
                    }
                    SportsSummaryPage page = getCurrentPage();
                    if (page != null) {
                        page.setTargetValue((int) sTargetSteps, sTargetCalories, sTargetDistances);
                    }
                }
            } else if (action.equals("action.wearable.ble.battery.lowbattery")) {
                int batteryLevel = intent.getExtras().getInt(
                        "extra.wearable.ble.battery.lowbattery_level", -1);
                // A missing level (-1) shows no dialog.
                if (-1 != batteryLevel) {
                    showLowBatteryDialog(batteryLevel);
                }
            } else if (action.equals("com.baidu.wearable.NFC_CONNECT_INTENT")) {
                handleNfcConnect(intent.getStringExtra(
                        "com.baidu.wearable.NFC_CONNECT_EXTRA_ADDRESS"),
                        intent.getStringExtra("com.baidu.wearable.NFC_CONNECT_EXTRA_SN"));
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                LogUtil.d(TAG, "-------ACTION_STATE_CHANGED----");
                // The adapter's current state is read instead of the broadcast extra. Turning on
                // moves only a turned-off display to connecting and resumes a pending NFC connect;
                // turning off always shows turned off.
                int state = BluetoothAdapter.getDefaultAdapter().getState();
                if (state == BluetoothAdapter.STATE_ON) {
                    
                    if (mBluetoothConnStat == BluetoothConnStat.EBluetoothTurnOff) {
                        mBluetoothConnStat = BluetoothConnStat.EBluetoothConnecting;
                        setConnState(mPairDevice, mBluetoothConnStat);
                    }
                    if (isFromNfcConnect()) {
                        preNfcConnect();
                    }
                    
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    mBluetoothConnStat = BluetoothConnStat.EBluetoothTurnOff;
                    setConnState(mPairDevice, mBluetoothConnStat);
                }
            } else if (action.equals("com.baidu.wearable.ACTION_CHANGE_TO_PHONE")) {
                LogUtil.d(TAG, "----receive ---- ACTION_CHANGE_TO_PHONE_INTENT------");
                // Resets to phone mode and clears the stored bracelet and firmware information
                // before redrawing.
                mPairDevice = PairDevice.EPhone;
                mBluetoothConnStat = BluetoothConnStat.EBluetoothNULL;
                DFUVersionManager.getInstance(FlipActivity.this)
                .clearAll();
                BluetoothState.getInstance().clearAllDeviceInfo();
                setConnState(mPairDevice, mBluetoothConnStat);
            }
        }
    }
    
    
    
    /**
     * Method Description: 存储今日的起始时间
     */
    private void saveTodayDateInfo() {
        // Midnight today, by the default calendar, becomes the baseline for the 24-hour rollover
        // test.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 0, 0, 0);
        mTimeBeginOfToday = calendar.getTimeInMillis();
        LogUtil.d(TAG, "mTimeBeginOfToday is " + mTimeBeginOfToday);
    }

    private void updateViewsForDateChanged() {
        // Restarts the week load with this activity as the sleep listener. loadData fills the
        // sports totals synchronously, so the pages can be refreshed from sBundles straight after.
        // If a load is already running, loadData returns false and the pages are left alone.
        // Today's start is stored either way, which stops the rollover test from firing again.
        LogUtil.d(TAG, "updateViewsForDateChanged called");

        FlipActivityDataLoader aLoader = FlipActivityDataLoader.getInstance(getApplicationContext());
        if (null != aLoader) {
            if (aLoader.loadData(this)) {
                // Update views
                for (int i = DAYS; i >= 0; i--) {
                    if (sBundles[i] != null) {
                        SportsSummaryPage spsp = (SportsSummaryPage) mViewPager.findViewWithTag(i);
                        if (null != spsp) {
                            spsp.forceUpdatetViews(sBundles[i]);
                        }
                    }
                }
            }
        }
        saveTodayDateInfo();
    }

    private void connectNfcDevice(String address, String sn) {
        // Sends command code 4 with address and serial, and marks the pair as a bracelet, only
        // when an address is known and the adapter is on; otherwise nothing is sent.
        LogUtil.d(TAG, "connectNfcDevice");
        Intent intent = new Intent("action.wearable.ble.connect.command");
        intent.putExtra("extra.wearable.ble.connect.command", 4);
        if (address != null) {
            if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
                mPairDevice = PairDevice.EBracelet;
                intent.putExtra("extra.wearable.ble.connect.command.device.address",
                        address);
                intent.putExtra("extra.wearable.ble.connect.command.device.sn", sn);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }
    
    private void forceConnectDevice(String address) {
        // Sends command code 2 with the address only when one is given and the adapter is on; with
        // Bluetooth off or a null address, the call does nothing.
        LogUtil.e(TAG, "forceConnectDevice");
        Intent intent = new Intent("action.wearable.ble.connect.command");
        intent.putExtra("extra.wearable.ble.connect.command", 2);
        if (address != null) {
            if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {

                intent.putExtra("extra.wearable.ble.connect.command.device.address",
                        address);
                
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Method Description: 分享截图
     * @param linearLayout 子控件内容的linearLayout
     */
    private void shareScreenSnapshot(final LinearLayout linearLayout) {

        // A modal progress dialog covers the capture. The capture runs on a background thread and
        // yields a file path, or null on failure.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.str_snapshot_waitting));
        mProgressDialog.show();

        final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                ScreenSnapshotUtil screenSnapshotUtil = new ScreenSnapshotUtil(mContext);
                return screenSnapshotUtil.createBitmapWithNoSign(linearLayout);
            }

            @Override
            protected void onPostExecute(String result) {
                // The path is kept for the NFC callbacks and also sent as a PNG file URI in an
                // ACTION_SEND intent.
                if (result != null) {
                    mShareScreenSnapShotBitmapFilePath = result;
                    LogUtil.d(TAG, " shareScreenSnapshot(),  mShareScreenSnapShotBitmapFilePath = "
                            + mShareScreenSnapShotBitmapFilePath);
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(result)));
                    intent.setType("image/png");
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, R.string.str_share_failed, Toast.LENGTH_SHORT).show();
                }

                // Dismissing here fires the listener below, which then cancels an already finished
                // task to no effect. When onDestroy dismisses the dialog first, the running
                // capture is cancelled instead.
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
                super.onPostExecute(result);
            }

        }.execute();

        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
    }

    private void updateSportsViewAccordingSleepState() {
        // Works only on today's page. The SleepLayout is told whether the sleep manager is in
        // sleep state. Outside sleep state, the sleep-state hint is made INVISIBLE unless it
        // already is; in sleep state it is left as it is.
        SilentSleepManager ssm = SilentSleepManager.getInstance(getApplicationContext());
        if (ssm != null && mViewPager != null) {
            View v = mViewPager.findViewWithTag(DAYS);
            if (v != null && v instanceof SportsSummaryPage) {
                View sleepView = v.findViewById(R.id.relativelayout_sleep_all);
                if (sleepView != null && sleepView instanceof SleepLayout) {
                    ((SleepLayout) sleepView).updateAccordingSleepState(ssm.isInSleepState());
                }
                View sleepState = v.findViewById(R.id.text_sleep_state_click);
                // Hide the sleep state hint when not in sleep state
                if (sleepState != null && (!ssm.isInSleepState() || sleepState.getVisibility() == View.VISIBLE)
                        && !ssm.isInSleepState() && sleepState.getVisibility() != View.INVISIBLE) {
                    sleepState.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void checkAppUpgrade() {
        // Ensures a fixed app directory exists on external storage, then runs the upgrade check
        // with fixed parameters; cancelling a forced upgrade closes this screen.
        String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/M-Band";
        File directory = new File(cacheDirPath);
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        CheckUpgrade checkUpgrade = new CheckUpgrade(this);
        checkUpgrade.setExtSystem("extSys");
        checkUpgrade.setExtUser("extUser");
        checkUpgrade.checkUpgrade(0, "0", "M-Band", new ForceUpgradeCancelCallBack() {

            @Override
            public void OnForceUpgradeCancel() {
                finish();
            }
        });
    }

    /**
     * One day's page. The adapter uses the index constructor. The framework uses the no-argument
     * one when re-creating the fragment, which leaves mDaysIndex at -1, so onCreateView restores
     * from the saved bundle instead.
     */
    public static class SportsSummaryFragment extends Fragment {

        /**
         * Key under which onSaveInstanceState stores the day's whole bundle.
         */
        public static final String Key_Bundle = "bundle_key";

        public static final String Key_Index = "index";
        public static final String Key_Steps = "steps";
        public static final String Key_Calories = "calories";
        public static final String Key_Distance = "distance";
        public static final String Key_Sleep = "sleep";
        public static final String Key_ChartType = "chart_type";
        public static final String Key_Target_Steps = "target_steps";
        public static final String Key_Target_Calories = "target_calories";
        public static final String Key_Target_Distance = "target_distance";

        // An index resource for bundle data
        private int mDaysIndex = -1;

        public SportsSummaryFragment(int aDaysIndex) {
            mDaysIndex = aDaysIndex;
        }

        public SportsSummaryFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            LogUtil.d(TAG_VIEW_PAGER, "Fragment onCreate called");
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Before saving, the current targets are written into the shared bundle, so a restored
            // page shows them.
            if (sBundles != null && sBundles[mDaysIndex] != null) {
                LogUtil.d(TAG, "save instance with mDaysIndex " + mDaysIndex
                        + " sTargetSteps" + sTargetSteps);
                sBundles[mDaysIndex].putLong(Key_Target_Steps, sTargetSteps);
                sBundles[mDaysIndex].putInt(Key_Target_Calories, sTargetCalories);
                sBundles[mDaysIndex].putFloat(Key_Target_Distance, sTargetDistances);

                outState.putBundle(Key_Bundle, sBundles[mDaysIndex]);
            }
            super.onSaveInstanceState(outState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            LogUtil.d(TAG_VIEW_PAGER, "onCreateView() called" + " mDaysIndex " + mDaysIndex);
            // The layout root must be a SportsSummaryPage; otherwise the view is returned as
            // inflated, with no tag or callbacks.
            View view = inflater.inflate(R.layout.activity_wearable, null);
            if (view != null && view instanceof SportsSummaryPage) {
                if (-1 != mDaysIndex) {
                    if (null != sBundles && null != sBundles[mDaysIndex]) {
                        ((SportsSummaryPage) view).setBundle(sBundles[mDaysIndex]);
                    }
                } else { // Or when inflated from cache store
                    LogUtil.d(TAG_VIEW_PAGER, " fragment is inflated from cache store");
                    if (savedInstanceState != null) {
                        LogUtil.d(TAG_VIEW_PAGER, "savedInstanceState is not null");
                        /*
                         * If it is inflated from cache store, savedInstanceState
                         * is passed from last fragment state, so now just
                         * update targetvalue and bundle
                         */
                        Bundle bundle = savedInstanceState.getBundle(Key_Bundle);
                        if (bundle != null) {
                            LogUtil.d(TAG_VIEW_PAGER, "bundle is not null");
                            // A restored page takes its day from the saved Key_Index, defaulting
                            // to today, and the latest targets replace the saved ones.
                            mDaysIndex = bundle.getInt(Key_Index, DAYS);
                            bundle.putLong(Key_Target_Steps, sTargetSteps);
                            bundle.putInt(Key_Target_Calories, sTargetCalories);
                            bundle.putFloat(Key_Target_Distance, sTargetDistances);
                            ((SportsSummaryPage) view).setBundle(bundle);
                        }
                    }
                }
                // The day-index tag is how the activity finds page views. findViewWithTag compares
                // with equals, so this boxed Integer matches the int the activity passes.
                view.setTag(mDaysIndex);
                Activity act = getActivity();
                if (act != null && act instanceof FlipActivity) {
                    ((SportsSummaryPage) view).setPageCallback((FlipActivity) act);
                    ((SportsSummaryPage) view).setOnScrollChangedListener((FlipActivity) act);
                }
            }
            return view;
        }
    }

    /**
     * State-saving pager adapter with seven pages, one per day.
     */
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.d(TAG_VIEW_PAGER, "getItem called " + position);
            // Before each page is built, the shared day bundle gets the current chart type (as its
            // ordinal) and the targets, and then becomes the fragment's arguments.
            SportsSummaryFragment fragment = new SportsSummaryFragment(position);
            if (sBundles != null && sBundles[position] != null) {
                sBundles[position].putInt(SportsSummaryFragment.Key_ChartType,
                        mCurrentStatus.ordinal());
                sBundles[position].putLong(SportsSummaryFragment.Key_Target_Steps, sTargetSteps);
                sBundles[position].putInt(SportsSummaryFragment.Key_Target_Calories, sTargetCalories);
                sBundles[position].putFloat(SportsSummaryFragment.Key_Target_Distance, sTargetDistances);
                fragment.setArguments(sBundles[position]);
                LogUtil.d(
                        TAG_VIEW_PAGER,
                        "setArguments with DaysIndex "
                                + sBundles[position]
                                        .getInt(SportsSummaryFragment.Key_Index)
                                + " Calories "
                                + sBundles[position]
                                        .getInt(SportsSummaryFragment.Key_Steps));
            }
            return fragment;
        }

        @Override
        public int getCount() {
            LogUtil.d(TAG_VIEW_PAGER, "getCount called ");
            // Seven pages, indices 0 to DAYS.
            return 7;
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {

            LogUtil.d(TAG_VIEW_PAGER, "instantiateItem");
            return super.instantiateItem(arg0, arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            LogUtil.d(TAG_VIEW_PAGER, "isViewFromObject");
            return super.isViewFromObject(arg0, arg1);
        }
    }

    @Override
    public void onSyncStart() {
        LogUtil.e(TAG, "-----onSyncStart---");
        // A sync is shown only for a connected bracelet: the flag is set here and the view work is
        // posted to mHandler.
        if (mBluetoothConnStat == BluetoothConnStat.EBluetoothConnected) {
            mIsSyncingData = true;
            mHandler.sendEmptyMessage(MSG_SYNC_START);
        }
    }

    private void setSyncingUI() {
        // Hides the battery and update text and shows the unclickable syncing label; the icon and
        // its animation are left as they were.
        LogUtil.e(TAG, "-----setSyncingUI---");
        mImageBattery.setVisibility(View.GONE);
        mTextUpdate.setVisibility(View.GONE);
        mTextConnState.setClickable(false);
        mTextConnState.setText(getResources().getString(R.string.str_bluetooth_syncing));
        mTextConnState.setBackgroundResource(0);
        mTextConnState.setPadding(0, 15, 0, 15);
    }

    @Override
    public void onSyncEnd() {
        LogUtil.e(TAG, "-----onSyncEnd---");
        // The end is posted even when no start was shown; the handler clears the flag and redraws
        // the current state.
        mHandler.sendEmptyMessage(MSG_SYNC_END);
    }

    @Override
    public void OnScrollToTopOrBottom(int aCurrentIndex, boolean aBottom) {

        LogUtil.d(TAG, " OnScrollToTopOrBottom() , index = " + aCurrentIndex + ", bottom = " + aBottom);
        syncScrollStateToOthers(aCurrentIndex, aBottom);
    }

    public void syncScrollStateToOthers(int aCurIx, boolean aBottom) {
        // Snaps every other page to the top or bottom the user reached, so all days share one
        // scroll position. Only pager children are visited, which the offscreen limit of DAYS
        // makes all seven pages; the page whose tag equals aCurIx is skipped.
        int count = 0;
        if (null != mViewPager) {
            count = mViewPager.getChildCount();
        }
        LogUtil.d(TAG, " syncScrollStateToOthers(3) , childCount=  " + count);
        for (int i = 0; i < count; i++) {
            View v = mViewPager.getChildAt(i);
            // Children are in the order the pager added them; the tag holds the day index.
            if (Integer.valueOf(aCurIx).equals(v.getTag())) {
                continue;
            }
            if (null != v && v instanceof SportsSummaryPage) {
                SportsSummaryPage ssp = (SportsSummaryPage) v;
                ssp.snapToTopBottom(aBottom);
            }
        }
    }

    /**
     * Process-wide loader that fills sBundles: plan targets and sports totals synchronously, and
     * sleeps through an asynchronous SleepController callback. mIsDataLoading spans from loadData
     * to that callback; the callback sets mIsDataLoaded, and FlipActivity.onDestroy clears it.
     */
    public static class FlipActivityDataLoader implements SleepController.SleepListener {
        
        // 静态伴随
        private static FlipActivityDataLoader self;

        private boolean mIsDataLoaded = false;
        private boolean mIsDataLoading = false;
        private Context mContext;
        static { // 静态构造
            bundleCreate();
        }

        private FlipActivityDataLoader(Context aContext) {
            mContext = aContext;
        }

        /**
         * Creation is synchronised so there is one instance, which keeps the first caller's
         * context. close() drops the instance, so the next call creates one with that caller's
         * context.
         */
        public static FlipActivityDataLoader getInstance(Context aContext) {
            // 类控制实例个数
            synchronized (FlipActivityDataLoader.class) {
                if (null == self) {
                    self = new FlipActivityDataLoader(aContext);
                }
                return self;
            }
        }

        public static void close() {
            if (null != self) {
                self = null;
            }
        }

        public boolean isDataLoaded() {
            return mIsDataLoaded;
        }

        public void setDataLoaded(boolean aIsDataLoaded) {
            mIsDataLoaded = aIsDataLoaded;
        }

        public boolean loadData(SleepController.SleepListener aSleepClockSetListener) {
            // Starts a load only when none is running, and returns whether it did. The listener is
            // told through onReceive once the sleeps arrive. A call made during a load returns
            // false, and its listener is not recorded.
            boolean bRet = false;
            if (!mIsDataLoading) {
                bRet = true;
                mIsDataLoading = true;
                this.mSleepListener = aSleepClockSetListener;
                loadPlan();
                loadSportsData();
                SleepController.getMaxSleepSomeDays(mContext, DAYS, this);
            }
            return bRet;
        }


        private void loadPlan() {
            // Reads the step target and derives calories and distance from it. The previous static
            // value is kept when calories come back -1 or distance comes back zero or less.
            sTargetSteps = PlanPreference.getInstance(mContext).getTargetStep();
            int targetCalories = SportsIndexCalcUtil.getCaloriesFromSteps(mContext,
                    (int) sTargetSteps);
            if (-1 != targetCalories) {
                sTargetCalories = targetCalories;
            }
            float targetDistance = SportsIndexCalcUtil.getDistanceFromSteps(mContext, (int) sTargetSteps);
            if (targetDistance > 0) {
                 sTargetDistances = targetDistance;
            }
            LogUtil.d(TAG, "init target data: steps:" + sTargetSteps + ", calories:"
                    + sTargetCalories + ", distance:" + sTargetDistances);
        }

        private void loadSportsData() {
            LogUtil.d(TAG, "--------------loadData---------------");
            // Load total sports datas
            for (int i = 0; i <= DAYS; i++) {
                sBundles[i].clear();
                sBundles[i].putInt(SportsSummaryFragment.Key_Index, i);
            }

            SQLiteDatabase db = Database.getDb(mContext);
            // Start of the query range: eight days back, in seconds
            int timestamp = Integer.valueOf(String.valueOf((System.currentTimeMillis() - (DAYS + 2)
                    * 24 * 60 * 60 * 1000) / 1000));
            List<SportSummary> sportSummarys = SportDao.selectSportSummary(db, timestamp);
            LogUtil.d(TAG, "loadData get sportSummarys count:" + sportSummarys.size());
            LogUtil.d(TAG, "time:" + TimeUtil.getDate(System.currentTimeMillis()));
            LogUtil.d(TAG, "time:" + TimeUtil.getDate(System.currentTimeMillis() - 1 * 24 * 60 * 60 * 1000));
            LogUtil.d(TAG, "time:" + TimeUtil.getDate(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000));
            LogUtil.d(TAG, "time:" + TimeUtil.getDate(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000));
            LogUtil.d(TAG, "time:" + TimeUtil.getDate(System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000));
            LogUtil.d(TAG, "time:" + TimeUtil.getDate(System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000));
            LogUtil.d(TAG, "time:" + TimeUtil.getDate(System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000));
            for (SportSummary sportSummary : sportSummarys) {
                // today's bundle
                int index = DAYS;
                boolean isInDateRange = true;
                LogUtil.d(TAG, "date:" + sportSummary.getDate() + ", totalSteps:"
                        + sportSummary.getSteps() + ", totalCalories:"
                        + sportSummary.getCalories() + ", totalDistance:"
                        + sportSummary.getDistance());

                LogUtil.d(TAG, "current date:" + TimeUtil.getDate(System.currentTimeMillis()));
                // Each summary's date string is compared with the formatted date 0 to 6 days
                // before now, and a match picks page index 6 down to 0. When two summaries share a
                // date, the later one overwrites.
                if (sportSummary.getDate().equals(TimeUtil.getDate(System.currentTimeMillis()))) {
                    index = 6;
                } else if (sportSummary.getDate().equals(
                        TimeUtil.getDate(System.currentTimeMillis() - 1 * 24 * 60 * 60 * 1000))) {
                    index = 5;
                } else if (sportSummary.getDate().equals(
                        TimeUtil.getDate(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000))) {
                    index = 4;
                } else if (sportSummary.getDate().equals(
                        TimeUtil.getDate(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000))) {
                    index = 3;
                } else if (sportSummary.getDate().equals(
                        TimeUtil.getDate(System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000))) {
                    index = 2;
                } else if (sportSummary.getDate().equals(
                        TimeUtil.getDate(System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000))) {
                    index = 1;
                } else if (sportSummary.getDate().equals(
                        TimeUtil.getDate(System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000))) {
                    index = 0;
                } else {
                    // out of range
                    isInDateRange = false;
                }
                if (isInDateRange) {
                    sBundles[index].putInt(SportsSummaryFragment.Key_Steps,
                            sportSummary.getSteps());
                    sBundles[index].putFloat(SportsSummaryFragment.Key_Calories,
                            sportSummary.getCalories());
                    sBundles[index].putFloat(SportsSummaryFragment.Key_Distance,
                            sportSummary.getDistance());
                }
            }
        }

        public static void bundleCreate() {
            // Builds seven fresh bundles, each holding only its index.
            sBundles = new Bundle[7];
            for (int i = 0; i <= DAYS; i++) {
                sBundles[i] = new Bundle();
                sBundles[i].putInt(SportsSummaryFragment.Key_Index, i);
            }
        }

        private SleepController.SleepListener mSleepListener;

        @Override
        public void onReceive(List<Sleep> aSleeps) {
            // Stores the sleeps, ends the load and reports to the listener with null, since
            // FlipActivity.onReceive reads the sleeps back from sBundles.
            FlipActivity.storeSleeps(aSleeps);
            
            mIsDataLoading = false;
            mIsDataLoaded = true;

            if (null != mSleepListener) {
                mSleepListener.onReceive(null);
            }
            
        }
    }
}
