/*
 * Checks the update check made by UpdateFragment against a local server that offers versions with
 * change logs. check adds the fragment to a plain activity, waits until the server has counted one
 * more check, then polls for a dialog and returns it or null. The test then ticks the dialog's
 * ignore box and presses the negative button. That stores the ignored version, so a later check
 * shows nothing until a newer version appears.
 */
package com.baidu.wearable.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.wearable.net.Await;
import com.oppo.wearable.R;
import com.oppo.wearable.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {

    private LocalServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Runs one check, the way the main screen adds the fragment; waits for its thread. */
    private AlertDialog check() throws InterruptedException {
        ShadowDialog.reset();
        // The count taken before adding the fragment tells the wait below when this call's request
        // has reached the server.
        final int checks = mServer.clientUpdate().getCheckCount();
        // Clearing the stored last check time before each call lets several checks run within one
        // test.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().remove("last_update_time").commit();
        mActivity.getFragmentManager().beginTransaction().add(new UpdateFragment(), null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // The lambda yields null until the count grows, so Await.value keeps waiting.
        Await.value(() -> mServer.clientUpdate().getCheckCount() > checks ? true : null);
        // The answer is read and the dialog posted after the server counted the check.
        for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when no dialog appeared within about 3 s (150 polls of 20 ms).
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionShowsItsChangeLogAndAnIgnoredOneIsNotOfferedAgain() throws Exception {
        mServer.clientUpdate().addVersion(2, "Faster sync");
        AlertDialog dialog = check();
        assertEquals("Faster sync", ((TextView) dialog.findViewById(R.id.update_chlog)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.update_ignore)).setChecked(true);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("ignored_version", -1));

        // Version 2 is now ignored, so the same offer shows no dialog; version 3 is newer than the
        // ignored one and is offered.
        assertNull(check());
        mServer.clientUpdate().addVersion(3, "Sleep charts");
        assertEquals("Sleep charts", ((TextView) check().findViewById(R.id.update_chlog)).getText().toString());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        mServer.clientUpdate().addVersion(1, "This version");
        assertNull(check());
    }
}
