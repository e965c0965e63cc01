/*
 * Drives the login screen against a LocalServer started before each test and stopped after it,
 * filling both fields and clicking through logIn, then checking the latest toast, the progress
 * dialog and the next started activity.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.oppo.wearable.R;
import com.oppo.wearable.server.Account;
import com.oppo.wearable.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACT_LoginTest {

    private LocalServer mServer;
    private ACT_Login mLogin;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        mLogin = Robolectric.buildActivity(ACT_Login.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Sets both fields and clicks, so each call is one attempt with exactly these values; an empty
     * field is refused with a message from the app's own string resources.
     */
    private void logIn(String phone, String password) {
        ((EditText) mLogin.findViewById(R.id.login_user_name_et)).setText(phone);
        ((EditText) mLogin.findViewById(R.id.login_user_pwd_et)).setText(password);
        mLogin.findViewById(R.id.login_login_btn).performClick();
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefusedWithTheirMessages() throws Exception {
        logIn("", "abc123");
        assertEquals(mLogin.getString(R.string.user_name_not_null), ShadowToast.getTextOfLatestToast());
        logIn("13800000041", "");
        assertEquals(mLogin.getString(R.string.user_password_not_null), ShadowToast.getTextOfLatestToast());

        // Creates the account on the server, so the attempt with abc999 is refused with the
        // server's text rather than a local check.
        Account.registerAndLogin("13800000041", "Ann");
        logIn("13800000041", "abc999");
        Account.waitFor(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog is gone and no other screen was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(mLogin).getNextStartedActivity());
    }

    @Test
    public void networkErrorTakesTheProgressDownAndSaysSo() {
        // Keeps the address, stops the server and points the wearable.server property at it, so
        // the login request finds nothing answering there.
        String closed = mServer.url();
        mServer.stop();
        System.setProperty("wearable.server", closed);
        logIn("13800000042", "abc123");
        // Waits for the dialog to close after the failed request, then expects the network-error
        // string.
        Account.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(mLogin.getString(R.string.str_login_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tryOutOpensMainWithoutLogin() {
        mLogin.findViewById(R.id.login_try_out_tv).performClick();
        assertEquals(ACT_Main.class.getName(), shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
    }
}
