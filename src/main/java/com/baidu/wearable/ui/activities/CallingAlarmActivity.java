/*
 * Keeps a list of at most five contacts, each stored as one string key that joins a display name
 * and a phone number, in a set held by AlarmPreference. A contact picker adds keys, and a row's
 * delete icon removes them. Each change is written in a background task, and the loader is then
 * restarted on the main thread. The loader queries phone data rows whose name and number match the
 * stored keys. On each non-empty load, the set is rebuilt from the rows that were found, and then
 * the cursor is handed to the list adapter.
 */
package com.baidu.wearable.ui.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.wearable.preference.AlarmPreference;
import com.oppo.wearable.R;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The activity is its own loader callback, so every load or restart under NORMAL_LOADER_ID comes
 * back to onCreateLoader and onLoadFinished here.
 */
public class CallingAlarmActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "CallingAlarmActivity";

    /**
     * Request code handed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PICK_CONTACTS = 1;

    /**
     * Both initLoader and every restartLoader use this one id, so a restart replaces the running
     * query instead of adding a second one.
     */
    private static final int NORMAL_LOADER_ID = 0;

    private ImageButton mBackButton;

    private ContactAdapter mContactAdapter;

    private ListView mListview;

    private TextView mEmptyContactsTextview;

    private Context mContext;

    private Button mAddContactButton;

    /**
     * The adapter reads CONTACT_ID and PHOTO_ID to load avatars, and CursorAdapter needs the _ID
     * column to identify rows.
     */
    static final String[] PROJECTION = new String[] { Phone._ID,
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID ,Phone.CONTACT_ID};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_calling_alarm);
        setupView();
        initListView();
        // This runs after initListView because onLoadFinished swaps its cursor into
        // mContactAdapter, which must already exist.
        getSupportLoaderManager().initLoader(NORMAL_LOADER_ID, null, this);
    }

    private void setupView() {
        mListview = (ListView) findViewById(R.id.calling_alarm_listview);
        mEmptyContactsTextview = (TextView) findViewById(R.id.calling_alarm_empty_view);
        mAddContactButton = (Button) findViewById(R.id.add_calling_alarm_contact);
        mAddContactButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is tested with size() == 5. With five stored keys a toast is shown;
                // with any other size, including a null set, the picker opens.
                HashSet<String> mContactIDs = (HashSet<String>) AlarmPreference.getInstance(mContext)
                        .getContactIDs();
                if (mContactIDs != null && mContactIDs.size() == 5) {
                    Toast.makeText(mContext, R.string.str_vip_list_limit,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(ContactsContract.Contacts.CONTENT_URI);
                    // The picker is asked for phone items, so the returned URI points at a row
                    // that has the NUMBER column read in onActivityResult.
                    intent.setType(Phone.CONTENT_TYPE);
                    startActivityForResult(intent, PICK_CONTACTS);
                }
            }
        });
        mBackButton = (ImageButton) findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CallingAlarmActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initListView() {
        // This sets the empty view's visibility from the stored set before any query has run;
        // onLoadFinished sets it again once rows arrive.
        HashSet<String> mContactIDs = (HashSet<String>) AlarmPreference.getInstance(mContext)
                .getContactIDs();
        if (mContactIDs != null && mContactIDs.size() > 0) {
            mEmptyContactsTextview.setVisibility(View.GONE);
        } else {
            mEmptyContactsTextview.setVisibility(View.VISIBLE);
        }
        // The adapter starts with no cursor and shows nothing until onLoadFinished swaps one in.
        mContactAdapter = new ContactAdapter(this);
        mListview.setAdapter(mContactAdapter);
    }

    // Stored contact key combining display name and phone number
    private String genarateSimId(String name, String phone) {
        // Both parts are trimmed, so the name " Ann " with the phone "123 " becomes
        // "@name_Ann@number_123". Adding and deleting build keys the same way, which lets them
        // match.
        return "@name_" + name.trim() + "@number_" + phone.trim();
    }

    private Pair<String, String> getNamePhonePair(String namePhonePair) {
        String name = namePhonePair.substring(
                ("@name_").length(),
                namePhonePair.indexOf("@number_"));

        String phone = namePhonePair.substring(
                namePhonePair.indexOf("@number_") + "@number_".length(),
                namePhonePair.length());
        return new Pair<String, String>(name.trim(), phone.trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (Activity.RESULT_OK == resultCode && PICK_CONTACTS == requestCode) {
            Uri contactData = data.getData();
            if (contactData != null) {
                // With a null projection every column of the picked row is returned, and only the
                // first row is read.
                Cursor c = managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    long id = c.getLong(c.getColumnIndexOrThrow(Phone._ID));
                    String name = c.getString(c
                            .getColumnIndexOrThrow(Phone.DISPLAY_NAME));
                    String phone = c.getString(c
                            .getColumnIndexOrThrow(Phone.NUMBER));
                    String sim_id = genarateSimId(name, phone);
                    HashSet<String> mContactIDs = (HashSet<String>) AlarmPreference
                            .getInstance(mContext).getContactIDs();
                    if (null == mContactIDs) {
                        mContactIDs = new HashSet<String>();
                    }
                    // There are three outcomes. A new key with room left is added, so a set of 4
                    // grows to 5. A key already present shows the "already added" toast. A new key
                    // when the set holds 5 shows the limit toast.
                    if (!mContactIDs.contains(sim_id) && mContactIDs.size() < 5) {
                        mContactIDs.add(sim_id);
                        // The write happens off the main thread. The restart comes afterwards in
                        // onPostExecute, so the new query's selection already includes the added
                        // key.
                        new AsyncTask<HashSet<String>, Void, Void>() {

                            @Override
                            protected Void doInBackground(HashSet<String>... params) {
                                AlarmPreference.getInstance(mContext)
                                        .setContactIDs(params[0]);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                getSupportLoaderManager().restartLoader(
                                        NORMAL_LOADER_ID, null,
                                        CallingAlarmActivity.this);
                                super.onPostExecute(result);
                            }

                        }.execute(mContactIDs);
                    } else if (mContactIDs.contains(sim_id)) {
                        Toast.makeText(mContext, R.string.str_added_vip_contact, Toast.LENGTH_SHORT).show();
                    } else if (mContactIDs.size() == 5) {
                        Toast.makeText(mContext, R.string.str_vip_list_limit,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Returns the stored set without contactID, or null when nothing is stored; the delete handler
     * writes this result straight back.
     */
    private Set<String> removeContact(String contactID) {
        HashSet<String> mContactIDs = (HashSet<String>) AlarmPreference.getInstance(mContext)
                .getContactIDs();
        if (mContactIDs != null && mContactIDs.contains(contactID)) {
            mContactIDs.remove(contactID);
        }
        return mContactIDs;
    }

    /**
     * Builds the selection as one "( DISPLAY_NAME = '...' AND NUMBER = '...' )" group per key,
     * joined by " or ". Single quotes are doubled to fit inside SQL literals, so a name O'Neil
     * becomes 'O''Neil'.
     */
    private String getSelectionArgs() {
        String searchString = null;
        HashSet<String> mContactIDs = (HashSet<String>) AlarmPreference.getInstance(mContext)
                .getContactIDs();
        if ((null != mContactIDs) && (0 < mContactIDs.size())) {
            StringBuilder condition = new StringBuilder();
            int where = 0;
            Iterator<String> contactsIterator = mContactIDs.iterator();
            while (contactsIterator.hasNext()) {
                // The separator goes before every group except the first, so two keys give "( ...
                // ) or ( ... )".
                if (0 < where) {
                    condition.append(" or ");
                }
                String simId = contactsIterator.next();
                String name = getNamePhonePair(simId).first;
                String phone = getNamePhonePair(simId).second;
                condition.append("( ");
                condition.append(Phone.DISPLAY_NAME);
                condition.append(" = ");
                condition.append("'").append(name.replaceAll("'", "''"))
                        .append("'");
                condition.append(" AND ");
                condition.append(Phone.NUMBER);
                condition.append(" = ");
                condition.append("'").append(phone.replaceAll("'", "''"))
                        .append("'");
                condition.append(" ) ");
                where++;
            }
            searchString = condition.toString();
        } else {
            // With no stored keys, the selection _ID IN ('-1') matches no row, and the loader
            // delivers an empty cursor.
            searchString = (Phone._ID + " IN (" + "'-1'" + ")");
        }
        return searchString;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        baseUri = ContactsContract.Data.CONTENT_URI;

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        CursorLoader cl = new CursorLoader(mContext);
        cl.setUri(baseUri);
        cl.setProjection(PROJECTION);
        // The selection is fixed when the loader is created, so changes to the stored set only
        // take effect through restartLoader.
        cl.setSelection(getSelectionArgs());
        // Content changes reach onLoadFinished at most once every 5000 ms.
        cl.setUpdateThrottle(5000);
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor newCursor) {
        // On an empty result the list is emptied, and the stored set is not rewritten.
        if (newCursor == null || newCursor.isClosed() || newCursor.getCount() == 0) {
            mEmptyContactsTextview.setVisibility(View.VISIBLE);
            mContactAdapter.swapCursor(null);
        } else {
            mEmptyContactsTextview.setVisibility(View.GONE);
            // The stored set is rebuilt from the rows actually returned. Keys with no matching row
            // are dropped, and rows sharing a name and number collapse into one key.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Set<String> tempContactIDs = new HashSet<String>();
                    // A fresh cursor starts before the first row, so moveToNext visits every row.
                    // The null and isClosed checks run on each step because the loader can close
                    // this cursor once it delivers a newer one.
                    while (null != newCursor && !newCursor.isClosed() && newCursor.moveToNext()) {
                        long id = newCursor.getLong(newCursor
                                .getColumnIndexOrThrow(Phone._ID));
                        String name = newCursor
                                .getString(newCursor
                                        .getColumnIndexOrThrow(Phone.DISPLAY_NAME));
                        String phone = newCursor.getString(newCursor
                                .getColumnIndexOrThrow(Phone.NUMBER));
                        tempContactIDs.add(genarateSimId(name, phone));
                    }
                    AlarmPreference.getInstance(mContext).setContactIDs(
                            tempContactIDs);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Only a cursor that is still open is given to the adapter.
                    if (newCursor != null && !newCursor.isClosed()) {
                        // The background loop left the cursor past its last row, so it is moved
                        // back to the start before display.
                        newCursor.moveToFirst();
                        mContactAdapter.swapCursor(newCursor);
                    }
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    /**
     * Nothing is released here; the adapter keeps whatever cursor it was last given.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * newView inflates a row and caches its child views in an ItemCache tag, and bindView fills
     * those views from the current cursor row.
     */
    class ContactAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        private Context mContext;

        public ContactAdapter(Context context) {
            // The adapter is created without a cursor; rows appear only after swapCursor.
            super(context, null);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The tag was attached in newView, so it is present on every row view this adapter
            // created.
            final ItemCache viewCache = (ItemCache) view.getTag();
            final String phone = cursor.getString(cursor
                    .getColumnIndexOrThrow(Phone.NUMBER));
            final String name = cursor.getString(cursor
                    .getColumnIndexOrThrow(Phone.DISPLAY_NAME));
            long contactID = cursor.getLong(cursor.getColumnIndexOrThrow(Phone.CONTACT_ID));
            long photoID = cursor.getLong(cursor.getColumnIndexOrThrow(Phone.PHOTO_ID));


            final ImageView avatarImage = viewCache.contactAvatar;
            // A PHOTO_ID greater than 0 is treated as meaning the contact has a photo. That photo
            // is looked up through CONTACT_ID, not PHOTO_ID.
            if (photoID > 0) {
                new AsyncTask<Long, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Long... params) {
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, params[0]);
                        // The URI is the contact's URI built from CONTACT_ID, and the decode runs
                        // off the main thread.
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
                        return BitmapFactory.decodeStream(input);
                    }

                    @Override
                    protected void onPostExecute(Bitmap avatar) {
                        // The image is replaced only when decoding produced a bitmap.
                        if (null != avatar) {
                            avatarImage.setImageBitmap(avatar);
                        }
                    }

                }.execute(contactID);
            } else {
                // Without a photo, only the view's background is set; its image content is left as
                // it was.
                avatarImage.setBackgroundResource(R.drawable.avata_bg);
            }
            viewCache.contactNumView.setText(phone);
            viewCache.contactNameView.setText(name);
            // The listener captures this row's name and phone, so deleting rebuilds the same
            // trimmed key that was stored.
            viewCache.contactDel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // The key is removed from the stored set and the result is written
                            // back in the background. onPostExecute then restarts the loader, so
                            // the row disappears with the next query.
                            AlarmPreference.getInstance(mContext).setContactIDs(
                                    removeContact(genarateSimId(name, phone)));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            getSupportLoaderManager().restartLoader(
                                    NORMAL_LOADER_ID, null,
                                    CallingAlarmActivity.this);
                            super.onPostExecute(result);
                        }

                    }.execute();
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Passing parent with false takes layout parameters from the list without attaching
            // the view; the list adds it itself.
            View convertView = mInflater.inflate(
                    R.layout.calling_alarm_contact_item, parent, false);
            TextView numTextView = (TextView) convertView
                    .findViewById(R.id.contact_phone_num);
            TextView nameTextView = (TextView) convertView
                    .findViewById(R.id.contact_name);
            ImageView delContact = (ImageView) convertView.findViewById(R.id.del_contact);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);

            // Caching the child views means bindView never has to call findViewById.
            ItemCache viewCache = new ItemCache();
            viewCache.contactNameView = nameTextView;
            viewCache.contactNumView = numTextView;
            viewCache.contactDel = delContact;
            viewCache.contactAvatar = avatar;
            convertView.setTag(viewCache);

            return convertView;
        }

    }

    /**
     * Holds the four child views of one row, stored as that row view's tag.
     */
    class ItemCache {
        TextView contactNameView;

        TextView contactNumView;

        ImageView contactDel;

        ImageView contactAvatar;
    }
}
