/*
 * Drives BraceletService in phone mode with fake step-counter events and checks what it produces.
 * The step deltas must come out as STEP_COLLECT local broadcasts carrying steps, distance and
 * calories, and as stored sport slots. The profile and phone registration must be saved before the
 * service is created. The fake sensor must be added before the service is created, because
 * creation is when the service can register its listener. After destroy, further events must
 * produce no broadcast.
 */
package com.baidu.wearable.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.wearable.ble.BraceletService;
import com.baidu.wearable.database.Database;
import com.baidu.wearable.database.SportDao;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.util.SportsIndexCalcUtil;
import com.baidu.wearable.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneStepCounterTest {

    @Test
    public void inPhoneModeStepSensorEventsBecomeSlotsAndStepCollectBroadcasts() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the phone itself as the tracker, so the service reads the phone's step counter
        // instead of a bracelet.
        TrackerHelper.getInstance(context).savePhoneRegisterInfo();
        // Gender and weight feed the distance and calorie figures asserted below.
        ProfilePreference.getInstance(context).saveGender(Gender.male);
        ProfilePreference.getInstance(context).saveWeight(70);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);
        final List<Intent> collected = new ArrayList<Intent>();
        // Captures every STEP_COLLECT broadcast that the service sends, in order.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                collected.add(intent);
            }
        }, new IntentFilter("com.baidu.wearable.STEP_COLLECT"));
        // Creating the service is what registers its listener on the fake step counter.
        ServiceController<BraceletService> service = Robolectric.buildService(BraceletService.class).create();

        // Taken before the events so that the slot lookup below searches around the time the steps
        // were recorded.
        long nowMs = System.currentTimeMillis();
        // The counter's first value is the total since the phone started: only the base.
        for (float total : new float[] {5000, 5400, 5600}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(counter).setValues(new float[] {total}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The base reading produces no broadcast, and each later reading produces one: 400 steps,
        // then 600 in total.
        assertEquals(2, collected.size());
        Intent last = collected.get(1);
        // The last broadcast carries the cumulative 600 steps above the 5000 base, not the raw
        // counter value.
        assertEquals(600, last.getIntExtra("steps", 0));
        // 600 steps become 450 m, which is 0.75 m per step for this profile.
        assertEquals(450f, last.getFloatExtra("distance_m", 0), 0.01);
        // 70 kg × 0.45 km × the calories per km and kg
        assertEquals((int) (70 * 0.45f * SportsIndexCalcUtil.getCaloriesPerKmKg()),
                last.getFloatExtra("calories", 0), 0.01);
        // Start of the time slot holding nowMs, in seconds. The ±900 s window also takes in the
        // neighbouring slots, in case the events crossed a slot boundary.
        long slotS = TimeUtil.getDurationStart(nowMs) / 1000;
        List<SportDetail> slots = SportDao.selectSportDetail(Database.getDb(context), slotS - 900, slotS + 900);
        int steps = 0;
        for (SportDetail slot : slots) {
            steps += slot.getSteps();
        }
        // The stored slots add up to the same 600 steps as the broadcast, so the base was never
        // stored.
        assertEquals(600, steps);

        // Once the service is destroyed, its sensor listener no longer produces broadcasts, so the
        // count stays at 2.
        service.destroy();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[] {6000}).build());
        assertEquals(2, collected.size());
    }
}
