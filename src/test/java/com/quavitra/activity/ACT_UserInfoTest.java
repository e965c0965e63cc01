/*
 * Runs the user-info screen against a local server with a freshly registered, logged-in user whose
 * profile has been seeded. Each row opens a dialog that starts from the stored value. Confirming a
 * dialog stores the choice in the profile at once and redraws the row. Name and head-picture
 * changes are also uploaded, and success or failure is reported by a toast. A head picked from the
 * gallery is saved as a file, and the same file name is then served by the server.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.ui.widget.HorizontalNumberPicker;
import com.oppo.wearable.R;
import com.oppo.wearable.server.Account;
import com.oppo.wearable.server.LocalServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACT_UserInfoTest {

    private LocalServer mServer;
    private ProfilePreference mProfile;
    private ACT_UserInfo mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
        mProfile = ProfilePreference.getInstance(RuntimeEnvironment.getApplication());
        // The profile singleton outlives tests, so it is cleared before the seeding; otherwise
        // values left by an earlier test could satisfy the assertions.
        mProfile.clear();
        mProfile.saveToken(Account.registerAndLogin("13800000011", "Ann"));
        mProfile.saveName("Ann");
        mProfile.saveGender(Gender.male);
        mProfile.saveHeight(170);
        mProfile.saveWeight(60);
        mProfile.saveBirth(1990, 5, 6);
        // The points value passed here is expected to appear on screen as "12".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACT_UserInfo.class).putExtra("point_key", 12);
        mActivity = Robolectric.buildActivity(ACT_UserInfo.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** Clicks the row holding the view, which opens its dialog. */
    private Dialog open(int id) {
        View view = mActivity.findViewById(id);
        (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void nameEditIsStoredAndSent() throws Exception {
        assertEquals("Ann", text(R.id.user_name_tv));
        assertEquals("12", text(R.id.done_point_tv));
        Dialog dialog = open(R.id.user_name_tv);
        ((EditText) dialog.findViewById(R.id.edit_name_et)).setText("Annie");
        dialog.findViewById(R.id.sure_btn).performClick();
        // The local profile changes at once, before the upload has finished.
        assertEquals("Annie", mProfile.getName());
        Account.waitFor(() -> "Name saved.".equals(ShadowToast.getTextOfLatestToast()));
        // A new login must return the new nickname, which proves the server stored it.
        assertEquals("Annie", Account.login("13800000011", "abc123").getString("nickname"));
    }

    @Test
    public void dialogsStartFromTheProfileAndStoreTheChoice() {
        assertEquals("Male", text(R.id.user_sex_tv));
        open(R.id.user_sex_tv).findViewById(R.id.sex_female_tv).performClick();
        assertEquals(Gender.female, mProfile.getGender());
        assertEquals("Female", text(R.id.user_sex_tv));

        Dialog height = open(R.id.user_height_tv);
        HorizontalNumberPicker picker = (HorizontalNumberPicker) height.findViewById(R.id.height_picker);
        // The picker opens at the stored height, 170, not at a default.
        assertEquals(170, picker.getValue());
        picker.setValue(181);
        height.findViewById(R.id.sure_btn).performClick();
        assertEquals(181, mProfile.getHeight());
        assertEquals("181cm", text(R.id.user_height_tv));

        Dialog weight = open(R.id.user_weight_tv);
        // The weight dialog reuses the height picker's id.
        picker = (HorizontalNumberPicker) weight.findViewById(R.id.height_picker);
        assertEquals(60, picker.getValue());
        picker.setValue(65);
        weight.findViewById(R.id.sure_btn).performClick();
        assertEquals(65, mProfile.getWeight());

        Dialog birthday = open(R.id.user_birthday_tv);
        // The month picker opens on the stored month, 5.
        assertEquals(5, ((HorizontalNumberPicker) birthday.findViewById(R.id.month_picker)).getValue());
        ((HorizontalNumberPicker) birthday.findViewById(R.id.year_picker)).setValue(1991);
        birthday.findViewById(R.id.sure_btn).performClick();
        assertEquals(1991, mProfile.getYear());
        assertEquals(6, mProfile.getDay());
        // Only the year was changed, so day 6 and month 5 stay; the row shows the date
        // zero-padded, as 1991-05-06.
        assertEquals("1991-05-06", text(R.id.user_birthday_tv));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedHeadIsStoredAndUploaded() throws Exception {
        open(R.id.user_head_iv).findViewById(R.id.gallery_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap picked = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));

        String path = mProfile.getHead();
        // The picked bitmap must be written to a real file, whose path is kept in the profile.
        assertTrue(new File(path).isFile());
        Account.waitFor(() -> "Head picture saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded file is named by the part of the local path after "Camera", so the same
        // part is used to fetch it from the server.
        String file = path.substring(path.lastIndexOf("Camera") + "Camera".length());
        byte[] served = Account.get(mServer.url() + "/wear/images/wear/userimg/" + file);
        assertEquals(100, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());

        // A gallery that answers with the picture's address alone: it is read from there at the asked size.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(mActivity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        open(R.id.user_head_iv).findViewById(R.id.gallery_select).performClick();
        // The toast is cleared so that the wait below can only be met by the second upload's
        // toast.
        ShadowToast.reset();
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        Account.waitFor(() -> "Head picture saved.".equals(ShadowToast.getTextOfLatestToast()));
        String again = mProfile.getHead();
        served = Account.get(mServer.url() + "/wear/images/wear/userimg/"
                + again.substring(again.lastIndexOf("Camera") + "Camera".length()));
        // A 300-pixel image reached only through its URI must also end up 100 pixels wide on the
        // server.
        assertEquals(100, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
    }

    @Test
    public void failedNameAndHeadUploadsSaySo() {
        String closed = mServer.url();
        mServer.stop();
        // The server is stopped while its URL stays in the wearable.server property, so the
        // uploads below reach nothing.
        System.setProperty("wearable.server", closed);
        String failed = mActivity.getString(R.string.str_login_network_error);
        open(R.id.user_head_iv).findViewById(R.id.gallery_select).performClick();
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The failure is reported only after the progress dialog closes, so the test waits for
        // that before checking the toast.
        Account.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // The head upload's failure toast is cleared, so the wait below needs a fresh toast from
        // the name upload.
        ShadowToast.reset();
        Dialog dialog = open(R.id.user_name_tv);
        ((EditText) dialog.findViewById(R.id.edit_name_et)).setText("Annie");
        dialog.findViewById(R.id.sure_btn).performClick();
        Account.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
