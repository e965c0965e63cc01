/*
 * Shows one day's step, calorie and distance totals and its sleep summary for a date passed as an
 * intent extra in dd-MM-yyyy form. On each resume it checks that the date is not in the future and
 * not more than 1828 days back. It then turns the date into second-based day bounds, requests
 * sleep records through SleepController with mListener, and reads daily sport summaries from the
 * local database synchronously. Both results are written into TextViews found in setupView.
 */
package com.baidu.wearable.ui.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.sleep.SleepController;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepState;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.ui.bean.SportData;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.MathUtil;
import com.baidu.wearable.util.TimeUtil;
import com.oppo.wearable.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryDayInfoActivity extends BaseActivity {

	private static final String TAG = HistoryDayInfoActivity.class.getSimpleName();

	/**
	 * The value must parse with getTimestamp's dd-MM-yyyy pattern, for example "05-03-2015".
	 */
	public static final String KEY_DATA_QUERY = "KEY_DATA_QUERY";

	private static final int DAY_CHART_COUNT = 25;

	private String mDate;

	private TextView mStepTV;

	private TextView mDistanceTV;

	private TextView mCalorieTV;

	private SportData mDayDetailSportData;
	//睡眠评分
	private TextView mEfficiencyTV;

	private TextView mConsumingTV;

	private TextView mTotalSleepTV;

    private SleepController.SleepDetailListener mSleepDetailListener = new SleepController.SleepDetailListener() {
        @Override
        public void onReceive(List<SleepDetail> results) {
			//not finished yet
			if (results != null) {
				for (SleepDetail detail : results) {
					if (SleepState.AWAKE == detail.getState()) {

					} else if (SleepState.LIGHT_SLEEP == detail.getState()) {

					} else if (SleepState.DEEP_SLEEP == detail.getState()) {

					}
				}
			}
        }
    };
	private long mCurrentTotalTime = 0;
	private long mCurrentSleepConsume = 0;
	private double mCurrentEfficiency = 0;
	private SleepController.SleepListener mListener = new SleepController.SleepListener() {
		@Override
		public void onReceive(List<Sleep> results) {
			if (results != null) {
				// Only a single Sleep record is accepted; zero or several records return early, so
				// the previous values and text stay as they were.
				if(results.size() != 1) {
					return;
				}
				for (Sleep sleep : results) {
					mCurrentTotalTime = sleep.getTotalSleepInSeconds();
					mCurrentEfficiency = sleep.getSleepEfficiency();
					mCurrentSleepConsume = sleep.getSleepConsumeInSeconds();
				}
				updateSleepData();
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_day_info);
		mDate = getIntent().getStringExtra(KEY_DATA_QUERY);
		// Without a date the activity finishes at once, and the return skips view setup.
		if(null == mDate){
			onClick_Back(null);
			return;
		}
		TextView dateTV = (TextView) findViewById(R.id.query_day_tv);
		dateTV.setText(mDate);
		mDayDetailSportData = new SportData(DAY_CHART_COUNT);
		setupView();
	}

	private void setupView() {
		mStepTV = (TextView) findViewById(R.id.step_tv_);
		mCalorieTV = (TextView) findViewById(R.id.calories_tv_);
		mDistanceTV = (TextView) findViewById(R.id.distance_tv_);
		mTotalSleepTV = (TextView) findViewById(R.id.total_sleep_tv_);
		mEfficiencyTV = (TextView) findViewById(R.id.sleep_efficiency_tv_);
		mConsumingTV = (TextView) findViewById(R.id.sleep_consuming_tv_);

	}

	private void updateSportDate(){
		mStepTV.setText(String.valueOf(mSportDataSteps));
		mCalorieTV.setText(String.valueOf(mSportDataCalories));
		// Distance is shown with one decimal, so 3.456 becomes "3.5".
		mDistanceTV.setText(String.format("%.1f", mSportDataDistances));
	}

    private void updateSleepData() {
        // Efficiency is a fraction shown as a whole percent, and the times are seconds shown as
        // h:mm; for example, 0.853 gives "85%" and 27000 seconds gives 7 hours, 30 minutes, shown
        // as "7:30".
        String effient = (int) (mCurrentEfficiency * 100) + "%";
		int totalHour = (int) (mCurrentTotalTime / 3600);
		int totalMin = (int) (mCurrentTotalTime % 3600 / 60);
		String total = String.format("%d:%02d", totalHour, totalMin);
		int sleepHour = (int) (mCurrentSleepConsume / 3600);
		int sleepMin = (int) (mCurrentSleepConsume % 3600 / 60);
		String sleepConsume = String.format("%d:%02d", sleepHour, sleepMin);

        mTotalSleepTV.setText(total);
        mEfficiencyTV.setText(effient);
		mConsumingTV.setText(sleepConsume);
	}

	@Override
	protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        loadSleepSportDate();
    }

	private void loadSleepSportDate() {
		// A date outside the allowed range shows a toast and closes the screen before any query
		// runs.
		if(false == checkDate()){
			Toast.makeText(this, R.string.can_query_month_data, Toast.LENGTH_LONG).show();			
			onClick_Back(null);
			return;
		}
		// 睡眠单位必须是秒
		long startTime = getTimestamp(mDate+" 00:00:00")/1000;
		// SimpleDateFormat is lenient by default, so "24:00:00" rolls over to 00:00:00 of the next
		// day, making the range one full day. Both bounds are divided by 1000 to give seconds.
		long endTime = getTimestamp(mDate+" 24:00:00")/1000;

		SleepController.getSleeps(this, startTime, endTime, mListener);
        loadSportDate_(startTime, endTime);
    }

	private boolean checkDate(){
	    // An unparsable date makes getTimestamp return -1. The difference is then about the
	    // current epoch time in ms, far above the limit, so the check fails.
	    long startTime = getTimestamp(mDate+" 00:00:00");
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		long currentTime = getTimestamp(currentDay +"-"+ currentMonth + "-" + currentYear + " 00:00:00");
		// 1828*24*3600 = 157,939,200 still fits in an int, and the 1000L factor widens the product
		// to long, giving 157,939,200,000 ms.
		long maxIn5YearMillis = 1828*24*3600*1000L;
		if((currentTime-startTime) < 0 || (currentTime-startTime) > maxIn5YearMillis){
			return false;
		}
		return true;
	}
    private int mSportDataSteps = 0;
    private float mSportDataDistances = 0;
    private int mSportDataCalories = 0;
	/**
	 * Sport totals are not cleared first, so if no summary matches, the fields keep earlier values
	 * (0 on first load).
	 */
	private void loadSportDate_(long startTime, long endTime) {

		SQLiteDatabase db = Database.getDb(this);		
		//以天为单位进行数据计算
		List<SportSummary> dateSummarys = SportDao.querySportSummary(db, startTime, endTime);
		if(null != dateSummarys){
			for (SportSummary dateSummary : dateSummarys) {
				// Summary dates use the yyyy-MM-dd pattern, which is why getTimestamp_ is used
				// here rather than getTimestamp.
				long timeInSeconds = getTimestamp_(dateSummary.getDate()+" 00:00:00")/1000;
				// A summary whose midnight is within 1000 seconds of startTime counts as the
				// queried day; if several match, the last one wins.
				if(Math.abs(timeInSeconds - startTime)<1000){
					mSportDataSteps = dateSummary.getSteps();
					// The stored distance is divided by 1000 before display, so 3456 becomes 3.456
					// and is shown as "3.5".
					mSportDataDistances = dateSummary.getDistance()/1000.0F;
					mSportDataCalories = (int)dateSummary.getCalories();
				}
				LogUtil.d(TAG,"date:"+dateSummary.getDate()+", totalSteps:"+dateSummary.getSteps()+
						", totalCalories:"+dateSummary.getCalories()+", totalDistance:"+dateSummary.getDistance());
				LogUtil.d(TAG, "current date:"+TimeUtil.getDate(System.currentTimeMillis()));
			}
		}
		updateSportDate();
	}

    private void loadSportDate(long startTime, long endTime) {
        SQLiteDatabase db = Database.getDb(this);

        List<SportDetail> sportList = SportDao.selectSportDetail(db, startTime, endTime);
        if(sportList != null && sportList.size() > 0){
            for (SportDetail sportDetail : sportList) {
                int position = (int) ((sportDetail.getTimestampS() - startTime) / 60 / 15);
                int step = sportDetail.getSteps();
                float calorie = sportDetail.getCalories();
                float distance = (float)sportDetail.getDistance() / 1000;

                mDayDetailSportData.steps[position / 4] += step;
                mDayDetailSportData.distances[position / 4] += MathUtil.convert(distance);
                mDayDetailSportData.calories[position / 4] += (int) calorie;
            }
            mSportDataSteps = (int) mDayDetailSportData.getStepsTotal();
            mSportDataDistances = (int) mDayDetailSportData.getDistancesTotal();
            mSportDataCalories = (int) mDayDetailSportData.getCaloriesTotal();
        }

		updateSportDate();
	}

	/**
	 * Returns epoch milliseconds in the default time zone, or -1 when the text does not match the
	 * pattern.
	 */
	public long getTimestamp(String str){
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
		return date.getTime();
	}

	/**
	 * Same as getTimestamp but with the yyyy-MM-dd pattern, and also returns -1 on a parse
	 * failure.
	 */
	public long getTimestamp_(String str){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
		return date.getTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void onClick_Back(View view) {
		finish();
	}
}
