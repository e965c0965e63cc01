/*
 * Registers a new account. The user enters an account name and a password twice, and can
 * optionally pick an avatar from the camera or gallery. The avatar flow runs through
 * showCameraGallery(), then startActivityForResult, then onActivityResult, which stores the chosen
 * Bitmap in mBitmap and a timestamped name in mBitmapName. onClick_Regist() validates the fields,
 * encodes mBitmap as Base64 PNG (falling back to a bundled default head), and posts the form with
 * Volley. On success it opens the login screen. Pending requests are cancelled in onStop() by tag.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.preference.ProfilePreference;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class ACT_Regist extends Activity {

	private static final String TAG = "ACT_REGIST";

	private EditText etName;

	private EditText etPassword;

	private EditText etConfirmPassword;
	
	private EditText etNickname;
	
	/**
	 * Cropped images from the camera path also come back under REQUEST_CODE_GALLERY, because
	 * doCropPhoto() launches the crop with this code.
	 */
	private static final int REQUEST_CODE_GALLERY = 0;

	private static final int REQUEST_CODE_CAMERA = 1;

	private ImageView mHeadIV;

	private Dialog mDialog;

	private ProfilePreference mProfileManager;

	/**
	 * Set just before the camera is launched and read again in onActivityResult() to start the
	 * crop. It must survive between those two calls.
	 */
	private File mCurrentPhotoFile;

	/**
	 * Computed once when the class loads, from the save path FileUtils reports at that time.
	 */
	private static final File PHOTO_DIR = new File(FileUtils.getSaveFilePath()+"/Camera");

	private NormalPostRequest registRequest;

	/**
	 * Holds the avatar file name. onActivityResult() sets it to a bare timestamp name, and
	 * onClick_Regist() then prefixes the account name to it.
	 */
	private String mBitmapName;

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_regist);
		AppManager.getAppManager().addActivity(this);
		setupView();
		mProfileManager = ProfilePreference.getInstance(this);

	}

	private void setupView() {
		etName = (EditText) findViewById(R.id.regist_user_account_et);
		etPassword = (EditText) findViewById(R.id.regist_user_pwd_et);
		etConfirmPassword = (EditText) findViewById(R.id.regist_user_confirm_pwd_et);
		mHeadIV = (ImageView) findViewById(R.id.regist_head_iv);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onClick_Back(View view) {
		finish();
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void onClick_Regist(View view) {
		String name = etName.getText().toString();
		String password = etPassword.getText().toString();
		String confirmPassword = etConfirmPassword.getText().toString();
		// The checks run in order, and only the first failure is shown. The confirm field's format
		// is checked before it is compared with the password, so a mismatched confirm value in the
		// wrong format shows the format message.
		if (TextUtils.isEmpty(name)) {
			Hint.showMsg(this, R.string.user_name_not_null);
		} else if (TextUtils.isEmpty(password)) {
			Hint.showMsg(this, R.string.user_password_not_null);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			Hint.showMsg(this, R.string.user_confirm_password_not_null);
		} 
		else if (!isValidPassword(confirmPassword)) {
			Hint.showMsg(this, "密码必须为6位以上的非纯数字组合!");
		} 
		else if (!password.equals(confirmPassword)) {
			Hint.showMsg(this, R.string.password_inconformity);
		} else {
			UUID.randomUUID().toString();
			String photo = null;
			// When no avatar was picked, the bundled default head is sent, named
			// "<account>_IMG_yyyyMMdd_HHmmss.jpg" with the current time filled in.
			if(mBitmap == null){
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_default_head);
				mBitmapName = name+"_"+getPhotoFileName();
			} else {
				// A picked avatar already has a timestamp name, and the account is prefixed with
				// no separator, giving "<account>IMG_yyyyMMdd_HHmmss.jpg".
				mBitmapName = name + mBitmapName;
			}
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();// 初始化一个流对象
				// 把bitmap100%高质量压缩 到 output对象里
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				baos.close();//关闭流
				byte[] buffer = baos.toByteArray();// 取出图片的字节数据
				System.out.println("图片的大小："+buffer.length);
				// Base64.DEFAULT wraps the output with line breaks. If compression throws, photo
				// stays null and is still put into the form.
				photo = Base64.encodeToString(buffer, 0, buffer.length,
						Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the account and password come from the user. nickname, gender and productNO are
			// sent as fixed values.
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", name);
			map.put("password", password);
			map.put("nickname", "oppo"); // 昵称
			map.put("gender", "men"); // 性别
			map.put("productNO", "oppo_1229");
			map.put("image", photo);
			map.put("fileName", mBitmapName);

			final DialogUtils dialogUtils = new DialogUtils(this);
			// Cancelling the dialog only hides it. The request keeps running and its callbacks
			// still fire.
			dialogUtils.showProgress("正在注册", new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialogUtils.dismissProgress();
				}
			});

			registRequest = new NormalPostRequest(
					Method.POST,
					"https://203.0.113.10:9999/oppo/api/skin/user/register",
					map, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							dialogUtils.dismissProgress();
							Log.i("registonResponse", response.toString());
							try {
								int reCode = response.getInt("reCode");
								String message = response.getString("remessage");
								// On success the login screen is started on top of this activity,
								// which is not finished.
								if(reCode == 1) {
									Hint.showMsg(ACT_Regist.this, message);
									ACT_Login.Launch(ACT_Regist.this);
								} else {
									Hint.showMsg(ACT_Regist.this, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialogUtils.dismissProgress();
							Hint.showMsg(ACT_Regist.this, R.string.str_login_network_error);
						}
					});

			registRequest.setTag(TAG);
			// The timeout is 60 s, and the single retry waits 120 s because the backoff multiplier
			// of 1.0 doubles it.
			registRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1,
					1.0f));// 设置超时时间为60秒
			WearableApplication.getInstance().addToRequestQueue(registRequest, TAG);
		}

	}

	// 验证密码正则表达式
	public boolean isValidPassword(String str) {
		// The first character must be a letter, followed by 5 to 19 letters or digits, so 6 to 20
		// characters in all. "a12345" passes, while "123456" and "abc12" fail.
		String regex = "^[a-zA-Z][a-zA-Z0-9]{5,19}";
		return str.matches(regex);
	}

	// 验证手机号正则表达式
	public boolean isPhone(String str) {
		String regex = "^1[3|4|5|8][0-9]\\d{4,8}$";
		return str.matches(regex);
	}
	
	public void onClick_Head(View view) {
		showCameraGallery();
	}

	/**
	 * The Dialog is created once and reused, but its content view is inflated again and its
	 * listeners rebound on every call.
	 */
	protected void showCameraGallery() {
		if (mDialog == null) {
			mDialog = new Dialog(this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View headSelectView = View.inflate(this, R.layout._dialog_head_select, null);
		TextView cameraBtn = (TextView) headSelectView.findViewById(R.id.camera);
		TextView galleryBtn = (TextView) headSelectView
				.findViewById(R.id.gallery_select);
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick_Camera();
			}
		});
		galleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_Gallery();
			}
		});
		mDialog.setContentView(headSelectView);
		mDialog.show();
	}

	private void onClick_Camera() {
		getPicFromCapture();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private void getPicFromCapture() {
		// The photo is written to external storage. If the folder cannot be created, a toast is
		// shown and the camera is not opened.
		if (FileUtils.isExistSDCard()) {
			if (!PHOTO_DIR.exists()) {
				boolean result = PHOTO_DIR.mkdir();
				if (!result) {
					Toast.makeText(this,
							R.string.create_file_failed, Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// it in the result. That is why the result is cropped from the file afterwards.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			Toast.makeText(this, R.string.not_sd_card, Toast.LENGTH_LONG)
					.show();
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		// The quoted 'IMG' is a literal in SimpleDateFormat, so the result looks like
		// "IMG_yyyyMMdd_HHmmss.jpg" with the current time filled in.
		return dateFormat.format(date) + ".jpg";
	}

	private void onClick_Gallery() {
		Intent i = getPhotoPickIntent();
		startActivityForResult(i, REQUEST_CODE_GALLERY);
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private Intent getPhotoPickIntent() {
		// Asks the picker for a square crop of 100×100 returned inline under "data". Pickers that
		// ignore these extras return only a content Uri, which onActivityResult() handles.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
		intent.putExtra("scale",true);//黑边
		intent.putExtra("scaleUpIfNeeded",true);//黑边
		return intent;
	}

	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Using the gallery request code sends the cropped result through the same branch as a
			// gallery pick, which reads the inline "data" bitmap.
			startActivityForResult(intent, REQUEST_CODE_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale",true);//黑边
		intent.putExtra("return-data", true);
		return intent;
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		WearableApplication.getInstance().cancelPendingRequests(TAG);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ACT_Regist.class);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a user cancel, is ignored, and the previous
		// avatar stays in place.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				// The inline bitmap is preferred. Otherwise the image at the returned Uri is
				// decoded and cut down to 100×100. If both fail, the current avatar is kept.
				Bitmap picked = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				if (picked == null) {// 图库只返回了图片地址
					try (InputStream in = getContentResolver().openInputStream(data.getData())) {
						picked = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(in), 100, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (picked == null) {
					break;
				}
				mBitmap = picked;
				mHeadIV.setImageBitmap(BitmapUtils.getCircleBitmap(mBitmap));
				// The name is reset on every successful pick, so only the latest timestamp is
				// combined with the account at registration.
				mBitmapName = getPhotoFileName();
				break;
			case REQUEST_CODE_CAMERA:
				// The camera result is not used directly. The saved file is sent to the crop
				// activity, whose result arrives later under REQUEST_CODE_GALLERY.
				doCropPhoto(mCurrentPhotoFile);
				break;
			}
		}
	}

}
