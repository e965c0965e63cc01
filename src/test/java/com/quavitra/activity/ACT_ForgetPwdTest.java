/*
 * Runs the forgotten-password screen against a local server holding a user registered in setUp.
 * The first test captures standard output while a code is requested, reads the six-digit code the
 * server prints beside the mail address, and resets the password with it. The new password must
 * then log in. The other tests check the network-error toasts against a stopped server, and the
 * local checks on phone, email, code and password.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.oppo.wearable.R;
import com.oppo.wearable.server.Account;
import com.oppo.wearable.server.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACT_ForgetPwdTest {

    private LocalServer mServer;
    private ACT_ForgetPwd mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        Account.registerAndLogin("13800000031", "Ann");
        mActivity = Robolectric.buildActivity(ACT_ForgetPwd.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void fill(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    private void reset(String code, String password, String confirm) {
        fill(R.id.forget_pwd_identifying_et, code);
        fill(R.id.forget_pwd_user_pwd_et, password);
        fill(R.id.forget_pwd_user_confirm_pwd_et, confirm);
        mActivity.findViewById(R.id.forget_password).performClick();
    }

    @Test
    public void mailedCodeResetsThePasswordAndTheNewOneLogsIn() throws Exception {
        fill(R.id.forget_pwd_user_phone_et, "13800000031");
        fill(R.id.forget_pwd_email_et, "ann@example.com");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The server's output is caught in log, and the finally block puts the real stream back
        // even when the wait times out.
        System.setOut(new PrintStream(log, true));
        try {
            mActivity.findViewById(R.id.phone_verifycode).performClick();
            Account.waitFor(() -> "The verification code was sent to ann@example.com.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setOut(out);
        }
        // group(1) holds the six digits printed after the address.
        Matcher code = Pattern.compile("ann@example.com: (\\d{6})").matcher(log.toString());
        code.find();

        // Asking again right after a code was sent shows identifiying_send instead.
        mActivity.findViewById(R.id.phone_verifycode).performClick();
        assertEquals(mActivity.getString(R.string.identifiying_send), ShadowToast.getTextOfLatestToast());

        // A password and confirmation that differ are refused with password_inconformity, checked
        // at once.
        reset(code.group(1), "new123", "new124");
        assertEquals(mActivity.getString(R.string.password_inconformity), ShadowToast.getTextOfLatestToast());
        reset(code.group(1), "new123", "new123");
        // The reset reply is handled on the main looper, so the wait idles it until ACT_Login has
        // been started.
        Account.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertEquals(ACT_Login.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        Account.login("13800000031", "new123");
    }

    @Test
    public void networkErrorsAreShownAndTheCodeCanBeAskedForAgain() {
        String closed = mServer.url();
        mServer.stop();
        // The property points the app at the stopped server's address, so every request fails with
        // the network error.
        System.setProperty("wearable.server", closed);
        String failed = mActivity.getString(R.string.str_login_network_error);
        fill(R.id.forget_pwd_user_phone_et, "13800000031");
        fill(R.id.forget_pwd_email_et, "ann@example.com");
        for (int i = 0; i < 2; i++) {
            // Clearing toasts first keeps the wait from passing on the previous round's toast; the
            // second round shows the button still answers after a failure.
            ShadowToast.reset();
            mActivity.findViewById(R.id.phone_verifycode).performClick();
            Account.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        }
        ShadowToast.reset();
        reset("123456", "new123", "new123");
        Account.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneEmailAndCodeAreChecked() {
        // Each row gives the phone, the email and the toast the code button is expected to show.
        String[][] cases = {
                {"", "ann@example.com", mActivity.getString(R.string.user_name_not_null)},
                {"13800000031", "", mActivity.getString(R.string.email_not_null)},
                {"12345", "ann@example.com", mActivity.getString(R.string.please_input_right_phone)},
                {"13800000031", "ann.example.com", mActivity.getString(R.string.please_input_right_email)},
        };
        for (String[] c : cases) {
            fill(R.id.forget_pwd_user_phone_et, c[0]);
            fill(R.id.forget_pwd_email_et, c[1]);
            mActivity.findViewById(R.id.phone_verifycode).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        reset("", "new123", "new123");
        assertEquals(mActivity.getString(R.string.identifiying_not_null), ShadowToast.getTextOfLatestToast());
        // An all-digit password of six characters is refused with the toast below.
        reset("123456", "123456", "123456");
        assertEquals("密码必须为6位以上的非纯数字组合!", ShadowToast.getTextOfLatestToast());
    }
}
