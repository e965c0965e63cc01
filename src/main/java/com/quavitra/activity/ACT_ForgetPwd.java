/*
 * Resets a forgotten password in two server calls. onClick_GetIdentifiying validates phone and
 * email locally, then posts them to request a verification code, at most once per 60 seconds, and
 * keeps that phone in a field. onClick_Reset validates the code and passwords and posts them with
 * the stored phone, opening the login screen when the server answers reCode 1. Both requests go
 * through the application's shared Volley queue under the class-name tag, and the server's
 * remessage is shown as a hint.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.WearableApplication;
import com.oppo.wearable.R;
import com.quavitra.util.Hint;
import com.quavitra.util.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ACT_ForgetPwd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_forgetpassword);
		AppManager.getAppManager().addActivity(this);
		setupView();

	}

	private void setupView() {
		etPhone = (EditText) findViewById(R.id.forget_pwd_user_phone_et);
		etNewPwd = (EditText) findViewById(R.id.forget_pwd_user_pwd_et);
		etConfirmPassword = (EditText) findViewById(R.id.forget_pwd_user_confirm_pwd_et);
		etEmail = (EditText) findViewById(R.id.forget_pwd_email_et);
		etIdentifying = (EditText) findViewById(R.id.forget_pwd_identifying_et);
	}

	public void onClick_Back(View v) {
		finish();
	}

	public void onClick_GetIdentifiying(View v) {
		long time = System.currentTimeMillis();
		// 60 * 1000 ms is 60 s since the last accepted send; e.g. a second tap 30 s later only
		// shows a hint.
		if (time - lastSendTime < 60 * 1000) {

			Hint.showMsg(ACT_ForgetPwd.this, R.string.identifiying_send);
		} else {
			// Kept in a field because onClick_Reset posts this phone, so a reset needs a code
			// request that passed validation earlier in this activity, otherwise phone is null.
			phone = etPhone.getText().toString();
			String email = etEmail.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				Hint.showMsg(ACT_ForgetPwd.this, R.string.user_name_not_null);
			} else if (TextUtils.isEmpty(email)) {
				Hint.showMsg(ACT_ForgetPwd.this, R.string.email_not_null);
			} else if (!isMobile(phone)) {
				Hint.showMsg(ACT_ForgetPwd.this,
						R.string.please_input_right_phone);
			} else if (!checkEmail(email)) {
				Hint.showMsg(ACT_ForgetPwd.this,
						R.string.please_input_right_email);
			} else {
				// Stamped before sending so repeated taps are blocked while the request is in
				// flight; the error listener sets it back to 0 to allow an immediate retry.
				lastSendTime = time;

				Map<String, String> map = new HashMap<String, String>();
				map.put("email", email);
				map.put("phone", phone);

				forgetPwdRequest = new NormalPostRequest(
						Request.Method.POST,
						"https://203.0.113.10:9999/oppo/api/skin/user/nameValidate",
						map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								try {
									int reCode = jsonObject.getInt("reCode");
									String message = jsonObject
											.getString("remessage");
									if (reCode == 1) {
										Hint.showMsg(ACT_ForgetPwd.this,
												message);
									} else {
										Hint.showMsg(ACT_ForgetPwd.this,
												message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								lastSendTime = 0;
								Hint.showMsg(ACT_ForgetPwd.this, R.string.str_login_network_error);
							}
						});
				forgetPwdRequest.setTag(TAG);
				// Volley policy: 60 s timeout, one retry, backoff multiplier 1.0, so the retry
				// also waits 60 s.
				forgetPwdRequest.setRetryPolicy(new DefaultRetryPolicy(
						60000, 1, 1.0f));
				WearableApplication.getInstance().addToRequestQueue(
						forgetPwdRequest, TAG);
			}
		}
	}

	public void onClick_Reset(View v) {

		String identifying = etIdentifying.getText().toString();
		String password = etNewPwd.getText().toString();
		String confirmPassword = etConfirmPassword.getText().toString();

		if (TextUtils.isEmpty(identifying)) {
			Hint.showMsg(ACT_ForgetPwd.this, R.string.identifiying_not_null);
		} else if (TextUtils.isEmpty(password)) {
			Hint.showMsg(ACT_ForgetPwd.this, R.string.user_password_not_null);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			Hint.showMsg(ACT_ForgetPwd.this,
					R.string.user_confirm_password_not_null);
		} else {
			// Checking only the confirmation is enough, because the next branch requires the two
			// passwords to be equal.
			if (!isValidPassword(confirmPassword)) {
				Hint.showMsg(ACT_ForgetPwd.this, "密码必须为6位以上的非纯数字组合!");

			} else if (!password.equals(confirmPassword)) {
				Hint.showMsg(ACT_ForgetPwd.this, R.string.password_inconformity);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("password", password);
				map.put("verify", identifying);
				map.put("phone", phone);

				resetPwdRequest = new NormalPostRequest(
						Request.Method.POST,
						"https://203.0.113.10:9999/oppo/api/skin/user/updatepwd",
						map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								try {
									int reCode = jsonObject.getInt("reCode");
									String message = jsonObject
											.getString("remessage");
									// reCode 1 shows the server message and opens login; any other
									// code only shows the message.
									if (reCode == 1) {
										Hint.showMsg(ACT_ForgetPwd.this,
												message);
										ACT_Login.Launch(ACT_ForgetPwd.this);
									} else {
										Hint.showMsg(ACT_ForgetPwd.this,
												message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Hint.showMsg(ACT_ForgetPwd.this, R.string.str_login_network_error);
							}
						});
				resetPwdRequest.setTag(TAG);
				resetPwdRequest.setRetryPolicy(new DefaultRetryPolicy(
						60000, 1, 1.0f));
				WearableApplication.getInstance().addToRequestQueue(
						resetPwdRequest, TAG);
			}

		}
	}

	public boolean isValidPassword(String str) {
		// A letter followed by 5 to 19 letters or digits, so 6 to 20 characters; e.g. "a12345"
		// passes, while "123456a" fails by starting with a digit.
		String regEx = "^[a-zA-Z][a-zA-Z0-9]{5,19}";
		return str.matches(regEx);
	}

	public static boolean checkEmail(String email) {
		String format = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		return email.matches(format);
	}

	public static void Launch(Context context) {
		Intent intent = new Intent(context, ACT_ForgetPwd.class);
		context.startActivity(intent);
	}


	public  static  boolean isMobile(String mobile){
		// matches() requires the whole string to fit one alternative of 11 digits: 13, 15 without
		// 4, 18 with 0, 2 or 5 to 9, or 147; e.g. "13812345678" passes, "14012345678" fails.
		String regex = "^13[0-9]{9}|15[012356789][0-9]{8}|18[0256789][0-9]{8}|147[0-9]{8}$";
		return mobile.matches(regex);
	}

	private static final String TAG = ACT_ForgetPwd.class.getSimpleName();
	/**
	 * Time in ms of the last accepted code request; 0 means none, so the first tap always passes
	 * the 60 s check.
	 */
	private long lastSendTime = 0;
	private String phone;
	private EditText etPhone;
	private NormalPostRequest forgetPwdRequest;
	private EditText etIdentifying;
	private EditText etNewPwd;
	private EditText etConfirmPassword;
	private NormalPostRequest resetPwdRequest;
	private EditText etEmail;
}
