/*
 * Shows a history screen for steps, calories, heart rate or sleep, one day, week or month at a
 * time, with a ring widget for the selected period and a chart below it. User input changes only
 * mModel, mType or mPoint and then calls refresh; that input is the bottom swap buttons, the
 * day/week/month strip, or the sliding pager reporting an offset. refresh turns those three fields
 * into a day-first date string and loads that period's sleep, summary totals and bucketed detail
 * arrays into shared fields. It then posts mUpdateRun, which paints the selected circle through
 * updateCurrentCircle and one of the onClick_ model painters. The loaders fill the fields
 * synchronously on the UI thread, and the painters read them later from the Handler queue.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wearable.AppManager;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.HeartrateDao;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.heartrate.Heartrate;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.sleep.SleepController;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.ui.bean.SportData;
import com.baidu.wearable.util.MathUtil;
import com.oppo.sportdetector.view.HistorySleepTipStripView;
import com.oppo.sportdetector.view.HistoryTipStripView;
import com.oppo.sportdetector.widget.BitmapWidget;
import com.oppo.wearable.R;
import com.quavitra.util.SlidingHistory;
import com.quavitra.widget.CenterCircleWidget;
import com.quavitra.widget.HeartRateHistoryWidget;
import com.quavitra.widget.SleepDetailWidget;
import com.quavitra.widget.SleepHistoryCenterWidget;
import com.quavitra.widget.SleepHistoryDetailWidget;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives clicks from its own two bottom buttons, positions from either tip strip (the step strip
 * and the sleep strip share one onSelect) and offsets from the sliding pager.
 */
public class ACT_History extends Activity
        implements View.OnClickListener, HistoryTipStripView.OnSelectListener, SlidingHistory.OnChangeListener, HistorySleepTipStripView.OnSelectListener {
    /**
     * Intent extra that launch writes and onCreate reads twice: once into modelType for the
     * styling done in setupViews, and once into mModel for what is drawn.
     */
    public static final String KEY_MODEL = "key_model";
    /**
     * In this class the model ids are only compared with each other and with the extra, so their
     * numeric values matter only to callers of launch.
     */
    public static final int MODEL_STEP = 3;
    public static final int MODEL_CALORIE = 4;
    public static final int MODEL_HEART_RATE = 5;
    public static final int MODEL_SLEEP = 6;
    private TextView mTipDayTV;
    private TextView mTipWeekTV;
    private TextView mTipMonthTV;
    private static final String TAG = ACT_History.class.getSimpleName();
    /**
     * The TYPE_ values double as tip-strip positions, because onSelect compares the strip's
     * position directly with them.
     */
    private static final int TYPE_DAY = 0;
    private static final int TYPE_WEEK = 1;
    private static final int TYPE_MONTH = 2;
    /**
     * Selects which circle mUpdateRun paints: the current one, the next older one (BEFORE, offset
     * mPoint + 1) or the next newer one (LAST, offset mPoint - 1). The date loaders shift their
     * windows by one period in the same direction.
     */
    private static final int UPDATE_CUR = 0;
    private static final int UPDATE_BEFORE = 1;
    private static final int UPDATE_LAST = 2;
    /**
     * Slot counts for the chart arrays: 7 days per week, 31 days per month, and 25 hourly slots
     * per day, one more than the 24 hours a day window can fill.
     */
    private static final int WEEK_CHART_COUNT = 7;
    private static final int MONTH_CHART_COUNT = 31;
    private static final int DAY_CHART_COUNT = 25;
    private int mType = TYPE_DAY;
    /**
     * mModel is what the ring and chart show, and the other two are the models offered on the
     * bottom buttons. A click swaps one of them with mModel, so the three keep distinct values.
     */
    private int mModel = MODEL_STEP;
    private int mLeftModel = MODEL_CALORIE;
    private int mRightModel = MODEL_HEART_RATE;
    private int mUpdatePosition = UPDATE_CUR;
    /**
     * Offset of the selected circle from the newest period, as reported by SlidingHistory; 0 is
     * the current day, week or month. getPoint scales it to days (1, 7 or 30 per step), and the
     * circle for it is child count - 1 - mPoint.
     */
    private int mPoint;
    private LinearLayout mCircleLL;
    private SlidingHistory mSlidingHistory;
    private ImageView mLeftBottomIV;
    private ImageView mRightBottomIV;
    private HistoryTipStripView mHistoryStripView;
    private HistorySleepTipStripView mHistorySleepTipStripView;
    private ImageView mHistoryTipStripBg;
    private ImageView mHistorySleepTipStripBg;
    private TextView mTitleTV;
    private BitmapWidget mBitmapWidget;
    private SleepDetailWidget mSleepDetailWidget;
    private LinearLayout mMainBg;
    private LinearLayout mTitleBg;
    private TextView mDistanceTV;
    private TextView mActiveHourTV;
    private TextView mActiveMinTV;
    private SleepHistoryCenterWidget mSleepHistoryCenterWidget;
    private HeartRateHistoryWidget mHeartRateHistoryWidget;
    private LinearLayout mLeftLL;
    private LinearLayout mRightLL;
    private SleepHistoryDetailWidget mSleepHistoryDetailWidget;
    /**
     * Per-slot chart sums, replaced by a fresh SportData on every load of their span. At draw time
     * only the array that matches mType holds the current period.
     */
    private SportData mDayDetailSportData = new SportData(DAY_CHART_COUNT); //计步 天手表数据
    private SportData mWeekDetailSportData = new SportData(WEEK_CHART_COUNT); //计步 周手表数据
    private SportData mMonthDetailSportData = new SportData(MONTH_CHART_COUNT); //计步 月手表数据
    /**
     * Reallocated by each detail loader to 25 hourly, 7 daily or 31 daily heart-rate means,
     * whichever loader ran last; onClick_HeartRate charts it as it is.
     */
    private double[] mDayHeartrate = new double[DAY_CHART_COUNT]; //心率 天手表数据
    /**
     * Totals for the whole loaded window. Steps, distance and calories come from loadSportDate_'s
     * summaries, while active time is summed in seconds from detail records by the detail loaders.
     */
    private int mSportDataSteps = 0;
    private float mSportDataDistances = 0;
    private int mSportDataCalories = 0;
    private long mSportDataActiveTime = 0;
    /**
     * Integer mean of every heart-rate sample in the window, or 0 when there are none.
     */
    private int mHeartrate = 0;
    /**
     * These defaults hold only until onResume reads the plan targets. They are floats so the
     * painters' ratios divide as floating point: 7500 steps over 10000 gives 0.75 rather than 0.
     */
    private float sTargetSteps = 10000f;
    private float sTargetCalories = 100; //热量目标
    private float sTargetDistances = 6; //公里数量目标
    /**
     * Sleep totals of the single night received by a sleep listener, zeroed for any other reply.
     * getTime and getTimeTotal treat them as seconds.
     */
    private long mCurrentTotalTime = 0;
    private long mCurrentDeepSleep = 0;
    private long mCurrentLightSleep = 0;
    private Handler mHandler;
    /**
     * mSleep is that single night or null; mCurSleep is the whole last reply, which the week and
     * month sleep views use.
     */
    private Sleep mSleep;
    private List<Sleep> mCurSleep;
    private PlanPreference mPlanManager;
    /**
     * Fixed from the launch extra and used only for colours and for the choice of tip strip, while
     * mModel can change later through the bottom buttons.
     */
    private int modelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__history);
        AppManager.getAppManager().addActivity(this);
        // Must be read before setupViews, which picks the sleep or step styling from it.
        modelType = getIntent().getIntExtra(KEY_MODEL, MODEL_STEP);
        setupViews();
        // Created on the main thread, so everything posted to it, including mUpdateRun, runs on
        // the UI thread in posting order.
        mHandler = new Handler();
        mPlanManager = PlanPreference.getInstance(this);
        mModel = getIntent().getIntExtra(KEY_MODEL, MODEL_SLEEP);
        // Needs the two bottom buttons that setupViews has just looked up.
        initBottomModel();
        // Each circle is inserted at the front, so the last child stands for the newest period.
        // mUpdateRun and updateCurrentCircle find the selected one at count - 1 - mPoint; with
        // three children, mPoint 0 is child 2.
        mCircleLL.addView(new CenterCircleWidget(this), 0);
        mCircleLL.addView(new CenterCircleWidget(this), 0);
        mCircleLL.addView(new CenterCircleWidget(this), 0);
        // Scrolls on a later pass of the message loop, 10 ms on, rather than now while onCreate is
        // still running.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlidingHistory.scrollToEnd();
            }
        }, 10);
        // refresh also goes through the handler so it runs after onCreate returns. (init's
        // 30-day preload is not started: arriving after refresh's own answer it reset the day's
        // sleep figures to 0.)
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Fetches sleep records from a background thread, from 30 days before today's midnight up to
     * today's 23:59:59 in epoch seconds. The reply goes to mPreloadListener, which stores the
     * sleep fields without posting a redraw.
     */
    private void init() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String date = getTodayDate();
                long startTime = (getTimestamp(date + " 00:00:00") / 1000) - 30 * 24 * 3600;
                long endTime = getTimestamp(date + " 23:59:59") / 1000;
                SleepController.getSleeps(ACT_History.this, startTime, endTime, mPreloadListener);
                return null;
            }
        }.execute();
    }

    /**
     * Builds the same unpadded day-month-year string as getDate; for example, day 5 of month 3
     * gives "5-3-" followed by the year. getTimestamp parses it with its dd-MM-yyyy pattern, since
     * SimpleDateFormat accepts single digits when parsing, and the month is shifted by 1 because
     * Calendar months start at 0.
     */
    private String getTodayDate() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return day + "-" + month + "-" + year;
    }

    /**
     * Puts on the two bottom buttons the two step, calorie or heart-rate models that mModel is
     * not. For sleep or any other model both buttons are hidden, and mLeftModel and mRightModel
     * keep their field defaults.
     */
    private void initBottomModel() {
        switch (mModel) {
            case MODEL_CALORIE:
                mLeftBottomIV.setImageResource(R.drawable.history_step_selector);
                mRightBottomIV.setImageResource(R.drawable.history_heart_rate_selector);
                mLeftModel = MODEL_STEP;
                mRightModel = MODEL_HEART_RATE;
                break;
            case MODEL_STEP:
                mLeftBottomIV.setImageResource(R.drawable.history_calorie_selector);
                mRightBottomIV.setImageResource(R.drawable.history_heart_rate_selector);
                mLeftModel = MODEL_CALORIE;
                mRightModel = MODEL_HEART_RATE;
                break;
            case MODEL_HEART_RATE:
                mLeftBottomIV.setImageResource(R.drawable.history_step_selector);
                mRightBottomIV.setImageResource(R.drawable.history_calorie_selector);
                mLeftModel = MODEL_STEP;
                mRightModel = MODEL_CALORIE;
                break;
            default:
                mLeftBottomIV.setVisibility(View.GONE);
                mRightBottomIV.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Targets are reloaded on every resume, but nothing is redrawn here; new targets reach the
        // ring at the next refresh or posted mUpdateRun.
        initTarget();
    }

    private void initTarget() {
        sTargetCalories = mPlanManager.getTargetCalorie();
        sTargetSteps = mPlanManager.getTargetStep();
        sTargetDistances = mPlanManager.getTargetDistance();
    }

    /**
     * Looks up the views and wires the listeners. The step strip always reports to this activity,
     * the sleep strip only when modelType is MODEL_SLEEP. In that case the sleep strip replaces
     * the step strip and the screen switches to the gray background with a violet day label.
     */
    private void setupViews() {
        mCircleLL = (LinearLayout) findViewById(R.id.ll_center_circle);
        mSlidingHistory = (SlidingHistory) findViewById(R.id.sliding_history);
        mSlidingHistory.setLisener(this);
        mLeftBottomIV = (ImageView) findViewById(R.id.history_left_bottom);
        mRightBottomIV = (ImageView) findViewById(R.id.history_right_bottom);
        mLeftBottomIV.setOnClickListener(this);
        mRightBottomIV.setOnClickListener(this);
        mHistoryTipStripBg = (ImageView) findViewById(R.id.history_tip_strip_bg_iv);
        mHistorySleepTipStripBg = (ImageView) findViewById(R.id.history_sleep_tip_strp_bg_iv);
        mHistorySleepTipStripView = (HistorySleepTipStripView) findViewById(R.id.history_sleep_tip_strip_view);
        mHistoryStripView = (HistoryTipStripView) findViewById(R.id.history_tip_strip_view);
        mTipMonthTV = (TextView) findViewById(R.id.tip_strip_year_tv);
        mTitleTV = (TextView) findViewById(R.id.act_title_name_tv);
        mBitmapWidget = (BitmapWidget) findViewById(R.id.bitmap_widget);
        mSleepDetailWidget = (SleepDetailWidget) findViewById(R.id.sleep_detail);
        mHistoryStripView.setOnSelectListener(this);
        mTipDayTV = (TextView) findViewById(R.id.tip_strip_day_tv);
        mTipDayTV.setTextColor(getResources().getColor(R.color.green));
        mTipWeekTV = (TextView) findViewById(R.id.tip_strip_week_tv);
        mMainBg = (LinearLayout) findViewById(R.id.main_bg);
        mTitleBg = (LinearLayout) findViewById(R.id.title_bg);
        mDistanceTV = (TextView) findViewById(R.id.history_distance_tv);
        mActiveHourTV = (TextView) findViewById(R.id.history_active_time_h_tv);
        mActiveMinTV = (TextView) findViewById(R.id.history_active_time_m_tv);
        mSleepHistoryCenterWidget = (SleepHistoryCenterWidget) findViewById(R.id.sleep_history_center_view);
        mHeartRateHistoryWidget = (HeartRateHistoryWidget) findViewById(R.id.heart_rate_history_widget);
        mLeftLL = (LinearLayout) findViewById(R.id.ll_left);
        mRightLL = (LinearLayout) findViewById(R.id.ll_right);
        mSleepHistoryDetailWidget = (SleepHistoryDetailWidget) findViewById(R.id.sleephistorydetailwidget);
        if (modelType == MODEL_SLEEP) {
            mHistoryStripView.setVisibility(View.GONE);
            mHistorySleepTipStripView.setVisibility(View.VISIBLE);
            mHistorySleepTipStripView.setOnSelectListener(this);
            mHistoryTipStripBg.setVisibility(View.GONE);
            mHistorySleepTipStripBg.setVisibility(View.VISIBLE);
            mMainBg.setBackgroundColor(getResources().getColor(R.color.activity_bg_gray));
            mTitleBg.setBackgroundResource(R.drawable.act_title_gray_bg);
            mTipDayTV.setTextColor(getResources().getColor(R.color.violet));
            mTipWeekTV.setTextColor(getResources().getColor(R.color.main_btn_sleep_normal));
            mTipMonthTV.setTextColor(getResources().getColor(R.color.main_btn_sleep_normal));
        }
    }

    public void onClick_Back(View v) {
        finish();
    }

    /**
     * Only scrolls the pager back to the newest circle and reloads nothing itself; refresh runs
     * only if onChange is then called with a new point.
     */
    public void onClick_ReturnToday(View v) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlidingHistory.scrollToEnd();
            }
        }, 10);
    }

    /**
     * Inserting at the front adds an older period and keeps the newest circle as the last child.
     */
    private void addItem(CenterCircleWidget c) {
        mCircleLL.addView(c, 0);
    }

    /**
     * Starts this screen with the given MODEL_ value in the KEY_MODEL extra.
     */
    public static void launch(Activity context, int model) {
        Intent i = new Intent(context, ACT_History.class);
        i.putExtra(KEY_MODEL, model);
        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_left_bottom:
                onClick_LeftBottom();
                break;
            case R.id.history_right_bottom:
                onClick_RightBottom();
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the displayed model with the right button's model and gives the button the icon of the
     * model just left. For example, showing steps with heart rate on the right, a click shows
     * heart rate and the button then shows the step icon. The switch reads tmp, the model from
     * before the swap.
     */
    private void onClick_RightBottom() {
        int tmp = mModel;
        mModel = mRightModel;
        mRightModel = tmp;
        switch (tmp) {
            case MODEL_STEP:
                mRightBottomIV.setImageResource(R.drawable.history_step_selector);
                break;
            case MODEL_CALORIE:
                mRightBottomIV.setImageResource(R.drawable.history_calorie_selector);
                break;
            case MODEL_HEART_RATE:
                mRightBottomIV.setImageResource(R.drawable.history_heart_rate_selector);
                break;
            default:
                // A model with no icon here, such as sleep, hides the button instead.
                mRightBottomIV.setVisibility(View.GONE);
                break;
        }
        // Reloads the same period and posts the redraw, so the new mModel is painted.
        refresh();
    }

    /**
     * Mirror of onClick_RightBottom for the left button and mLeftModel.
     */
    private void onClick_LeftBottom() {
        int tmp = mModel;
        mModel = mLeftModel;
        mLeftModel = tmp;
        switch (tmp) {
            case MODEL_STEP:
                mLeftBottomIV.setImageResource(R.drawable.history_step_selector);
                break;
            case MODEL_CALORIE:
                mLeftBottomIV.setImageResource(R.drawable.history_calorie_selector);
                break;
            case MODEL_HEART_RATE:
                mLeftBottomIV.setImageResource(R.drawable.history_heart_rate_selector);
                break;
            default:
                mLeftBottomIV.setVisibility(View.GONE);
                break;
        }
        refresh();
    }

    /**
     * position is a strip index matched against the TYPE_ constants, and selecting the span
     * already shown does nothing. mPoint is kept, so being three days back and picking week shows
     * three weeks back, since getPoint scales the same offset by 7.
     */
    @Override
    public void onSelect(int position) {
        if (mType != position) {
            switch (position) {
                case TYPE_DAY:
                    selectedDay();
                    break;
                case TYPE_WEEK:
                    selectedWeek();
                    break;
                case TYPE_MONTH:
                    selectedMonth();
                    break;
            }
            refresh();
        }
    }

    /**
     * Highlights the day label in the sleep or step colours chosen by modelType and records the
     * span; onSelect then calls refresh.
     */
    private void selectedDay() {
        if (modelType == MODEL_SLEEP) {
            mTipDayTV.setTextColor(getResources().getColor(R.color.violet));
            mTipWeekTV.setTextColor(getResources().getColor(R.color.main_btn_sleep_normal));
            mTipMonthTV.setTextColor(getResources().getColor(R.color.main_btn_sleep_normal));
        } else {
            mTipDayTV.setTextColor(getResources().getColor(R.color.green));
            mTipWeekTV.setTextColor(getResources().getColor(R.color.black));
            mTipMonthTV.setTextColor(getResources().getColor(R.color.black));
        }
        mType = TYPE_DAY;
    }

    /**
     * Same as selectedDay for the week label and TYPE_WEEK.
     */
    private void selectedWeek() {
        if (modelType == MODEL_SLEEP) {
            mTipDayTV.setTextColor(getResources().getColor(R.color.main_btn_sleep_normal));
            mTipWeekTV.setTextColor(getResources().getColor(R.color.violet));
            mTipMonthTV.setTextColor(getResources().getColor(R.color.main_btn_sleep_normal));
        } else {
            mTipDayTV.setTextColor(getResources().getColor(R.color.black));
            mTipWeekTV.setTextColor(getResources().getColor(R.color.green));
            mTipMonthTV.setTextColor(getResources().getColor(R.color.black));
        }
        mType = TYPE_WEEK;
    }

    /**
     * Same as selectedDay for the month label and TYPE_MONTH.
     */
    private void selectedMonth() {
        if (modelType == MODEL_SLEEP) {
            mTipDayTV.setTextColor(getResources().getColor(R.color.main_btn_sleep_normal));
            mTipWeekTV.setTextColor(getResources().getColor(R.color.main_btn_sleep_normal));
            mTipMonthTV.setTextColor(getResources().getColor(R.color.violet));
        } else {
            mTipDayTV.setTextColor(getResources().getColor(R.color.black));
            mTipWeekTV.setTextColor(getResources().getColor(R.color.black));
            mTipMonthTV.setTextColor(getResources().getColor(R.color.green));
        }
        mType = TYPE_MONTH;
    }

    @Override
    public void onChange(int point) {
        // Ignores negative points and only reloads when the point differs from the stored one, so
        // repeated reports of the same position cause no extra loads.
        if (point >= 0 && mPoint != point) {
            mPoint = point;
            refresh();
        }
    }

    /**
     * Resetting to UPDATE_CUR makes the posted mUpdateRun redraw the current circle through
     * updateCurrentCircle.
     */
    private void refresh() {
        // The title is set from mType and mPoint before any loading starts.
        updateTitle();
        mUpdatePosition = UPDATE_CUR;
        updateDate(getDate());

    }

    /**
     * Reloads with mUpdatePosition as updateLastRun set it, so the loader shifts the window one
     * period forward and mUpdateRun paints the newer neighbour.
     */
    private void updateLastCircle() {
        updateDate(getDate());
    }

    /**
     * Same as updateLastCircle with the window shifted one period back for the older neighbour.
     */
    private void updateBeforeCircle() {
        updateDate(getDate());
    }


    /**
     * Returns, in epoch seconds, a window from one hour before local midnight of the day dayIndex
     * days ago to the next midnight. Formatting to yyyy-MM-dd and parsing back cuts the time down
     * to midnight, so the window is 25 hours long.
     */
    private Pair<Long, Long> getStartTime(int dayIndex) {
        long time = System.currentTimeMillis() - dayIndex * 24 * 3600 * 1000L;
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = formatter.format(date); //当前日期
        ParsePosition pos = new ParsePosition(0);
        Date newDate = formatter.parse(currentDate, pos);
        long startTime = (newDate.getTime() - 1 * 60 * 60 * 1000) / 1000;
        long endTime = (newDate.getTime() + 24 * 60 * 60 * 1000) / 1000;
        return new Pair<>(startTime, endTime);
    }


    /**
     * Fills the 25 hourly step, distance and calorie slots and the hourly heart-rate means for a
     * day window that starts at midnight, then posts a redraw. mDayDetailSportData and
     * mDayHeartrate are replaced and mSportDataActiveTime is reset before summing, so nothing
     * carries over from the previous period.
     */
    private void loadDayDetailData(long startTime, long endTime) {
        mDayDetailSportData = new SportData(DAY_CHART_COUNT);
        mSportDataActiveTime = 0;
        SQLiteDatabase db = Database.getDb(this);
        List<SportDetail> sportDetails = SportDao.selectSportDetail(db, startTime, endTime);
        for (SportDetail sportDetail : sportDetails) {
            // Counts quarter-hours since startTime, and index / 4 is the hour. A record at 13:40
            // gives 49200 / 900 = 54, and 54 / 4 = 13.
            int index = (int) (((sportDetail.getTimestampS() - startTime) / 60 / 15));
            int steps = sportDetail.getSteps();
            float cals = sportDetail.getCalories();
            // Distance is divided by 1000 before conversion, and calories are cut to an int per
            // record, so fractions are dropped record by record rather than from the total.
            float km = sportDetail.getDistance() / 1000;
            mSportDataActiveTime += sportDetail.getDurationS();
            mDayDetailSportData.steps[index / 4] += steps;
            mDayDetailSportData.distances[index / 4] += MathUtil.convert(km);
            mDayDetailSportData.calories[index / 4] += (int) cals;
            Log.i(TAG, "loadMonthDetailData(), index / 4 = " + index / 4 + ", steps = " + mDayDetailSportData.steps[index / 4] + ", cals = " + mDayDetailSportData.calories[index / 4] + ", miles = " + mDayDetailSportData.distances[index / 4]);
        }
        Log.i(TAG, "mSportDataActiveTime = " + mSportDataActiveTime);
        mDayHeartrate = new double[DAY_CHART_COUNT];
        List<Heartrate> heartrateList = HeartrateDao.selectHeartrateDetail(db, startTime, endTime);
        // One sample counter per hourly slot, n0 to n24, matching the 25 slots of mDayHeartrate.
        int n0 = 0, n1 = 0, n2 = 0, n3 = 0, n4 = 0, n5 = 0, n6 = 0, n7 = 0, n8 = 0, n9 = 0, n10 = 0, n11 = 0,
                n12 = 0, n13 = 0, n14 = 0, n15 = 0, n16 = 0, n17 = 0, n18 = 0, n19 = 0, n20 = 0, n21 = 0, n22 = 0,
                n23 = 0, n24 = 0;
        for (Heartrate heartrate : heartrateList) {
            // Counts whole hours since startTime (00:00), like the step buckets. The if-chain only
            // counts samples per bucket.
            int index = (int) ((heartrate.getTimeStamp() - startTime) / 3600);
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
            // Sums the readings of the slot; the divisions below turn each sum into the slot's
            // mean.
            mDayHeartrate[index] += heartrateNumber;
        }
        // Each slot becomes sum / count in double arithmetic; readings of 70 and 80 in hour 9 give
        // 150 / 2 = 75. A slot with no samples is 0.0 / 0, which is NaN, and refreshDetailDate's
        // int cast turns NaN into 0.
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
        // Runs on the UI thread, so the posted redraw waits until the calling date loader has also
        // finished.
        updateDate();
    }

    /**
     * Week form of loadDayDetailData: one slot per calendar day over the seven-day window from
     * loadWeekDate, for steps, distance, calories and the daily heart-rate mean.
     */
    private void loadWeekDetailData(long startTime, long endTime) {
        mWeekDetailSportData = new SportData(WEEK_CHART_COUNT);
        mSportDataActiveTime = 0;
        SQLiteDatabase db = Database.getDb(this);
        List<SportDetail> sportDetails = SportDao.selectSportDetail(db, startTime, endTime);
        for (SportDetail sportDetail : sportDetails) {
            // Counts whole hours since startTime, and index / 24 is whole days. The week window
            // from loadWeekDate spans seven calendar days (six before the date plus the date
            // itself), so the date lands in slot 6.
            int index = (int) (((sportDetail.getTimestampS() - startTime) / 60 / 15 / 4));
            int steps = sportDetail.getSteps();
            float cals = sportDetail.getCalories();
            float km = sportDetail.getDistance() / 1000;
            mSportDataActiveTime += sportDetail.getDurationS();
            // The % 7 keeps the slot in range; within the seven-day window, index / 24 already
            // runs from 0 to 6.
            mWeekDetailSportData.steps[(index / 24) % 7] += steps;
            mWeekDetailSportData.distances[(index / 24) % 7] += MathUtil.convert(km);
            mWeekDetailSportData.calories[(index / 24) % 7] += (int) cals;
            Log.i(TAG, "loadWeekDetail(), index / 4 = " + index / 24 + ", steps = " + mWeekDetailSportData.steps[(index / 24) % 7] +
                    ", cals = " + mWeekDetailSportData.calories[(index / 24) % 7] + ", miles = " + mWeekDetailSportData.distances[(index / 24) % 7]);
        }
        Log.i(TAG, "mSportDataActiveTime = " + mSportDataActiveTime);
        // Resized to seven daily slots, so a heart-rate chart in week mode shows daily means.
        mDayHeartrate = new double[WEEK_CHART_COUNT];
        List<Heartrate> heartrateList = HeartrateDao.selectHeartrateDetail(db, startTime, endTime);
        int n0 = 0, n1 = 0, n2 = 0, n3 = 0, n4 = 0, n5 = 0, n6 = 0;
        for (Heartrate heartrate : heartrateList) {
            // Counts whole days since startTime, bucketed the same way as the step slots.
            int index = (int) ((heartrate.getTimeStamp() - startTime) / 60 / 60 / 24);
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
            }
            mDayHeartrate[index] += heartrateNumber;
        }
        // Gives the mean per day as in the hourly form; a day without samples becomes NaN and is
        // drawn as 0.
        mDayHeartrate[0] = mDayHeartrate[0] / n0;
        mDayHeartrate[1] = mDayHeartrate[1] / n1;
        mDayHeartrate[2] = mDayHeartrate[2] / n2;
        mDayHeartrate[3] = mDayHeartrate[3] / n3;
        mDayHeartrate[4] = mDayHeartrate[4] / n4;
        mDayHeartrate[5] = mDayHeartrate[5] / n5;
        mDayHeartrate[6] = mDayHeartrate[6] / n6;
        updateDate();
    }

    /**
     * Month form: the 31-day window from loadMonthDate gives day slots 0 to 30, oldest first, for
     * steps, distance, calories and the daily heart-rate mean.
     */
    private void loadMonthDetailData(long startTime, long endTime) {
        mMonthDetailSportData = new SportData(MONTH_CHART_COUNT);
        mSportDataActiveTime = 0;
        SQLiteDatabase db = Database.getDb(this);
        List<SportDetail> sportDetails = SportDao.selectSportDetail(db, startTime, endTime);
        for (SportDetail sportDetail : sportDetails) {
            // Counts whole hours since startTime (900 s × 4 = 3600 s), and index / 24 is the day
            // slot; a record 45 hours in lands in slot 1.
            int index = (int) (((sportDetail.getTimestampS() - startTime) / 60 / 15 / 4));
            int steps = sportDetail.getSteps();
            float cals = sportDetail.getCalories();
            float km = sportDetail.getDistance() / 1000;
            mSportDataActiveTime += sportDetail.getDurationS();
            mMonthDetailSportData.steps[index / 24] += steps;
            mMonthDetailSportData.distances[index / 24] += MathUtil.convert(km);
            mMonthDetailSportData.calories[index / 24] += (int) cals;
            Log.i(TAG, "loadMonthDetailData(), index / 4 = " + index / 24 + ", steps = " + mMonthDetailSportData.steps[index / 24] +
                    ", cals = " + mMonthDetailSportData.calories[index / 24] + ", miles = " + mMonthDetailSportData.distances[index / 24]);
        }
        Log.i(TAG, "mSportDataActiveTime = " + mSportDataActiveTime);
        mDayHeartrate = new double[MONTH_CHART_COUNT];
        List<Heartrate> heartrateList = HeartrateDao.selectHeartrateDetail(db, startTime, endTime);
        int n0 = 0, n1 = 0, n2 = 0, n3 = 0, n4 = 0, n5 = 0, n6 = 0, n7 = 0, n8 = 0, n9 = 0, n10 = 0, n11 = 0,
                n12 = 0, n13 = 0, n14 = 0, n15 = 0, n16 = 0, n17 = 0, n18 = 0, n19 = 0, n20 = 0, n21 = 0, n22 = 0,
                n23 = 0, n24 = 0, n25 = 0, n26 = 0, n27 = 0, n28 = 0, n29 = 0, n30 = 0;
        for (Heartrate heartrate : heartrateList) {
            // Counts whole days since startTime, with n0 to n30 tallying the samples per slot.
            int index = (int) ((heartrate.getTimeStamp() - startTime) / 60 / 60 / 24);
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
            } else if (index < 26) {
                n25++;
            } else if (index < 27) {
                n26++;
            } else if (index < 28) {
                n27++;
            } else if (index < 29) {
                n28++;
            } else if (index < 30) {
                n29++;
            } else if (index < 31) {
                n30++;
            }
            mDayHeartrate[index] += heartrateNumber;
        }
        // Turns each day's sum into its mean, as the other two loaders do.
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
        mDayHeartrate[25] = mDayHeartrate[25] / n25;
        mDayHeartrate[26] = mDayHeartrate[26] / n26;
        mDayHeartrate[27] = mDayHeartrate[27] / n27;
        mDayHeartrate[28] = mDayHeartrate[28] / n28;
        mDayHeartrate[29] = mDayHeartrate[29] / n29;
        mDayHeartrate[30] = mDayHeartrate[30] / n30;
        updateDate();
    }

    /**
     * Parses year-first strings, such as a Sleep record's date with a time added, and returns
     * epoch milliseconds or -1 on a parse error. getTimestamp is the day-first counterpart used
     * for this class's own strings.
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

    /**
     * Sums the summary rows of the window into the step, distance and calorie totals, averages
     * every heart-rate sample, then posts a redraw. Distance is divided by 1000 per row, and a
     * null summary list leaves the three totals at 0.
     */
    private void loadSportDate_(long startTime, long endTime) {
        mSportDataSteps = 0;
        mSportDataDistances = 0;
        mSportDataCalories = 0;
        SQLiteDatabase db = Database.getDb(this);
        List<SportSummary> sportSummarys = SportDao.querySportSummary(db, startTime, endTime);
        if (sportSummarys != null) {
            for (SportSummary sportSummary : sportSummarys) {
                mSportDataSteps += sportSummary.getSteps();
                mSportDataDistances += sportSummary.getDistance() / 1000;
                mSportDataCalories += (int) sportSummary.getCalories();
                Log.i(TAG, "date:" + sportSummary.getDate() + ", totalSteps:" + mSportDataSteps + ", totalCalories:" + mSportDataCalories + ", totalDistance:" + mSportDataDistances);
            }
        }

        mHeartrate = 0;
        // Used without a null check, so the DAO has to return a list here. An empty list leaves
        // mHeartrate at 0, and otherwise the integer mean applies: 70, 75 and 78 give 223 / 3 =
        // 74.
        List<Heartrate> heartrateList = HeartrateDao.selectHeartrateDetail(db, startTime, endTime);
        if (heartrateList.size() != 0) {
            for (Heartrate heartrate : heartrateList) {
                mHeartrate += heartrate.getHeartrateNumber();
            }
            mHeartrate /= heartrateList.size();
        }
        updateDate();
    }

    /**
     * Called by mListener once a single night has arrived, so the sleep ring is painted with it.
     */
    private void updateSleepData() {
        updateDate();
    }

    /**
     * Each call queues mUpdateRun again. One refresh queues it twice (summary and detail loaders),
     * plus once more when mListener gets one night, and every run repaints from the current
     * fields.
     */
    private void updateDate() {
        mHandler.post(mUpdateRun);
    }

    /**
     * Paints the circle that mPoint selects, or one of its neighbours, from the shared total
     * fields. UPDATE_CUR hands off to updateCurrentCircle, which also sets the chart. The BEFORE
     * and LAST branches below only repaint a neighbour's ring, value and labels for step, calorie
     * or heart rate, and do nothing for sleep.
     */
    private Runnable mUpdateRun = new Runnable() {
        @Override
        public void run() {
            int count = mCircleLL.getChildCount();
            Log.i(TAG, "refresh ui run, count = " + count + ", mPoint = " + mPoint);
            CenterCircleWidget v = (CenterCircleWidget) mCircleLL.getChildAt(count - 1 - mPoint);
            // UPDATE_CUR hands off to updateCurrentCircle and returns. BEFORE and LAST move to the
            // neighbouring older or newer circle only when that index is inside 0..count-1, and
            // otherwise keep the current one.
            switch (mUpdatePosition) {
                case UPDATE_CUR:
                    updateCurrentCircle();
                    return;
                case UPDATE_BEFORE:
                    if (count - 1 - mPoint - 1 >= 0 && count - 1 - mPoint - 1 <= count - 1) {
                        v = (CenterCircleWidget) mCircleLL.getChildAt(count - 1 - mPoint - 1);
                    }
                    break;
                case UPDATE_LAST:
                    if (count - 1 - mPoint + 1 >= 0 && count - 1 - mPoint + 1 <= count - 1) {
                        v = (CenterCircleWidget) mCircleLL.getChildAt(count - 1 - mPoint + 1);
                    }
                    break;
            }
            switch (mModel) {
                case MODEL_STEP:
                    v.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_step));
                    v.setPercent(mSportDataSteps / sTargetSteps);
                    v.setValue(String.valueOf(mSportDataSteps));
                    v.setValueColor("#4d515b");
                    v.setTipName(R.string.step);
                    v.setTarget(getResources().getString(R.string.target_) + sTargetSteps);
                    // The text is value over target times 100 with one decimal; 7500 of 10000
                    // shows 75.0%.
                    v.setPer(getResources().getString(R.string.per_) + String.format("%.1f", mSportDataSteps / sTargetSteps * 100) + "%");
                    break;
                case MODEL_CALORIE:
                    v.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_calorie));
                    v.setPercent(mSportDataCalories / sTargetCalories);
                    v.setTipName(R.string.calorie);
                    v.setTarget(getResources().getString(R.string.target_) + sTargetCalories);
                    v.setValue(String.valueOf(mSportDataCalories));
                    v.setValueColor("#4d515b");
                    v.setPer(getResources().getString(R.string.per_) + String.format("%.1f", mSportDataCalories / sTargetCalories * 100) + "%");
                    break;
                case MODEL_HEART_RATE:
                    v.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_heart_rate_right));
                    // The heart-rate ring is drawn full, and the neighbour's value text is left
                    // empty.
                    v.setPercent(1f);
                    v.setTipName(R.string.heart_rate);
                    v.setPer("bmp");
                    v.setTarget(getResources().getString(R.string.heart_rate_unit));
                    v.setValue("");
                    v.setValueColor("#4d515b");
                    break;
            }

        }
    };

    /**
     * Looks up the selected circle and passes it to the painter for mModel. Each painter also sets
     * the chart, the side panels and the background, so only one model's widgets end up visible.
     */
    private void updateCurrentCircle() {
        int c = mCircleLL.getChildCount();
        CenterCircleWidget v = (CenterCircleWidget) mCircleLL.getChildAt(c - 1 - mPoint);
        switch (mModel) {
            case MODEL_CALORIE:
                onClick_Calorie(v);
                break;
            case MODEL_STEP:
                onClick_Step(v);
                break;
            case MODEL_HEART_RATE:
                onClick_HeartRate(v);
                break;
            case MODEL_SLEEP:
                onClick_Sleep(v);
                break;
        }
    }

    /**
     * Marks the next load as the newer neighbour and reloads.
     */
    private Runnable updateLastRun = new Runnable() {
        @Override
        public void run() {
            mUpdatePosition = UPDATE_LAST;
            updateLastCircle();
        }
    };
    /**
     * Loads and paints the older neighbour first, then posts updateLastRun 100 ms later for the
     * newer one. mUpdatePosition stays at UPDATE_LAST until the next refresh resets it.
     */
    private Runnable updateBeforeRun = new Runnable() {
        @Override
        public void run() {
            mUpdatePosition = UPDATE_BEFORE;
            updateBeforeCircle();
            mHandler.postDelayed(updateLastRun, 100);
        }
    };

    /**
     * Formats epoch seconds for the log lines, using Date.toLocaleString, which is deprecated.
     */
    private String toLocaleTime(long time) {
        Date d = new Date(time * 1000);
        return d.toLocaleString();
    }

    /**
     * Loads the day from 00:00:00 to 23:59:59 in epoch seconds, moved one day back or forward for
     * a neighbour. It then asks for sleep records and runs the summary and hourly detail loaders.
     */
    private void loadDayDate(String date) {
        long start = getTimestamp(date + " 00:00:00") / 1000;
        long end = getTimestamp(date + " 23:59:59") / 1000;
        Log.i(TAG, "loadDayDate(), date = " + date + ", start = " + toLocaleTime(start) + ", end = " + toLocaleTime(end));
        switch (mUpdatePosition) {
            case UPDATE_BEFORE:
                start -= 24 * 3600;
                end -= 24 * 3600;
                break;
            case UPDATE_LAST:
                start += 24 * 3600;
                end += 24 * 3600;
                break;
        }
        // The reply goes to mListener, which posts a redraw only for a single night.
        SleepController.getSleeps(this, start, end, mListener);
        loadSportDate_(start, end);
        loadDayDetailData(start, end);
    }

    /**
     * Dispatches to the loader for mType. date is the day-first string from getDate and names the
     * last day of the window.
     */
    private void updateDate(String date) {
        switch (mType) {
            case TYPE_DAY:
                loadDayDate(date);
                break;
            case TYPE_WEEK:
                loadWeekDate(date);
                break;
            case TYPE_MONTH:
                loadMonthDate(date);
                break;
        }
    }

    /**
     * Loads seven days ending on date, shifted a whole week for a neighbour, then asks for sleep
     * and runs the summary and daily detail loaders.
     */
    private void loadWeekDate(String date) {
        long start = getTimestamp(date + " 00:00:00") / 1000;
        // The week window starts six days before the date's midnight and ends at the date's
        // 23:59:59, so it spans seven calendar days.
        start -= 6 * 24 * 3600;
        long end = getTimestamp(date + " 23:59:59") / 1000;
        Log.i(TAG, "loadWeekDate(), date = " + date + ", start = " + toLocaleTime(start) + ", end = " + toLocaleTime(end));
        switch (mUpdatePosition) {
            case UPDATE_BEFORE:
                start -= 7 * 24 * 3600;
                end -= 7 * 24 * 3600;
                break;
            case UPDATE_LAST:
                start += 7 * 24 * 3600;
                end += 7 * 24 * 3600;
                break;
        }
        SleepController.getSleeps(this, start, end, mListener);
        loadSportDate_(start, end);
        loadWeekDetailData(start, end);
    }

    /**
     * Loads the 31 calendar days ending on date: start goes back 30 days from the date's midnight,
     * and end is the date's 23:59:59. Neighbours shift by 30 days, the same as the 30 days
     * getPoint uses per month step.
     */
    private void loadMonthDate(String date) {
        long start = getTimestamp(date + " 00:00:00") / 1000;
        start -= 30 * 24 * 3600;
        long end = getTimestamp(date + " 23:59:59") / 1000;
        Log.i(TAG, "loadMonthDate(), date = " + date + ", start = " + toLocaleTime(start) + ", end = " + toLocaleTime(end));
        switch (mUpdatePosition) {
            case UPDATE_BEFORE:
                start -= 30 * 24 * 3600;
                end -= 30 * 24 * 3600;
                break;
            case UPDATE_LAST:
                start += 30 * 24 * 3600;
                end += 30 * 24 * 3600;
                break;
        }
        SleepController.getSleeps(this, start, end, mListener);
        loadSportDate_(start, end);
        loadMonthDetailData(start, end);
    }

    /**
     * Parses the day-first string built by getTodayDate and getDate and returns epoch
     * milliseconds. It returns -1 on a parse error, which callers divide by 1000 to get 0 seconds.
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
     * Names the period from mType and mPoint. Day offsets 0 and 1 use fixed strings, and later
     * days show getDate's day-month-year text. Week and month offsets past their fixed strings
     * format mPoint into the resource string; week mPoint 2 formats 2.
     */
    private void updateTitle() {
        switch (mType) {
            case TYPE_DAY:
                if (mPoint == 0) {
                    mTitleTV.setText(R.string.today);
                } else if (mPoint == 1) {
                    mTitleTV.setText(R.string.yesterday);
                } else {
                    mTitleTV.setText(getDate());
                }
                break;
            case TYPE_WEEK:
                if (mPoint == 0) {
                    mTitleTV.setText(R.string.near_week);
                } else {
                    mTitleTV.setText(String.format(getResources().getString(R.string.befor_n_week), mPoint));
                }
                break;
            case TYPE_MONTH:
                if (mPoint == 0) {
                    mTitleTV.setText(R.string.this_month);
                } else if (mPoint == 1) {
                    mTitleTV.setText(R.string.last_month);
                } else {
                    mTitleTV.setText(String.format(getResources().getString(R.string.before_n_month), mPoint));
                }
                break;
        }
    }

    /**
     * Returns the last day of the selected period as an unpadded day-month-year string. It steps
     * back getPoint() whole days from 23:59:59 today, so mPoint 2 in week mode goes 14 days back
     * and mPoint 1 in month mode 30 days back.
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        long time_end_today = c.getTimeInMillis();
        int point = getPoint();
        long timeTarget = time_end_today - point * 24 * 3600 * 1000L;
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timeTarget);
        int year = target.get(Calendar.YEAR);
        int month = target.get(Calendar.MONTH) + 1;
        int day = target.get(Calendar.DAY_OF_MONTH);
        return day + "-" + month + "-" + year;
    }

    /**
     * Converts the pager offset to days: 1 per step for days, 7 for weeks and 30 for months, so
     * week mPoint 3 is 21 days.
     */
    private int getPoint() {
        int days = 0;
        switch (mType) {
            case TYPE_DAY:
                days = mPoint;
                break;
            case TYPE_WEEK:
                days = mPoint * WEEK_CHART_COUNT;
                break;
            case TYPE_MONTH:
                days = mPoint * 30;
                break;
        }
        return days;
    }


    /**
     * Replaces the chart's points with v, one point per index, each value cut to an int; null
     * leaves the chart empty.
     */
    private void refreshDetailDate(double[] v) {
        mBitmapWidget.clear();
        if (v != null) {
            int l = v.length;
            for (int i = 0; i < l; i++) {
                mBitmapWidget.addValue(i, (int) v[i]);
            }
        }
    }

    /**
     * Paints the step model: chart axes and slots for mType, the ring's percent and target, the
     * distance and active-time panels. It hides the sleep and heart-rate widgets. Day mode scores
     * the summary total against the daily target, while week and month score the sum of their
     * chart slots against the target times 7 or 31.
     */
    public void onClick_Step(CenterCircleWidget c) {
        mBitmapWidget.setVisibility(View.VISIBLE);
        mBitmapWidget.setY(getResources().getStringArray(R.array.step_y));
        mBitmapWidget.setType(0);
        switch (mType) {
            case TYPE_DAY:
                mBitmapWidget.setY(getResources().getStringArray(R.array.step_y));
                mBitmapWidget.setX(getResources().getStringArray(R.array.step_x));
                mBitmapWidget.setXBlankCount(25);
                refreshDetailDate(mDayDetailSportData.steps);
                c.setTarget(getResources().getString(R.string.target_) + sTargetSteps);
                c.setPer(getResources().getString(R.string.per_) + String.format("%.1f", mSportDataSteps / sTargetSteps * 100) + "%");
                c.setPercent(mSportDataSteps / sTargetSteps);
                break;
            case TYPE_WEEK:
                mBitmapWidget.setY(getResources().getStringArray(R.array.step_week_y));
                mBitmapWidget.setX(getWeekX());
                mBitmapWidget.setXBlankCount(28);
                refreshDetailDate(mWeekDetailSportData.steps);
                c.setTarget(getResources().getString(R.string.target_) + sTargetSteps * 7);
                // With a target of 10000 and a week summing to 35000 steps, this is 35000 / 70000
                // × 100 = 50.0%.
                c.setPer(getResources().getString(R.string.per_) + String.format("%.1f", getTotals(mWeekDetailSportData.steps) / (sTargetSteps * 7) * 100) + "%");
                c.setPercent(getTotals(mWeekDetailSportData.steps) / (sTargetSteps * 7));
                break;
            case TYPE_MONTH:
                mBitmapWidget.setY(getResources().getStringArray(R.array.step_week_y));
                mBitmapWidget.setX(getMonthX());
                mBitmapWidget.setXBlankCount(31);
                // Month slots are right-aligned on today's day of month by transDate before
                // charting.
                refreshDetailDate(transDate(mMonthDetailSportData.steps));
                c.setTarget(getResources().getString(R.string.target_) + sTargetSteps * 31);
                c.setPer(getResources().getString(R.string.per_) + String.format("%.1f", getTotals(mMonthDetailSportData.steps) / (sTargetSteps * 31) * 100) + "%");
                c.setPercent(getTotals(mMonthDetailSportData.steps) / (sTargetSteps * 31));
                break;
        }
        mSleepDetailWidget.setVisibility(View.GONE);
        c.setTipName(R.string.step);
        mMainBg.setBackgroundColor(getResources().getColor(R.color.activity_bg_white));
        mTitleBg.setBackgroundResource(R.drawable.act_title_green_bg);
        c.setValue(String.valueOf(mSportDataSteps));
        c.setValueColor("#4d515b");
        c.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_step));
        mLeftLL.setVisibility(View.VISIBLE);
        mRightLL.setVisibility(View.VISIBLE);
        mSleepHistoryCenterWidget.setVisibility(View.GONE);
        mHeartRateHistoryWidget.setVisibility(View.GONE);
        mSleepHistoryDetailWidget.setVisibility(View.GONE);
        // Distance shows two decimals. Active time is split into whole hours and the remaining
        // minutes, so 5400 s shows 1 and 30.
        mDistanceTV.setText(String.format("%.2f", mSportDataDistances));
        mActiveHourTV.setText("" + (int) (mSportDataActiveTime / 60 / 60));
        mActiveMinTV.setText("" + (int) (mSportDataActiveTime / 60 % 60));
    }

    /**
     * Right-aligns the tail of src on today's day of month (slot 0 is the 1st) and leaves earlier
     * slots at 0. With the 10th and 31 entries: dst[9] = src[30], dst[8] = src[29], ...,
     * dst[0] = src[21], and dst[10..30] stay 0. Returns null for null input.
     */
    private double[] transDate(double[] src) {
        double[] dst = null;
        if (src == null) {
            dst = null;
        } else {
            int length = src.length;
            dst = new double[src.length];
            for (int i = 0; i < length; i++) {
                dst[i] = 0;
            }
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
            for (int i = length - 1; i >= 0 && today >= 0; i--, today--) {
                dst[today] = src[i];
            }
        }
        return dst;
    }

    /**
     * Right-aligns sleep records the same way as transDate: the shown date's record sits at today's
     * day of month, and each other record as many slots back as it is days older. Slots without a
     * night stay null, and records that would fall before slot 0 are left out.
     */
    private Sleep[] transSleepMonthDate(List<Sleep> src) {
        Sleep[] dst = null;
        if (src == null) {
            dst = null;
        } else {
            int length = src.size();
            dst = new Sleep[MONTH_CHART_COUNT];
            for (int i = 0; i < dst.length; i++) {
                dst[i] = null;
            }
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
            for (int i = length - 1; i >= 0; i--) {
                int slot = today - getIndex(getTimestamp_(src.get(i).getDate() + " 00:00:00"));
                if (slot >= 0) {
                    dst[slot] = src.get(i);
                }
            }
        }
        return dst;
    }

    /**
     * Places each sleep record by its age in whole days before the end of the shown date. A
     * record from the day before that date is 47 h old, which is 1 day, so index 2 and slot 5.
     * The date's own record gives index 1 and slot 6, the last column; older ones are left out.
     */
    private Sleep[] transSleepWeekDate(List<Sleep> src) {
        Sleep[] dst = null;
        if (src == null) {
            dst = null;
        } else {
            int length = src.size();
            Log.i(TAG, "transSleepWeekDate(). length = " + length);
            dst = new Sleep[WEEK_CHART_COUNT];
            for (int i = 0; i < dst.length; i++) {
                dst[i] = null;
            }
            for (int j = 0; j <= length - 1; j++) {
                Log.i(TAG, "sleep date :" + src.get(j).getDate() + " 00:00:00");
                long time = getTimestamp_(src.get(j).getDate() + " 00:00:00");
                int index = getIndex(time) + 1;
                if (index >= 1 && index <= WEEK_CHART_COUNT) {
                    Log.i(TAG, " index = " + index + ", WEEK_CHART_COUNT - index = " + (WEEK_CHART_COUNT - index));
                    dst[WEEK_CHART_COUNT - index] = src.get(j);
                }
            }
        }
        return dst;
    }

    /**
     * Counts whole days between time and the end (23:59:59) of the shown date, truncated.
     */
    private int getIndex(long time) {
        return (int) ((getTimestamp(getDate() + " 23:59:59") - time) / (24 * 3600 * 1000L));
    }

    /**
     * Fixed month axis labels; unlike getWeekX, they do not depend on today.
     */
    private String[] getMonthX() {
        return getResources().getStringArray(R.array.step_month_x);
    }

    /**
     * Rotates the week label array so the last label is today's weekday and the others run
     * backwards from it. w is DAY_OF_WEEK - 1, which is 0 on Sunday; on a Wednesday w is 3, so
     * dst[6] = src[3], dst[3] = src[0] and dst[2] wraps to src[6]. Week offsets are multiples of 7
     * days, so the shown date has today's weekday for every mPoint.
     */
    private String[] getWeekX() {
        String[] src = getResources().getStringArray(R.array.week);
        String[] dst = new String[src.length];
        int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = src.length - 1; i >= 0; i--) {
            dst[i] = src[(src.length + w) % src.length];
            w--;
        }
        return dst;
    }

    /**
     * Calorie form of onClick_Step, using the calorie slots and target. Week and month percentages
     * use the sum of the chart slots over the target times 7 or 31; 350 kcal in a week against a
     * target of 100 gives 50.0%.
     */
    public void onClick_Calorie(CenterCircleWidget c) {
        mBitmapWidget.setVisibility(View.VISIBLE);
        mSleepDetailWidget.setVisibility(View.GONE);
        mBitmapWidget.setY(getResources().getStringArray(R.array.calorie_y));
        mBitmapWidget.setType(1);
        switch (mType) {
            case TYPE_DAY:
                mBitmapWidget.setY(getResources().getStringArray(R.array.calorie_y));
                mBitmapWidget.setX(getResources().getStringArray(R.array.step_x));
                mBitmapWidget.setXBlankCount(25);
                refreshDetailDate(mDayDetailSportData.calories);
                c.setTarget(getResources().getString(R.string.target_) + sTargetCalories);
                c.setPer(getResources().getString(R.string.per_) + String.format("%.1f", mSportDataCalories / sTargetCalories * 100) + "%");
                c.setPercent(mSportDataCalories / sTargetCalories);
                break;
            case TYPE_WEEK:
                mBitmapWidget.setY(getResources().getStringArray(R.array.calorie_week_y));
                mBitmapWidget.setX(getWeekX());
                mBitmapWidget.setXBlankCount(28);
                refreshDetailDate(mWeekDetailSportData.calories);
                c.setTarget(getResources().getString(R.string.target_) + sTargetCalories * 7);
                c.setPer(getResources().getString(R.string.per_) + String.format("%.1f", getTotals(mWeekDetailSportData.calories) / (sTargetCalories * 7) * 100) + "%");
                c.setPercent(getTotals(mWeekDetailSportData.calories) / (sTargetCalories * 7));
                break;
            case TYPE_MONTH:
                mBitmapWidget.setY(getResources().getStringArray(R.array.calorie_week_y));
                mBitmapWidget.setX(getMonthX());
                mBitmapWidget.setXBlankCount(31);
                refreshDetailDate(transDate(mMonthDetailSportData.calories));
                c.setTarget(getResources().getString(R.string.target_) + sTargetCalories * 31);
                c.setPer(getResources().getString(R.string.per_) + String.format("%.1f", getTotals(mMonthDetailSportData.calories) / (sTargetCalories * 31) * 100) + "%");
                c.setPercent(getTotals(mMonthDetailSportData.calories) / (sTargetCalories * 31));
                break;
        }
        c.setTipName(R.string.calorie);
        mMainBg.setBackgroundColor(getResources().getColor(R.color.activity_bg_white));
        mTitleBg.setBackgroundResource(R.drawable.act_title_green_bg);
        c.setValue(String.valueOf(mSportDataCalories));
        c.setValueColor("#4d515b");
        c.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_calorie));
        mDistanceTV.setText(String.format("%.2f", mSportDataDistances));
        mActiveHourTV.setText("" + (int) (mSportDataActiveTime / 60 / 60));
        mActiveMinTV.setText("" + (int) (mSportDataActiveTime / 60 % 60));
        mLeftLL.setVisibility(View.VISIBLE);
        mRightLL.setVisibility(View.VISIBLE);
        mSleepHistoryCenterWidget.setVisibility(View.GONE);
        mHeartRateHistoryWidget.setVisibility(View.GONE);
        mSleepHistoryDetailWidget.setVisibility(View.GONE);
    }

    /**
     * Sums the slots into a float for the week and month percentages; null gives 0.
     */
    private float getTotals(double[] values) {
        float total = 0;
        if (values != null) {
            for (double value : values) {
                total += value;
            }
        }
        return total;
    }

    /**
     * Charts mDayHeartrate for whichever span was loaded last and shows the window's mean heart
     * rate in a ring drawn full; the side panels are hidden. Unlike the step and calorie painters,
     * it sets the chart values before the axes.
     */
    public void onClick_HeartRate(CenterCircleWidget c) {
        mBitmapWidget.setVisibility(View.VISIBLE);
        mSleepDetailWidget.setVisibility(View.GONE);
        mBitmapWidget.setY(getResources().getStringArray(R.array.heart_rate_y));
        mBitmapWidget.setType(2);
        refreshDetailDate(mDayHeartrate);
        switch (mType) {
            case TYPE_DAY:
                mBitmapWidget.setY(getResources().getStringArray(R.array.heart_rate_y));
                mBitmapWidget.setX(getResources().getStringArray(R.array.step_x));
                mBitmapWidget.setXBlankCount(25);
                break;
            case TYPE_WEEK:
                mBitmapWidget.setY(getResources().getStringArray(R.array.heart_rate_y));
                mBitmapWidget.setX(getWeekX());
                mBitmapWidget.setXBlankCount(28);
                break;
            case TYPE_MONTH:
                mBitmapWidget.setY(getResources().getStringArray(R.array.heart_rate_y));
                mBitmapWidget.setX(getMonthX());
                mBitmapWidget.setXBlankCount(31);
                break;
        }
        c.setTipName(R.string.heart_rate);
        c.setPer("bmp");
        c.setTarget(getResources().getString(R.string.heart_rate_unit));
        mMainBg.setBackgroundColor(getResources().getColor(R.color.activity_bg_white));
        mTitleBg.setBackgroundResource(R.drawable.act_title_green_bg);
        c.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_heart_rate_right));
        c.setPercent(1f);
        c.setValue(String.valueOf(mHeartrate));
        c.setValueColor("#4d515b");
        mLeftLL.setVisibility(View.GONE);
        mRightLL.setVisibility(View.GONE);
        mSleepHistoryCenterWidget.setVisibility(View.GONE);
        mHeartRateHistoryWidget.setVisibility(View.VISIBLE);
        mSleepHistoryDetailWidget.setVisibility(View.GONE);
    }

    /**
     * Only a reply with exactly one sleep record fills mSleep and the day totals and posts a UI
     * update. For any other size the totals stay at 0 and mSleep is null, but mCurSleep still
     * takes the new list for the week and month views.
     */
    private SleepController.SleepListener mListener = new SleepController.SleepListener() {
        @Override
        public void onReceive(List<Sleep> list) {
            mCurSleep = list;
            mSleep = null;
            mCurrentTotalTime = 0;
            mCurrentDeepSleep = 0;
            mCurrentLightSleep = 0;
            if (list != null) {
                if (list.size() == 1) {
                    for (Sleep s : list) {
                        if (s.getSleepDuration() == null) {
                            mCurrentTotalTime = 0;
                        } else {
                            mCurrentTotalTime = s.getSleepDuration().getTotalTime();
                        }
                        mCurrentDeepSleep = s.getTotalDeepSleepInSeconds();
                        mCurrentLightSleep = s.getTotalLightSleepInSeconds();
                        mSleep = s;
                    }
                    updateSleepData();
                }
            }
        }

    };

    /**
     * Handles a reply the same way as mListener, except that a single night is only stored and
     * nothing is posted, so the values show at the next redraw.
     */
    private SleepController.SleepListener mPreloadListener = new SleepController.SleepListener() {
        @Override
        public void onReceive(List<Sleep> list) {
            mCurSleep = list;
            mSleep = null;
            mCurrentTotalTime = 0;
            mCurrentDeepSleep = 0;
            mCurrentLightSleep = 0;
            if (list != null) {
                if (list.size() == 1) {
                    for (Sleep s : list) {
                        if (s.getSleepDuration() == null) {
                            mCurrentTotalTime = 0;
                        } else {
                            mCurrentTotalTime = s.getSleepDuration().getTotalTime();
                        }
                        mCurrentDeepSleep = s.getTotalDeepSleepInSeconds();
                        mCurrentLightSleep = s.getTotalLightSleepInSeconds();
                        mSleep = s;
                    }
                }
            }
        }

    };

    /**
     * Paints the sleep model on the gray background. Day mode uses the single night in mSleep and
     * the day totals from mListener. Week and month mode place every record of mCurSleep into
     * chart slots and sum deep, light and total time over the whole reply.
     */
    public void onClick_Sleep(CenterCircleWidget c) {
        mBitmapWidget.setVisibility(View.GONE);
        c.setTipName(R.string.total_sleep);
        c.setValueColor("#ffffff");
        mMainBg.setBackgroundColor(getResources().getColor(R.color.activity_bg_gray));
        mTitleBg.setBackgroundResource(R.drawable.act_title_gray_bg);
        c.setImageBg(R.drawable.energy_ring_sleep_bg);
        c.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.energy_ring_sleep));
        c.setPercent(1f);
        mLeftLL.setVisibility(View.GONE);
        mRightLL.setVisibility(View.GONE);
        mHeartRateHistoryWidget.setVisibility(View.GONE);
        mSleepHistoryCenterWidget.setVisibility(View.VISIBLE);
        switch (mType) {
            case TYPE_DAY:
                mSleepHistoryCenterWidget.setSleep(mSleep);
                mSleepDetailWidget.setVisibility(View.VISIBLE);
                mSleepDetailWidget.setSleepDate(mSleep);
                mSleepHistoryDetailWidget.setVisibility(View.GONE);
                // Deep and light times show as hours and minutes, so 5400 s reads "1h 30m".
                c.setPer(getResources().getString(R.string.deep_sleep) + " " + getTime(mCurrentDeepSleep));
                c.setTarget(getResources().getString(R.string.lower_sleep) + " " + getTime(mCurrentLightSleep));
                c.setValue(getTimeTotal(mCurrentTotalTime));
                break;
            case TYPE_WEEK:
                mSleepDetailWidget.setVisibility(View.GONE);
                mSleepHistoryDetailWidget.setVisibility(View.VISIBLE);
                mSleepHistoryDetailWidget.setX(getWeekX());
                mSleepHistoryDetailWidget.setXBlankCount(28);
                mSleepHistoryCenterWidget.setSleep(mCurSleep);
                refreshHistoryDetail(transSleepWeekDate(mCurSleep));
                c.setPer(getResources().getString(R.string.deep_sleep) + " " + getTime(getTotalDeepTime(mCurSleep)));
                c.setTarget(getResources().getString(R.string.lower_sleep) + " " + getTime(getTotalLightTime(mCurSleep)));
                c.setValue(getTimeTotal(getTotalSleepTime(mCurSleep)));
                break;
            case TYPE_MONTH:
                mSleepDetailWidget.setVisibility(View.GONE);
                mSleepHistoryDetailWidget.setVisibility(View.VISIBLE);
                mSleepHistoryDetailWidget.setX(getMonthX());
                mSleepHistoryDetailWidget.setXBlankCount(31);
                mSleepHistoryCenterWidget.setSleep(mCurSleep);
                refreshHistoryDetail(transSleepMonthDate(mCurSleep));
                c.setPer(getResources().getString(R.string.deep_sleep) + " " + getTime(getTotalDeepTime(mCurSleep)));
                c.setTarget(getResources().getString(R.string.lower_sleep) + " " + getTime(getTotalLightTime(mCurSleep)));
                c.setValue(getTimeTotal(getTotalSleepTime(mCurSleep)));
                break;
        }
    }

    /**
     * Sums the total time of every record; null gives 0. Each record must carry a sleep duration
     * here, since it is read without a check.
     */
    private long getTotalSleepTime(List<Sleep> list) {
        long res = 0;
        if (list == null) {
            res = 0;
        } else {
            for (Sleep s : list) {
                res += s.getSleepDuration().getTotalTime();
            }
        }
        return res;
    }

    /**
     * Sums the light-sleep seconds of every record; null gives 0.
     */
    private long getTotalLightTime(List<Sleep> list) {
        long res = 0;
        if (list == null) {
            res = 0;
        } else {
            for (Sleep s : list) {
                res += s.getTotalLightSleepInSeconds();
            }
        }
        return res;
    }

    /**
     * Sums the deep-sleep seconds of every record; null gives 0.
     */
    private long getTotalDeepTime(List<Sleep> list) {
        long res = 0;
        if (list == null) {
            res = 0;
        } else {
            for (Sleep s : list) {
                res += s.getTotalDeepSleepInSeconds();
            }
        }
        return res;
    }

    /**
     * Adds every slot at its own index, empty ones as null, so the widget gets all 7 or 31
     * positions.
     */
    private void refreshHistoryDetail(Sleep[] list) {
        mSleepHistoryDetailWidget.clear();
        if (list != null) {
            int i = 0;
            for (Sleep s : list) {
                mSleepHistoryDetailWidget.addValue(i++, s);
            }
        }
    }

    /**
     * Drops seconds under a full minute; 27000 s gives "7h 30m".
     */
    private String getTime(long timeS) {
        int hour = (int) (timeS / 60 / 60);
        int min = (int) (timeS / 60) % 60;
        return hour + "h " + min + "m";
    }

    /**
     * Shows the hours with the remaining minutes as a fraction of an hour, to two decimals; 27000
     * s gives 7 + 30 / 60 = "7.50h". Leftover seconds count as well, so 27030 s gives "7.51h".
     */
    private String getTimeTotal(long timeS) {
        int hour = (int) (timeS / 60 / 60);
        float min = timeS / 60.0f % 60.0f / 60.0f;
        return String.format("%.2f", hour + min) + "h";
    }
}
