/*
 * Tests where the welcome screen leads once its fade ends. With a stored birth date, height and
 * weight it opens the main flip screen. With the height missing it opens the sign-in screen.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.baidu.sapi2.activity.LoginActivity;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.util.VersionUtil;
import com.oppo.wearable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Checks the version label, then advances the main looper by 2100 ms so the delayed routing
     * runs. It returns the class of the activity the welcome screen started after finishing.
     */
    private String routeAfterFade() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(VersionUtil.getApkVersionName(activity),
                ((TextView) activity.findViewById(R.id.about_version_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withAProfileTheFadeLeadsToTheMainScreen() {
        ProfilePreference profile = ProfilePreference.getInstance(RuntimeEnvironment.getApplication());
        profile.saveBirth(1985, 6, 7);
        profile.saveHeight(180);
        profile.saveWeight(80);
        assertEquals(FlipActivity.class.getName(), routeAfterFade());
    }

    @Test
    public void withoutHeightTheFadeLeadsToSignIn() {
        ProfilePreference profile = ProfilePreference.getInstance(RuntimeEnvironment.getApplication());
        // Clearing first removes any height stored earlier, so only birth and weight remain.
        profile.clear();
        profile.saveBirth(1985, 6, 7);
        profile.saveWeight(80);
        assertEquals(LoginActivity.class.getName(), routeAfterFade());
    }
}
