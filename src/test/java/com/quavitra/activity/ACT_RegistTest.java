/*
 * Drives registration end to end against a local server, and checks field validation before any
 * request is made. A successful registration opens the login screen with the progress dialog
 * closed. Logging in there stores a profile whose token and image name the server accepts. The
 * head-picture test picks an image twice: once as a bitmap extra and once as only a content URI.
 * It expects the registered head to be served at 100 pixels wide in the end.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;

import com.baidu.wearable.preference.ProfilePreference;
import com.oppo.wearable.R;
import com.oppo.wearable.server.Account;
import com.oppo.wearable.server.LocalServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACT_RegistTest {

    /**
     * A fresh server for each test, so an account registered in one test is unknown to the others.
     */
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static void fill(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registeredUserLogsInAndMainOpens() throws Exception {
        ACT_Regist regist = Robolectric.buildActivity(ACT_Regist.class).setup().get();
        fill(regist, R.id.regist_user_account_et, "13800000021");
        fill(regist, R.id.regist_user_pwd_et, "abc123");
        fill(regist, R.id.regist_user_confirm_pwd_et, "abc123");
        regist.findViewById(R.id.regist_regist_btn).performClick();
        // Registration answers asynchronously, so the test polls until some activity has been
        // started before it takes that intent.
        Account.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(regist).getNextStartedActivity();
        assertEquals(ACT_Login.class.getName(), toLogin.getComponent().getClassName());
        // By then the progress dialog shown during the request must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The login screen is built from the exact intent that registration started, so any extras
        // it carries reach the login activity.
        ACT_Login login = Robolectric.buildActivity(ACT_Login.class, toLogin).setup().get();
        fill(login, R.id.login_user_name_et, "13800000021");
        fill(login, R.id.login_user_pwd_et, "abc123");
        login.findViewById(R.id.login_login_btn).performClick();
        Account.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ACT_Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ProfilePreference profile = ProfilePreference.getInstance(login);
        assertEquals("oppo", profile.getName());
        // The stored image name must begin with the account name, as the server derives it from
        // that.
        assertTrue(profile.getImageUrl().startsWith("13800000021_IMG_"));
        // The stored token must be accepted by the ranking service, which the test reads as reCode
        // 1.
        assertEquals(1, Account.post("http://203.0.113.10:9999/oppo/api/oppo/services/userRanking", "token", profile.getToken()).getInt("reCode"));
        // The image name stored at login must point to a non-empty file on the server.
        assertTrue(Account.get(mServer.url() + "/wear/images/wear/userimg/" + profile.getImageUrl()).length > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedHeadIsSentWithTheRegistration() throws Exception {
        ACT_Regist regist = Robolectric.buildActivity(ACT_Regist.class).setup().get();
        regist.findViewById(R.id.regist_head_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(regist).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap picked = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The first answer delivers the picture itself as a 100 by 100 bitmap in the "data" extra.
        shadowOf(regist).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // A gallery that answers with the picture's address alone: it is read from there at the asked size.
        Uri uri = Uri.parse("content://media/external/images/media/8");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver is primed with a 300 by 300 PNG at this URI, so the screen can read
        // the picture from the URI alone.
        shadowOf(regist.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        regist.findViewById(R.id.regist_head_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_select).performClick();
        shadowOf(regist).receiveResult(shadowOf(regist).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));

        fill(regist, R.id.regist_user_account_et, "13800000023");
        fill(regist, R.id.regist_user_pwd_et, "abc123");
        fill(regist, R.id.regist_user_confirm_pwd_et, "abc123");
        regist.findViewById(R.id.regist_regist_btn).performClick();
        // Success is signalled only by this toast, so the test waits for it before logging in.
        Account.waitFor(() -> "Registered. Please log in.".equals(ShadowToast.getTextOfLatestToast()));
        String head = Account.login("13800000023", "abc123").getString("userImg");
        assertTrue(head.startsWith("13800000023IMG_"));
        byte[] served = Account.get(mServer.url() + "/oppo/images/oppo/userimg/" + head);
        // The file the server holds must decode to a picture 100 pixels wide, even though the last
        // pick was a 300-pixel image.
        assertEquals(100, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
    }

    @Test
    public void emptyMismatchedAndWeakPasswordsAreRefused() {
        ACT_Regist regist = Robolectric.buildActivity(ACT_Regist.class).setup().get();
        // Each case gives account, password, confirmation, and the expected toast. Each case
        // breaks exactly one rule, so it reaches its own message. The fourth case is six
        // characters long but all digits, and is still refused.
        String[][] cases = {
                {"", "abc123", "abc123", regist.getString(R.string.user_name_not_null)},
                {"13800000022", "", "abc123", regist.getString(R.string.user_password_not_null)},
                {"13800000022", "abc123", "", regist.getString(R.string.user_confirm_password_not_null)},
                {"13800000022", "123456", "123456", "密码必须为6位以上的非纯数字组合!"},
                {"13800000022", "abc123", "abc124", regist.getString(R.string.password_inconformity)},
        };
        for (String[] c : cases) {
            fill(regist, R.id.regist_user_account_et, c[0]);
            fill(regist, R.id.regist_user_pwd_et, c[1]);
            fill(regist, R.id.regist_user_confirm_pwd_et, c[2]);
            regist.findViewById(R.id.regist_regist_btn).performClick();
            // The toast must appear at once on the click, with no waiting, because validation
            // happens before any request.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case may get as far as the progress dialog, which proves that no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
