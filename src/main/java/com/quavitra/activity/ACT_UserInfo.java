/*
 * Shows and edits the user's profile: avatar, nickname, sex, height, weight and birthday are read
 * from a ProfilePreference store into text views on create. Each row's click handler opens a
 * picker dialog whose confirm button writes the new value to both the view and the store. Several
 * dialogs later parse their starting value back out of the view text, so the display formats set
 * in initData matter. Nickname changes and new avatars are also posted to a server as Volley
 * requests tagged with TAG. Avatar changes run through the camera or a content picker and return
 * through onActivityResult, keyed by the two request codes.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.ui.widget.HorizontalNumberPicker;
import com.j.utils.BitmapUtils;
import com.j.utils.DialogUtils;
import com.j.utils.FileUtils;
import com.oppo.wearable.R;
import com.quavitra.util.Hint;
import com.quavitra.util.NormalPostRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_UserInfo extends Activity {
    private static final String TAG = ACT_UserInfo.class.getSimpleName();

    private TextView mSexTV;
    private TextView mHeightTV;
    private TextView mWeightTV;
    private TextView mBirthdayTV;
    private TextView mUserNameTV;
    private TextView mPointTV;
    private ImageView mHeadIV;

    // photo
    private static final int REQUEST_CODE_GALLERY = 0;
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Folder for camera shots and saved avatars, fixed once at class load from
     * FileUtils.getSaveFilePath(); getPicFromCapture creates it on demand.
     */
    private static final File PHOTO_DIR = new File(FileUtils.getSaveFilePath() + "/Camera");
    /**
     * Output file handed to the camera app; set just before the capture intent starts and read in
     * onActivityResult for the crop step, so it only ever holds the latest capture.
     */
    private File mCurrentPhotoFile;
    private ProfilePreference mProfileManager;

    /**
     * One dialog shared by every picker: each show method creates it only when null, then swaps in
     * a freshly inflated content view, so only one picker is shown at a time and every cancel or
     * confirm handler dismisses this same instance.
     */
    private Dialog mDialog;
    /**
     * The latest request of each kind; both are tagged with TAG before being queued.
     */
    private NormalPostRequest uploadHeadRequest, uploadNameRequest;

    /**
     * Intent extra for the count shown in mPointTV; launch() writes it and onCreate reads it with
     * 0 as the default.
     */
    private static final String KEY_POINT = "point_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__user_info);
        AppManager.getAppManager().addActivity(this);
        mSexTV = (TextView) this.findViewById(R.id.user_sex_tv);
        mHeightTV = (TextView) this.findViewById(R.id.user_height_tv);
        mWeightTV = (TextView) this.findViewById(R.id.user_weight_tv);
        mBirthdayTV = (TextView) this.findViewById(R.id.user_birthday_tv);
        mUserNameTV = (TextView) this.findViewById(R.id.user_name_tv);
        mPointTV = (TextView) this.findViewById(R.id.done_point_tv);
        mHeadIV = (ImageView) this.findViewById(R.id.user_head_iv);
        // Views must be bound and the store fetched before setPoint and initData, which write into
        // both.
        mProfileManager = ProfilePreference.getInstance(this);
        int point = getIntent().getIntExtra(KEY_POINT, 0);
        setPoint(point);
        initData();
    }

    private void setPoint(int point) {
        // Concatenation turns the int into text; passing the int to setText directly would be
        // taken as a string resource id.
        mPointTV.setText("" + point);
    }

    private void initData() {
        // Only a null path falls back to the default drawable; a stored path that no longer
        // decodes leaves the image view as the layout set it.
        String path = mProfileManager.getHead();
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                mHeadIV.setImageBitmap(BitmapUtils.getCircleBitmap(bitmap));
            }
        } else {
            mHeadIV.setImageResource(R.drawable.login_default_head);
        }
        mUserNameTV.setText(mProfileManager.getName());
        Gender gender = mProfileManager.getGender();
        // Gender.NA or any other value leaves the sex text as the layout set it.
        if (gender == Gender.female) {
            mSexTV.setText(R.string.female);
        } else if (gender == Gender.male) {
            mSexTV.setText(R.string.male);
        }
        // The unit suffixes are load-bearing: the height and weight dialogs strip "cm" and "kg"
        // back off this text to seed their pickers.
        mHeightTV.setText(mProfileManager.getHeight() + "cm");
        mWeightTV.setText(mProfileManager.getWeight() + "kg");
        int year = mProfileManager.getYear();
        int month = mProfileManager.getMonth();
        int day = mProfileManager.getDay();
        String m, d;
        // Zero-pads month and day to two digits, e.g. 1990, 3, 7 gives "1990-03-07";
        // showBirthdayDialog later splits this text on "-" to seed its pickers.
        if (month < 10) {
            m = "0" + month;
        } else {
            m = "" + month;
        }
        if (day < 10) {
            d = "0" + day;
        } else {
            d = "" + day;
        }
        mBirthdayTV.setText(year + "-" + m + "-" + d);
    }

    public void onClick_Back(View view) {
        finish();
    }

    public void onClick_Head(View view) {
        showCameraGallery();
    }

    /**
     * Offers camera or gallery as the avatar source; each option starts its own activity for
     * result and then dismisses the shared dialog.
     */
    protected void showCameraGallery() {
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflated on every call so the listeners below bind to the views actually placed in the
        // dialog.
        View headSelectView = View.inflate(this, R.layout._dialog_head_select, null);
        TextView cameraBtn = (TextView) headSelectView.findViewById(R.id.camera);
        TextView galleryBtn = (TextView) headSelectView.findViewById(R.id.gallery_select);
        cameraBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onClick_Camera();
            }
        });

        galleryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onClick_Gallery();
            }
        });
        mDialog.setContentView(headSelectView);
        mDialog.show();
    }

    private void onClick_Camera() {
        getPicFromCapture();
        if (mDialog != null)
            mDialog.dismiss();
    }

    // capture
    private void getPicFromCapture() {
        // Capture needs external storage; without it a toast is shown and no intent starts, so no
        // camera result will arrive.
        if (FileUtils.isExistSDCard()) {
            if (!PHOTO_DIR.exists()) {
                boolean result = PHOTO_DIR.mkdirs();
                if (!result) {
                    Toast.makeText(ACT_UserInfo.this, R.string.create_file_failed, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
            }
            // The name is built from the current time to the second, so two captures within one
            // second get the same file name.
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this file rather than return
            // it in the result intent; onActivityResult then hands the file to cropping.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            Toast.makeText(ACT_UserInfo.this, R.string.not_sd_card, Toast.LENGTH_LONG).show();
        }
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, followed by the date and the time down to seconds;
        // ".jpg" is appended after formatting.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    private void onClick_Gallery() {
        // The result arrives under REQUEST_CODE_GALLERY; the dialog is dismissed right after the
        // picker starts.
        Intent i = getPhotoPickIntent();
        startActivityForResult(i, REQUEST_CODE_GALLERY);
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * 裁剪图片方法实现
     */
    private Intent getPhotoPickIntent() {
        // Requests any image through GET_CONTENT with extras asking for a 1:1 crop returned inline
        // as a 100x100 "data" bitmap; a picker that returns only a content Uri is handled in
        // onActivityResult by decoding that Uri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        return intent;
    }

    public void onClick_EditName(View view) {
        showEditNameDialog();
    }

    private void showEditNameDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View editNameView = View.inflate(this, R.layout._dialog_name_edit, null);
        final EditText edit = (EditText) editNameView.findViewById(R.id.edit_name_et);
        Button cancel = (Button) editNameView.findViewById(R.id.cancel_btn);
        Button sure = (Button) editNameView.findViewById(R.id.sure_btn);
        // Pre-filled with the name currently on screen, not re-read from the store.
        edit.setText(mUserNameTV.getText().toString());
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The compare must run before saveName overwrites the stored name, otherwise no
                // change would ever be seen; the view and the local store are updated whatever the
                // upload's outcome.
                String name = edit.getText().toString();
                mUserNameTV.setText(name);
                if (!name.equals(mProfileManager.getName()))
                    uploadEditName(name);
                mProfileManager.saveName(name);
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(editNameView);

        mDialog.show();
    }

    private void uploadEditName(String name) {
        // Form fields are the stored session token and the new nickname.
        Map<String, String> map = new HashMap<>();
        String token = mProfileManager.getToken();
        map.put("token", token);
        map.put("nickname", name);
        uploadNameRequest = new NormalPostRequest(Request.Method.POST, "https://203.0.113.10:9999/oppo/api/skin/user/update",
                map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                try {
                    // Only the server's remessage text reaches the user; a response without reCode
                    // or remessage throws JSONException and shows nothing.
                    int reCode = jsonObject.getInt("reCode");
                    String reMessage = jsonObject.getString("remessage");
                    Hint.showMsg(ACT_UserInfo.this, reMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("onErrorResponse", volleyError.toString());
                Hint.showMsg(ACT_UserInfo.this, R.string.str_login_network_error);
            }
        });
        uploadNameRequest.setTag(TAG);
        // 20000 ms timeout, one retry, backoff multiplier 1 so the retry gets the same timeout.
        uploadNameRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1, 1));
        WearableApplication.getInstance().addToRequestQueue(uploadNameRequest, TAG);
    }


    public void onClick_Sex(View view) {
        showSexDialog();
    }

    /**
     * Both options share one listener that reads the tapped view's own label, so the stored gender
     * follows whatever text the layout shows.
     */
    private void showSexDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View sexView = View.inflate(this, R.layout._dialog_sex_select, null);
        TextView female = (TextView) sexView.findViewById(R.id.sex_female_tv);
        TextView male = (TextView) sexView.findViewById(R.id.sex_male_tv);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Maps the label back to a Gender by comparing it with the localized male and
                // female strings, e.g. tapping the male option gives Gender.male; empty or
                // unmatched text saves Gender.NA.
                String sex = ((TextView) v).getText().toString();
                mSexTV.setText(sex);
                Gender gender;
                if (TextUtils.isEmpty(sex)) {
                    gender = Gender.NA;
                } else if (sex.equals(getResources().getString(R.string.male))) {
                    gender = Gender.male;
                } else if (sex.equals(getResources().getString(R.string.female))) {
                    gender = Gender.female;
                } else {
                    gender = Gender.NA;
                }
                mProfileManager.saveGender(gender);
                mDialog.dismiss();
            }
        };
        female.setOnClickListener(listener);
        male.setOnClickListener(listener);
        mDialog.setContentView(sexView);
        mDialog.show();
    }

    public void onClick_Height(View view) {
        showHeightDialog();
    }

    private void showHeightDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View heightView = View.inflate(this, R.layout._dialog_height_select, null);
        final HorizontalNumberPicker mHeightPicker = (HorizontalNumberPicker) heightView.findViewById(R.id.height_picker);
        mHeightPicker.setFocusable(true);
        mHeightPicker.setFocusableInTouchMode(true);
        // Height range 50 to 272 cm.
        mHeightPicker.setMinValue(50);
        mHeightPicker.setMaxValue(272);
        // Seeds the picker from the view text, e.g. "170cm" gives 170; this relies on initData and
        // the confirm handler always writing digits followed by "cm".
        mHeightPicker.setValue(Integer.valueOf(mHeightTV.getText().toString().replaceAll("cm", "")));
        Button cancel = (Button) heightView.findViewById(R.id.cancel_btn);
        Button sure = (Button) heightView.findViewById(R.id.sure_btn);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm writes the view text in the same "<n>cm" form the next opening of this
                // dialog parses.
                int height = mHeightPicker.getValue();
                mHeightTV.setText(height + "cm");
                mProfileManager.saveHeight(height);
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(heightView);
        mDialog.show();
    }

    public void onClick_Weight(View view) {
        showWeightDialog();
    }

    private void showWeightDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View weightView = View.inflate(this, R.layout._dialog_weight_select, null);
        final HorizontalNumberPicker mWeightPicker = (HorizontalNumberPicker) weightView.findViewById(R.id.height_picker);
        mWeightPicker.setFocusable(true);
        mWeightPicker.setFocusableInTouchMode(true);
        // Weight range 2 to 453 kg.
        mWeightPicker.setMinValue(2);
        mWeightPicker.setMaxValue(453);
        // Seeds the picker by stripping "kg" from the view text, e.g. "65kg" gives 65.
        mWeightPicker.setValue(Integer.valueOf(mWeightTV.getText().toString().replaceAll("kg","")));
        Button cancel = (Button) weightView.findViewById(R.id.cancel_btn);
        Button sure = (Button) weightView.findViewById(R.id.sure_btn);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Written back as "<n>kg" so the next opening can parse it the same way.
                int weight = mWeightPicker.getValue();
                mWeightTV.setText(weight + "kg");
                mProfileManager.saveWeight(weight);
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(weightView);
        mDialog.show();
    }

    public void onClick_Birthday(View view) {
        showBirthdayDialog();
    }

    private void showBirthdayDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View birthdayView = View.inflate(this, R.layout._dialog_birthday_select, null);
        final HorizontalNumberPicker mYearPicker = (HorizontalNumberPicker) birthdayView.findViewById(R.id.year_picker);
        final HorizontalNumberPicker mMonthPicker = (HorizontalNumberPicker) birthdayView.findViewById(R.id.month_picker);
        final HorizontalNumberPicker mDayPicker = (HorizontalNumberPicker) birthdayView.findViewById(R.id.day_picker);
        mYearPicker.setFocusable(true);
        mYearPicker.setFocusableInTouchMode(true);
        mYearPicker.setMinValue(1900);
        // Year runs from 1900 to the current calendar year, read each time the dialog opens.
        mYearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        mMonthPicker.setFocusable(true);
        mMonthPicker.setFocusableInTouchMode(true);
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mDayPicker.setFocusable(true);
        mDayPicker.setFocusableInTouchMode(true);
        mDayPicker.setMinValue(1);
        // Day allows 1 to 31 whatever month is selected.
        mDayPicker.setMaxValue(31);
        // Splits the displayed text, e.g. "1990-03-07" gives "1990", "03", "07"; Integer.valueOf
        // drops the leading zeros, giving 1990, 3 and 7.
        String[] date = mBirthdayTV.getText().toString().split("-");
        mYearPicker.setValue(Integer.valueOf(date[0]));
        mMonthPicker.setValue(Integer.valueOf(date[1]));
        mDayPicker.setValue(Integer.valueOf(date[2]));
        Button cancel = (Button) birthdayView.findViewById(R.id.cancel_btn);
        Button sure = (Button) birthdayView.findViewById(R.id.sure_btn);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int year = mYearPicker.getValue();
                int month = mMonthPicker.getValue();
                int day = mDayPicker.getValue();
                String m, d;
                // Same two-digit padding as initData, keeping the text splittable on the next
                // opening.
                if (month < 10) {
                    m = "0" + month;
                } else {
                    m = "" + month;
                }
                if (day < 10) {
                    d = "0" + day;
                } else {
                    d = "" + day;
                }
                mBirthdayTV.setText(year + "-" + m + "-" + d);
                // The store gets the raw ints; only the view text is padded.
                mProfileManager.saveBirth(year, month, day);
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(birthdayView);
        mDialog.show();
    }


    /**
     * Sends the captured file to a crop activity whose result reuses REQUEST_CODE_GALLERY, so the
     * cropped bitmap goes through the same save-and-upload path as a picked image; an exception
     * while starting it, such as no activity handling the crop action, is only printed.
     */
    protected void doCropPhoto(File f) {
        try {
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructs an intent for image cropping. 调用图片剪辑程序
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        // Carries the same 1:1, 100x100, return-data extras as getPhotoPickIntent, but with the
        // image Uri set as the intent data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current avatar in place.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    // Prefers the inline bitmap from return-data; when the extras lack it, decodes
                    // the returned content Uri and scales it to 100x100 to match the crop size.
                    Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                    if (bitmap == null) {// 图库只返回了图片地址
                        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                            bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(in), 100, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed decode leaves bitmap null, and the case exits without touching the
                    // view, the file or the store.
                    if (bitmap == null) {
                        break;
                    }
                    mHeadIV.setImageBitmap(BitmapUtils.getCircleBitmap(bitmap));
                    // The square bitmap is what gets saved; the view and the upload use the
                    // circular version, and initData re-applies the circle when it decodes the
                    // stored path.
                    String imageName = getPhotoFileName();
                    String path = PHOTO_DIR + imageName;
                    FileUtils.saveFile(bitmap, path);
                    mProfileManager.saveHead(path);
                    uploadUserImg(BitmapUtils.getCircleBitmap(bitmap), imageName);
                    break;
                case REQUEST_CODE_CAMERA:
                    // The full image is already in mCurrentPhotoFile; it is sent to cropping and
                    // comes back as a REQUEST_CODE_GALLERY result.
                    doCropPhoto(mCurrentPhotoFile);
                    break;
            }
        }
    }

    /**
     * Encodes the bitmap as PNG, which is lossless so the quality argument 100 has no effect, then
     * as Base64 with DEFAULT flags, which inserts line breaks; if encoding throws, photo stays
     * null and the request still goes out with that field null.
     */
    public void uploadUserImg(Bitmap bitmap, String imageName) {
        String photo = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// (0-100)压缩文件
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
            // buffer.
            baos.close();
            byte[] buffer = baos.toByteArray();
            System.out.println("图片的大小：" + buffer.length);
            photo = Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String token = mProfileManager.getToken();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("image", photo);
        map.put("fileName", imageName);
        // The progress dialog is dismissed in both listeners, so it stays up until a response
        // arrives or the retry also fails.
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.showProgress("正在上传头像");
        uploadHeadRequest = new NormalPostRequest(Request.Method.POST, "https://203.0.113.10:9999/oppo/api/skin/user/uploadUserImg",
                map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                dialogUtils.dismissProgress();
                Log.i("registonResponse", jsonObject.toString());
                try {
                    int reCode = jsonObject.getInt("reCode");
                    String message = jsonObject.getString("remessage");
                    // Both outcomes show the server's message.
                    if (reCode == 1) {
                        Hint.showMsg(ACT_UserInfo.this, message);
                    } else {
                        Hint.showMsg(ACT_UserInfo.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialogUtils.dismissProgress();
                Hint.showMsg(ACT_UserInfo.this, R.string.str_login_network_error);
            }
        });
        uploadHeadRequest.setTag(TAG);
        // 60000 ms timeout with one retry, longer than the name update because the body carries
        // the whole encoded image.
        uploadHeadRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1, 1));
        WearableApplication.getInstance().addToRequestQueue(uploadHeadRequest, TAG);
    }

    /**
     * Entry point for callers: puts the count under KEY_POINT so onCreate can display it.
     */
    public static void launch(Context context, int point) {
        Intent i = new Intent(context, ACT_UserInfo.class);
        i.putExtra(KEY_POINT, point);
        context.startActivity(i);
    }
}
