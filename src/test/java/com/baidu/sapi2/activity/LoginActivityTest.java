/*
 * Drives LoginActivity in Robolectric through its intro pager and its sign-in and register forms,
 * checking which page, dots and buttons show and which screen comes next. Each test seeds profile
 * or tracker preferences before starting the activity, because these choose where sign-in or
 * registration leads. Looper idling advances posted and delayed UI work between a user action and
 * its check.
 */
package com.baidu.sapi2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.View.PageIndexView;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.activities.FlipActivity;
import com.baidu.wearable.ui.activities.ProfileActivity;
import com.baidu.wearable.ui.view.OppoViewPager;
import com.oppo.oclick.BaiduOClickBroadcastAdapter;
import com.oppo.oclick.OClickRemoteClickWatcher;
import com.oppo.wearable.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Signing in starts find-phone (Init), whose receivers stay registered for the whole process. */
    @After
    public void tearDown() {
        // Runs after every test, including those that never sign in, so both watchers are stopped
        // regardless.
        BaiduOClickBroadcastAdapter.stop(RuntimeEnvironment.getApplication());
        OClickRemoteClickWatcher.stopWatch(RuntimeEnvironment.getApplication());
    }

    private LoginActivity start() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist and are attached.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void introPagesShowDotsAndButtonsUntilTheLoginPage() {
        LoginActivity activity = start();
        OppoViewPager pager = (OppoViewPager) activity.findViewById(R.id.viewPager);
        PageIndexView dots = (PageIndexView) activity.findViewById(R.id.pageIndexView);
        // Four pages but three dots: the last page, the login form, has no dot of its own.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isShown());

        pager.setCurrentItem(1, false);
        // Idling runs the posted page-change work before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dots.getVisibility());
        pager.setCurrentItem(3, false);
        // Reaching page 3 hides the dots and both intro buttons once the delayed work within 400
        // ms has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.hasOLifeButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.goto_register).getVisibility());

        pager.setCurrentItem(0, false);
        // Going back to an intro page brings the sign-in button back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hasOLifeButton).getVisibility());
    }

    @Test
    public void signingInWithoutAProfileOpensTheGuideProfile() {
        // With the profile cleared, signing in has no profile to use and must lead to the guide.
        ProfilePreference.getInstance(RuntimeEnvironment.getApplication()).clear();
        LoginActivity activity = start();
        activity.findViewById(R.id.hasOLifeButton).performClick();
        // Tapping the intro's sign-in button moves the pager to the login page; 600 ms lets that
        // delayed work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        OppoViewPager pager = (OppoViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getCurrentItem());
        // The faded-in cover is gone once the login page is in place; back on an intro page, its
        // buttons come back.
        assertEquals(View.GONE, activity.findViewById(R.id.login_animate_forground).getVisibility());
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hasOLifeButton).getVisibility());
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.login_login_btn).performClick();
        // With an empty user name the form only shows the tip toast and starts nothing.
        assertEquals(activity.getString(R.string.sapi_username_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.login_user_name_et)).setText("walker");
        // A user name alone is enough for this sign-in to go through.
        activity.findViewById(R.id.login_login_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The flag tells ProfileActivity it was reached from the guide, and the login activity
        // finishes behind it.
        assertTrue(next.getBooleanExtra("from_guide_key", false));
        assertTrue(BDAccountManager.getInstance(activity).isLogin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registeringWithAProfileAndTrackerOpensTheMainScreen() {
        // A complete profile plus phone tracker registration are what send a new account straight
        // to FlipActivity.
        ProfilePreference profile = ProfilePreference.getInstance(RuntimeEnvironment.getApplication());
        profile.saveGender(Gender.female);
        profile.saveBirth(1990, 2, 3);
        profile.saveHeight(165);
        profile.saveWeight(55);
        TrackerHelper.getInstance(RuntimeEnvironment.getApplication()).savePhoneRegisterInfo();
        LoginActivity activity = start();
        activity.findViewById(R.id.goto_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.regist_user_account_et)).setText("runner");
        ((EditText) activity.findViewById(R.id.displayname)).setText("Runner");
        activity.findViewById(R.id.regist_regist_btn).performClick();
        assertEquals(FlipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The display name typed into the form is stored as account user data under
        // key_display_name.
        assertEquals("Runner", BDAccountManager.getInstance(activity).getUserData("key_display_name"));
        // The register tab stays selected after the switch to the register form.
        assertTrue(activity.findViewById(R.id.regist).isSelected());
    }

}
