/*
 * Tests SettingNetSyncManager's two-way sync of the profile and the step plan against a local
 * server. A local change is marked dirty and pushed. A server copy with an older _mtime is refused
 * and keeps the stored values. A server copy with a newer _mtime replaces the local values when
 * the next sync runs. The tests wait for the dirty flag to clear, because the sync runs
 * asynchronously. The last test checks that the server refuses a plan that is missing its calories
 * and distance.
 */
package com.baidu.wearable.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.wearable.net.Await;
import com.baidu.wearable.net.PlanTransport;
import com.baidu.wearable.net.ProfileTransport;
import com.baidu.wearable.plan.Plan;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.profile.Profile;
import com.oppo.wearable.server.LocalServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingNetSyncManagerTest {

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // A fresh server is used for each test, and tearDown stops it after closing both
        // transports.
        mServer = LocalServer.startForApp();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ProfileTransport.close();
        PlanTransport.close();
        mServer.stop();
    }

    @Test
    public void profileChangeSentThenNewerServerCopyTaken() throws Exception {
        final ProfilePreference preference = ProfilePreference.getInstance(mContext);
        preference.saveHeight(180);
        preference.saveWeight(75);
        preference.saveBirth(1990, 3, 4);
        preference.saveGender(Gender.female);
        // Each save marks the preference dirty until a sync succeeds.
        assertTrue(preference.isDirty());
        SettingNetSyncManager.getInstance(mContext).doProfileSync();
        // Polls until the sync has cleared the dirty flag.
        Await.value(() -> preference.isDirty() ? null : true);

        Profile older = new Profile();
        older.height = 160;
        // One millisecond older than the local change, so the server keeps what it already holds.
        older._mtime = preference.getMTime() - 1;
        ProfileTransport transport = ProfileTransport.getInstance(mContext);
        Profile server = transport.updateProfileXSync(older).profile;
        // lastest is false when the server keeps its own copy. It then returns that copy, with the
        // values pushed earlier.
        assertFalse(server.lastest);
        assertEquals(180, server.height);
        assertEquals(75, server.weight);
        assertEquals(Gender.female, server.gender);

        // A fresh local change that leaves the preference dirty with an _mtime older than the
        // server write below.
        preference.saveHeight(181);
        // The pause makes the server's next update strictly newer than the local change.
        Thread.sleep(5);
        Profile newer = new Profile();
        newer.height = 150;
        newer.weight = 50;
        AtomicReference<String> updated = new AtomicReference<String>();
        // This update sets only height and weight and leaves gender unset.
        transport.updateProfile(newer, Await.into(updated));
        assertEquals("ok", Await.value(updated::get));
        SettingNetSyncManager.getInstance(mContext).doProfileSync();
        Await.value(() -> preference.isDirty() ? null : true);
        // The newer server copy replaces the dirty local one.
        assertEquals(150, preference.getHeight());
        // The server copy had no gender, so the local gender becomes NA.
        assertEquals(Gender.NA, preference.getGender());
    }

    @Test
    public void planChangeSentThenNewerServerCopyTaken() throws Exception {
        final PlanPreference preference = PlanPreference.getInstance(mContext);
        preference.saveTargetStep(12000);
        SettingNetSyncManager.getInstance(mContext).doPlanSync();
        Await.value(() -> preference.isDirty() ? null : true);

        PlanTransport transport = PlanTransport.getInstance(mContext);
        final AtomicReference<Plan> got = new AtomicReference<Plan>();
        // A failure leaves got unset, so Await.value below does not return a plan in that case.
        transport.getPlan(new PlanTransport.PlanListener() {
            @Override
            public void onSuccess(Plan plan) {
                got.set(plan);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
        Plan server = Await.value(got::get);
        assertEquals(12000, server.steps);
        // The server holds distance in metres, while the preference holds it in kilometres.
        assertEquals(preference.getTargetDistance() * 1000, server.distance, 0.01f);
        // The pushed plan carries the local _mtime unchanged.
        assertEquals(preference.getMTime(), server._mtime);

        // Same pattern as the profile test: the local edit is older than the server write that
        // follows the pause.
        preference.saveTargetStep(9000);
        Thread.sleep(5);
        Plan newer = new Plan();
        newer.steps = 8000;
        newer.calories = 300;
        newer.distance = 5000;
        assertEquals(0, transport.updatePlanSync(newer).errCode);
        SettingNetSyncManager.getInstance(mContext).doPlanSync();
        Await.value(() -> preference.isDirty() ? null : true);
        assertEquals(8000, preference.getTargetStep());
        // 5000 m on the server becomes 5 km locally.
        assertEquals(5f, preference.getTargetDistance(), 0.001f);
    }

    @Test
    public void aPlanMissingItsCaloriesAndDistanceIsNotSent() {
        PlanTransport transport = PlanTransport.getInstance(mContext);
        Plan stored = new Plan();
        stored.steps = 7000;
        stored.calories = 250;
        stored.distance = 4000;
        // Establishes a complete plan on the server for the refused update to be compared against.
        assertEquals(0, transport.updatePlanSync(stored).errCode);

        // As read from a reply without those fields.
        Plan partial = new Plan();
        partial.steps = 9000;
        partial.calories = Float.NaN;
        partial.distance = Float.NaN;
        // A later _mtime, so the refusal cannot come from the plan being older than the stored
        // one.
        partial._mtime = System.currentTimeMillis() + 60000;
        // Both update calls refuse a plan with NaN calories and distance, returning -1.
        assertEquals(-1, transport.updatePlanSync(partial).errCode);
        assertEquals(-1, transport.updatePlanXSync(partial).commonResult.errCode);
        // The stored plan is unchanged by the refused updates.
        Plan server = transport.getPlanSync().plan;
        assertEquals(7000, server.steps);
        assertEquals(250f, server.calories, 0.01f);
        assertEquals(4000f, server.distance, 0.01f);
    }
}
