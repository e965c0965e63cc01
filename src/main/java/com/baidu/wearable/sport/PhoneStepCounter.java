/*
 * Turns step-sensor events into stored slot counts and a local broadcast. start picks the step
 * counter, else the step detector, and registers this object. Each event becomes a step delta,
 * which addSteps adds to the stored slot containing now, along with the recomputed kcal and
 * metres. It then sums today's summaries and broadcasts them. stop unregisters and resets the
 * counter base. All database work runs inside onSensorChanged, on the thread that receives the
 * sensor events.
 */
package com.baidu.wearable.sport;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.SportsIndexCalcUtil;
import com.baidu.wearable.util.TimeUtil;

import java.util.Collections;
import java.util.List;

/**
 * Phone mode: counts steps with the phone's own step sensor (the step counter, else the step
 * detector), adds them to the current 15-minute slot and sends today's steps, calories and
 * distance (metres) as STEP_COLLECT.
 */
public class PhoneStepCounter implements SensorEventListener {

    private static final String TAG = "PhoneStepCounter";

    private final Context mContext;
    /**
     * Set by start and left in place by stop, which clears only mSensor.
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /** The step counter's total at its last event; -1 before the first. */
    private float mLastTotal = -1;

    public PhoneStepCounter(Context context) {
        mContext = context.getApplicationContext();
    }

    public void start() {
        // A non-null sensor means this object is already registered, so a second start does
        // nothing.
        if (mSensor != null) {
            return;
        }
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (mSensor == null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        // With neither sensor, start returns and mSensor stays null, so a later start tries again.
        if (mSensor == null) {
            LogUtil.e(TAG, "the phone has no step sensor");
            return;
        }
        LogUtil.d(TAG, "start counting with " + mSensor.getName());
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        if (mSensor != null) {
            // unregisterListener(this) drops every sensor this object listened to. Clearing
            // mSensor lets start register again.
            mSensorManager.unregisterListener(this);
            mSensor = null;
            // Resetting the base makes the first counter event after a restart count as 0 steps,
            // rather than everything taken since the last stop.
            mLastTotal = -1;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int steps;
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The counter gives the total since the phone started: the first event is only the
            // base, and a smaller total means it started again from zero.
            float total = event.values[0];
            // Example: totals of 5000 then 5012 give 0 (the base) then 12. If the next total is
            // 30, which is below 5012, all 30 count as new steps. The float delta is truncated to
            // an int.
            steps = (int) (mLastTotal < 0 ? 0 : total >= mLastTotal ? total - mLastTotal : total);
            mLastTotal = total;
        } else {
            // The step detector fires once per detected step, so each event is one step.
            steps = 1;
        }
        // A zero delta, including the base event, writes nothing and sends no broadcast.
        if (steps > 0) {
            addSteps(steps, System.currentTimeMillis());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void addSteps(int steps, long nowMs) {
        SQLiteDatabase db = Database.getDb(mContext);
        long slotS = TimeUtil.getDurationStart(nowMs) / 1000;
        List<SportDetail> stored = SportDao.selectSportDetail(db, slotS, slotS + SportDetail.DURATION_S);
        // Only the first stored row for the slot counts. For example, 40 stored steps plus 3 new
        // ones write a slot of 43 steps, with kcal and metres recomputed from 43.
        int slotSteps = steps + (stored.isEmpty() ? 0 : stored.get(0).getSteps());
        SportDao.insertSportDetails(db, Collections.singletonList(
                new SportDetail(slotS, slotSteps, calories(slotSteps), distanceM(slotSteps))), true);

        // Summaries are queried from today's local midnight in seconds and their steps summed, so
        // the broadcast total is read back from storage rather than counted in memory.
        long dayS = TimeUtil.getTimestamp(TimeUtil.getDate(nowMs)) / 1000;
        int todaySteps = 0;
        for (SportSummary summary : SportDao.querySportSummary(db, dayS, dayS + 1)) {
            todaySteps += summary.getSteps();
        }
        LogUtil.d(TAG, "+" + steps + " steps, today " + todaySteps);
        // Receivers read steps as an int, calories in kcal and distance_m in metres, all as totals
        // for today.
        Intent intent = new Intent("com.baidu.wearable.STEP_COLLECT");
        intent.putExtra("steps", todaySteps);
        intent.putExtra("calories", calories(todaySteps));
        intent.putExtra("distance_m", distanceM(todaySteps));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /** kcal; 0 while the profile lacks gender or weight. */
    private float calories(int steps) {
        // Clamping turns the helper's negative "cannot compute" result into 0 before it is stored
        // or sent.
        return Math.max(0, SportsIndexCalcUtil.getCaloriesFromSteps(mContext, steps));
    }

    private float distanceM(int steps) {
        // The helper gives km, so 0.75 becomes 750 m. A negative result stays negative after the
        // multiplication and is clamped to 0.
        return Math.max(0, SportsIndexCalcUtil.getDistanceFromSteps(mContext, steps) * 1000);
    }
}
