/*
 * Sends the bracelet's click broadcasts to the app's receivers and checks the find-phone ring. A
 * double click raises the ring volume, starts a media player and vibration, and shows a dialog. A
 * single click, the dialog's button or another double click stops it all and puts the ring volume
 * back. The media player is given a 1.8 s sound, so the end of the sound can be reached by
 * advancing looper time. Each test resets FindPhoneUtils' kept instance and starts its receivers,
 * and tearDown unregisters them.
 */
package com.oppo.oclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.oppo.oclick.FindPhone.FindPhoneUtils;
import com.oppo.wearable.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The bracelet's button clicks, received as the app's start-up (Init) joins them. */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {
    private Application mApp;
    private AudioManager mAudio;
    /**
     * The ring volume expected while the phone rings.
     */
    private int mRaised;
    /**
     * Every MediaPlayer the app creates, in order, so tests can count how often the ring started.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // FindPhoneUtils keeps the first context it is given for the whole process, and every
        // test runs with a new application.
        Field instance = FindPhoneUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The device's media player: the sound (three beeps) lasts 1.8 s; each player made is kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        mAudio = (AudioManager) mApp.getSystemService(AudioManager.class);
        // 5 is the volume every way of stopping must bring back.
        mAudio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // RingHelper raises the ring volume to 11, as far as the stream goes (7 here).
        mRaised = Math.min(11, mAudio.getStreamMaxVolume(AudioManager.STREAM_RING));

        // Both must be started before a click is sent; tearDown stops them in the same pair.
        BaiduOClickBroadcastAdapter.start(mApp);
        OClickRemoteClickWatcher.startWatch(mApp);
    }

    @After
    public void tearDown() {
        BaiduOClickBroadcastAdapter.stop(mApp);
        OClickRemoteClickWatcher.stopWatch(mApp);
    }

    @Test
    public void doubleClickRingsAndShowsTheDialogASingleClickOrItsButtonStopsTheRing() {
        click(Constants.ACTION_BAIDU_DOUBLE_CLICK);
        assertEquals(mRaised, mAudio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(1, mPlayers.size());
        assertTrue(mPlayers.get(0).isPlaying());
        assertTrue(shadowOf(vibrator()).isVibrating());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.alerts_dialog_title), text(dialog, R.id.title));
        assertEquals(mApp.getString(R.string.find_phone_notice_message), text(dialog, R.id.message));

        click(Constants.ACTION_BAIDU_SINGLE_CLICK);
        assertFalse(dialog.isShowing());
        assertEquals(5, mAudio.getStreamVolume(AudioManager.STREAM_RING));
        assertFalse(shadowOf(vibrator()).isVibrating());
        // With no dialog a single click does nothing.
        click(Constants.ACTION_BAIDU_SINGLE_CLICK);
        // No second player, so the click started no ring.
        assertEquals(1, mPlayers.size());
        assertFalse(dialog.isShowing());

        // The next double click finds the phone again; the dialog's button stops it too.
        click(Constants.ACTION_BAIDU_DOUBLE_CLICK);
        assertEquals(2, mPlayers.size());
        assertTrue(mPlayers.get(1).isPlaying());
        // The earlier dialog reference shows again, so the same dialog is reused for the next
        // ring.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positiveButton).performClick();
        // Idling lets anything the button posted run before the checks.
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(5, mAudio.getStreamVolume(AudioManager.STREAM_RING));
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void secondDoubleClickStopsTheRingAndTheEndOfTheSoundRestoresTheVolume() {
        click(Constants.ACTION_BAIDU_DOUBLE_CLICK);
        // A double click while ringing stops the ring instead of starting another.
        click(Constants.ACTION_BAIDU_DOUBLE_CLICK);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, mAudio.getStreamVolume(AudioManager.STREAM_RING));

        click(Constants.ACTION_BAIDU_DOUBLE_CLICK);
        assertEquals(mRaised, mAudio.getStreamVolume(AudioManager.STREAM_RING));
        // Three seconds pass the end of the 1.8 s sound, so its completion restores the volume
        // without any click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(5, mAudio.getStreamVolume(AudioManager.STREAM_RING));
    }

    private void click(String action) {
        // Broadcasts reach the receivers on the main looper, so each click idles it before the
        // caller checks the result.
        mApp.sendBroadcast(new Intent(action));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Vibrator vibrator() {
        return (Vibrator) mApp.getSystemService(Vibrator.class);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
