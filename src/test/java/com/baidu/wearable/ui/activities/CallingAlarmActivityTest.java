/*
 * Tests CallingAlarmActivity's list of at most five alarm contacts, using a fake contacts
 * provider. pick drives the activity's add button and delivers a chosen contact as an activity
 * result. Contact loading and photo loading finish later, so tests poll with waitFor while idling
 * the main looper. row forces a layout pass, so that list rows exist before they are read. setUp
 * registers the provider and clears the saved contact ids before the activity starts.
 */
package com.baidu.wearable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.wearable.preference.AlarmPreference;
import com.oppo.wearable.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallingAlarmActivityTest {

    /**
     * The phone's contacts: one data row (name and number) per contact, contact i with contact id
     * 100 + i and raw contact id 200 + i. Only Friend 7 has a photo.
     */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory database that backs the provider's data rows.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                    + " photo_id INTEGER DEFAULT 0, contact_id INTEGER, raw_contact_id INTEGER)");
            // Seven rows, with numbers such as "13800000001" for Friend 1. photo_id is 1 only for
            // Friend 7.
            for (int i = 1; i <= 7; i++) {
                mDb.execSQL("INSERT INTO data (_id, display_name, data1, photo_id, contact_id, raw_contact_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[] {i, "Friend " + i, "1380000000" + i, i == 7 ? 1 : 0, 100 + i, 200 + i});
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Photo requests address a contact id as the second path segment. Only 107, Friend 7,
            // gets a row. Every other contact gets an empty cursor with the requested columns.
            if (uri.getPathSegments().get(0).equals("contacts")) {
                MatrixCursor photo = new MatrixCursor(projection);
                if (uri.getPathSegments().get(1).equals("107")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // A 4×4 bitmap compressed to PNG serves as the photo bytes.
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                    photo.addRow(new Object[] {png.toByteArray()});
                }
                return photo;
            }
            // A data/<id> URI selects that single row and replaces any selection the caller
            // passed. A non-numeric id makes parseLong throw.
            if (uri.getPathSegments().size() > 1) {
                selection = "_id = " + Long.parseLong(uri.getLastPathSegment());
            }
            // Rows are ordered by _id, so the list follows the order in which contacts were
            // picked.
            return mDb.query("data", projection, selection, args, null, null, "_id");
        }

        @Override
        public String getType(Uri uri) {
            // The activity only reads contacts, so the remaining provider methods do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private CallingAlarmActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        // Registers the fake provider under the authority that picked contact URIs use.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        // Clears the contact ids saved by earlier tests, so every test starts with an empty list.
        AlarmPreference.getInstance(RuntimeEnvironment.getApplication()).setContactIDs(null);
        mActivity = Robolectric.buildActivity(CallingAlarmActivity.class).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.calling_alarm_listview);
    }

    /**
     * Polls up to 2000 times at 10 ms intervals, about 20 s, idling the main looper each time so
     * posted results are delivered. It fails if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(true, done.getAsBoolean());
    }

    /** Adds the contact picked in the phone's contact list. */
    private void pick(int id) {
        mActivity.findViewById(R.id.add_calling_alarm_contact).performClick();
        // Clicking add must start the contact picker for a result. That request is answered with
        // the picked contact's data URI.
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.parse("content://com.android.contacts/data/" + id)));
    }

    private View row(int position) {
        // Forces a measure and layout at 480×1600, so the list creates its child rows.
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 1600);
        return mList.getChildAt(position);
    }

    @Test
    public void upToFiveContactsAreListedAndOneCanBeDeleted() throws Exception {
        // The empty view is shown before any contact has been added.
        waitFor(() -> mActivity.findViewById(R.id.calling_alarm_empty_view).getVisibility() == View.VISIBLE);
        for (int id = 1; id <= 5; id++) {
            // A final copy of the loop index is needed for use in the lambda.
            final int count = id;
            pick(id);
            waitFor(() -> mList.getAdapter().getCount() == count);
        }
        assertEquals("Friend 1", ((TextView) row(0).findViewById(R.id.contact_name)).getText().toString());
        assertEquals("13800000001", ((TextView) row(0).findViewById(R.id.contact_phone_num)).getText().toString());

        // A sixth add is refused with the limit toast.
        mActivity.findViewById(R.id.add_calling_alarm_contact).performClick();
        assertEquals(mActivity.getString(R.string.str_vip_list_limit), ShadowToast.getTextOfLatestToast());

        // Deleting Friend 2 moves Friend 3 up to position 1 and removes the id from the saved
        // preference.
        row(1).findViewById(R.id.del_contact).performClick();
        waitFor(() -> mList.getAdapter().getCount() == 4);
        assertEquals("Friend 3", ((TextView) row(1).findViewById(R.id.contact_name)).getText().toString());
        assertEquals(4, AlarmPreference.getInstance(mActivity).getContactIDs().size());

        // Friend 3 is already listed, so picking it again shows the duplicate toast.
        pick(3);
        assertEquals(mActivity.getString(R.string.str_added_vip_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactsPhotoIsItsAvatar() throws Exception {
        // Friend 7 is the only contact whose photo query returns image bytes.
        pick(7);
        waitFor(() -> mList.getAdapter().getCount() == 1);
        ImageView avatar = (ImageView) row(0).findViewById(R.id.contact_avatar);
        // The photo is loaded after the row is shown, so the test polls for a drawable.
        waitFor(() -> avatar.getDrawable() != null);
    }

    @Test
    public void deletingTheLastContactEmptiesTheList() throws Exception {
        // Friend 6 has no photo. Deleting the only contact must bring back the empty view.
        pick(6);
        waitFor(() -> mList.getAdapter().getCount() == 1);
        row(0).findViewById(R.id.del_contact).performClick();
        waitFor(() -> mList.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.calling_alarm_empty_view).getVisibility());
    }
}
