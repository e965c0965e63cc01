/*
 * Robolectric tests of the first screens. A first start, with no first-start tag stored, goes from
 * the welcome screen to the guide, and a later start goes to the main screen. On the guide, the
 * page dots, the progress strip and a local page broadcast follow the pager, and the join button
 * leads on to login. Each test gets a fresh application, so the setting singleton is cleared
 * before each test and the application is handed to Destroy.executor after it.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.baidu.wearable.Destroy;
import com.oppo.sportdetector.manager.SettingManager;
import com.oppo.wearable.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ACT_WelcomeGuidTest {

    private Application mApp;

    @Before
    public void firstStart() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // SettingManager keeps the first context it got; each test has a new application.
        Field instance = SettingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so set is given a null target object.
        instance.set(null, null);
    }

    @After
    public void stopWhatInitStarted() {
        Destroy.executor(mApp);
    }

    /**
     * Pops the oldest activity start still queued in the shadow instrumentation, so each call sees
     * the next start; with none queued the shadow gives null and the call ends in a
     * NullPointerException instead of an assertion message.
     */
    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Gives the resource id that the ImageView's current drawable was loaded from, as
     * Robolectric's drawable shadow records it, so a dot's state is told by which drawable it
     * shows.
     */
    private static int shown(ACT_Guid guid, int id) {
        return shadowOf(((ImageView) guid.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsTheGuideALaterStartOpensMain() {
        // With no first-start tag, the guide is started and the welcome screen finishes without
        // the looper being run.
        ACT_Welcome first = Robolectric.buildActivity(ACT_Welcome.class).setup().get();
        assertEquals(ACT_Guid.class.getName(), started(first));
        assertTrue(first.isFinishing());

        // Storing the tag makes the next welcome screen take the other branch.
        SettingManager.getInstance(mApp).initFirstStartTag();
        ACT_Welcome later = Robolectric.buildActivity(ACT_Welcome.class).setup().get();
        // The check comes after 10 ms of main-looper time, so a start posted with a delay up to
        // that still counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(ACT_Main.class.getName(), started(later));
        assertTrue(later.isFinishing());
    }

    @Test
    public void guideDotsFollowThePagesAndJoinOpensLogin() {
        ActivityController<ACT_Guid> controller = Robolectric.buildActivity(ACT_Guid.class).setup();
        ACT_Guid guid = controller.get();
        // Collects every page broadcast sent after setup; broadcasts sent while the guide was
        // being created are not counted.
        final List<Intent> heard = new ArrayList<Intent>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(guid).registerReceiver(listener, new IntentFilter("com.quavitra.util.ACTION_GUID"));
        ViewPager pager = (ViewPager) guid.findViewById(R.id.guid_vp);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(R.drawable.guid_page_number, shown(guid, R.id.guid_iv1));

        // Going to page 2 and idling lets the page-change work run: dot 3 takes the selected
        // drawable, dot 1 the normal one, and the progress strip animates.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.guid_page_number, shown(guid, R.id.guid_iv3));
        assertEquals(R.drawable.guid_page_number_normal, shown(guid, R.id.guid_iv1));
        assertNotNull(guid.findViewById(R.id.guid_progress_ll).getAnimation());
        // Page 3 is the last page; there the strip is hidden and its animation cleared.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, guid.findViewById(R.id.guid_progress_ll).getVisibility());
        // A view that is gone but still animating is drawn all the same.
        assertNull(guid.findViewById(R.id.guid_progress_ll).getAnimation());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, guid.findViewById(R.id.guid_progress_ll).getVisibility());
        assertNotNull(guid.findViewById(R.id.guid_progress_ll).getAnimation());
        // Three page changes (0 to 2, 2 to 3, 3 to 2) gave three broadcasts, one per change.
        assertEquals(3, heard.size());

        guid.findViewById(R.id.guid_click_join_btn).performClick();
        // A null receiver returns the current sticky intent for the filter without registering
        // anything, so a non-null result shows the join click sent this action as a sticky
        // broadcast; the click also clears the tip flag and starts login.
        Intent sticky = mApp.registerReceiver(null, new IntentFilter("com.quavitra.util.ACTION_SHOW_COMPLETEINFO_DIALOG"));
        assertNotNull(sticky);
        assertFalse(SettingManager.getInstance(mApp).isNeedShowTip());
        assertEquals(ACT_Login.class.getName(), started(guid));

        // Once the guide is gone none of its pages listens for the page broadcast.
        controller.pause().stop().destroy();
        // LocalBroadcastManager keeps one instance per process, so unregistering through the
        // application removes the listener added through the guide; sendBroadcast then returns
        // false only if no receiver at all matches.
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(listener);
        assertFalse(LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("com.quavitra.util.ACTION_GUID")));
    }
}
