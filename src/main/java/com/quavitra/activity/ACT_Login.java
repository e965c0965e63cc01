/*
 * Drives sign-in: the phone-and-password form posts to the login API and, on reCode 1, saves
 * nickname, token and image URL in ProfilePreference and opens ACT_Main. The same request path is
 * reused by regist, which logs in with its own parameter map after a successful registration. QQ
 * and Weibo hooks parse third-party auth callbacks; the Weibo token is persisted through
 * AccessTokenKeeper and read back to fetch the user profile after onActivityResult. All network
 * requests are tagged with TAG, so onStop cancels any of them still pending.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.preference.ProfilePreference;
import com.j.utils.DialogUtils;
import com.oppo.wearable.R;
import com.quavitra.util.AccessTokenKeeper;
import com.quavitra.util.Hint;
import com.quavitra.util.NormalPostRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_Login extends Activity {
	private final static String TAG = "ACT_Login";
	private EditText etName, etPassword;
	private Tencent mTencent;
	private NormalPostRequest loginRequest;
	private ProfilePreference mProfilePreference;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Written by the QQ user-info callback, which runs later than the auth result that starts it.
	 */
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_login);
		AppManager.getAppManager().addActivity(this);
		setupView();
		// Set after the views exist but before any click can trigger login, whose success path
		// writes to it.
		mProfilePreference = ProfilePreference.getInstance(this);
		
	}

	private void setupView() {
		etName = (EditText) findViewById(R.id.login_user_name_et);
		etPassword = (EditText) findViewById(R.id.login_user_pwd_et);
	}

	public void onClick_Login(View v) {
		String name = etName.getText().toString();
		// An empty or null name shows a toast and returns before reading the password, so only one
		// error appears at a time.
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, R.string.user_name_not_null, Toast.LENGTH_LONG).show();
			return;
		}
		String password = etPassword.getText().toString();
		if(TextUtils.isEmpty(password)){
			Toast.makeText(this, R.string.user_password_not_null, Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// The server expects the login name under the key phone, along with password.
		map.put("phone", name);
		map.put("password", password);
		login(map);
	}

	private void login(Map<String, String> map) {
		final DialogUtils dialogUtils = new DialogUtils(this);
		// Cancelling the dialog only dismisses it; the request keeps running, and its listener
		// still handles the reply.
		dialogUtils.showProgress("正在登陆", new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogUtils.dismissProgress();

			}
		});
		String url = "https://203.0.113.10:9999/oppo/api/skin/user/login";
		loginRequest = new NormalPostRequest(Request.Method.POST, url, map,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				dialogUtils.dismissProgress();
								try {
									// reCode 1 means success, and then remessage holds a JSON
									// object encoded as a string, which is parsed a second time;
									// any other code treats remessage as plain text to show.
									int code = jsonObject.getInt("reCode");
									if (code == 1) {
										JSONObject message = new JSONObject(
												jsonObject.getString("remessage"));
										String nickName = message.getString("nickname");
										String token = message.getString("loginToken");
										// optString gives an empty string when userImg is missing,
										// while nickname and loginToken use getString and throw,
										// so a reply without them skips saving and navigation.
										String imageUrl = message.optString("userImg");
										mProfilePreference.saveImageUrl(imageUrl);
										mProfilePreference.saveName(nickName);
										mProfilePreference.saveToken(token);
										ACT_Main.launch(ACT_Login.this);								
									}else{
										String msg = jsonObject.getString("remessage");
										Hint.showMsg(ACT_Login.this, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dialogUtils.dismissProgress();
				Log.i("onErrorResponse",volleyError.toString());
				Hint.showMsg(ACT_Login.this, R.string.str_login_network_error);
			}
		});
		
		loginRequest.setTag(TAG);
		// Volley waits 20 s, retries once, and with multiplier 1.0 grows the timeout by 20000 ×
		// 1.0, so the retry waits up to 40 s.
		loginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		// Queued under TAG so the cancelPendingRequests call in onStop can find it.
		WearableApplication.getInstance().addToRequestQueue(loginRequest, TAG);

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every request tagged TAG, including login, registration and the Weibo profile
		// fetch, once the screen is no longer visible.
		WearableApplication.getInstance().cancelPendingRequests(TAG);
	}

	public void onClick_Regist(View v) {
		ACT_Regist.launch(this);
	}

	public void onClick_TryOut(View v) {
		// Opens the main screen without any login or saved token.
		ACT_Main.launch(this);
	}

	public void onClick_Forget_Password(View v) {
		ACT_ForgetPwd.Launch(this);
	}

	// QQ
	public void onClick_QQLogin(View view) {
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(getApplicationContext(), "回调成功", Toast.LENGTH_LONG).show();
			// Casts the response to JSONObject and reads the auth fields with getString, so a
			// missing key throws and the outer catch drops the rest of the flow silently.
			JSONObject responseJsonobject = (JSONObject)response;
			try {
				String openID = responseJsonobject.getString("openid ");
				String token = responseJsonobject.getString("access_token");
				String time = responseJsonobject.getString("expires_in");
				QQToken qqToken = mTencent.getQQToken();
				UserInfo info = new UserInfo(getApplicationContext(), qqToken);
				// Asks for the QQ profile using the token held by mTencent; the nested listener
				// stores the nickname in the field.
				info.getUserInfo(new IUiListener() {
					
					@Override
					public void onComplete(Object response) {
						JSONObject jsonResponse = (JSONObject)response;
						try {
							nickName = jsonResponse.getString("nickname");
							String password = "oppo_123456";
							Map<String,String>	map = new HashMap<String, String>();
							map.put("password", password);
							map.put("nickname", "oppo");
							map.put("gender","men");
							map.put("productNO", "oppo_1229");
					
						} catch (Exception e) {

						}
					
					}
					
					@Override
					public void onError(UiError uiError) {
				
					}
					
					@Override
					public void onCancel() {
				
					}
				});
			} catch (Exception e) {
			
			}
		}

		@Override
		public void onCancel() {
	
		}

		@Override
		public void onError(UiError uiError) {
		
			
		}

	}
	
	public void regist(Map<String, String> map) {
		String url = "https://203.0.113.10:9999/oppo/api/skin/user/register";
		// Copied into a final local so the anonymous listener can pass the same map to login after
		// success.
		final Map<String, String> maps = map;
		NormalPostRequest registRequest = new NormalPostRequest(Request.Method.POST, url, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.i("registonResponse",jsonObject.toString());
						try {
							int code = jsonObject.getInt("reCode");
							String msg = jsonObject.getString("remessage");
							// On reCode 1 the server message is shown and the same parameter map
							// is posted to the login endpoint, so the login runs with the map
							// given to regist.
							if (code == 1) {
								Hint.showMsg(ACT_Login.this, msg);
								Map<String, String> userMap = new HashMap<String, String>();
								userMap.put("nickName", maps.get("nickname"));
								userMap.put("password", maps.get("password"));
								login(maps);
							
							}else {
								Hint.showMsg(ACT_Login.this, msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Hint.showMsg(ACT_Login.this, R.string.str_login_network_error);
					}
				});
		registRequest.setTag(TAG);
		registRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		WearableApplication.getInstance().addToRequestQueue(registRequest, TAG);
	}
	/**
	 * sina
	 * */
	public void onClick_WeiboLogin(View view) {
	}

	class AuthListener implements WeiboAuthListener {

	
		@Override
		public void onComplete(Bundle value) {
		
			// Converts the auth Bundle into a token; only a session that isValid is written to
			// storage.
			mAccessToken = Oauth2AccessToken.parseAccessToken(value);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(ACT_Login.this, mAccessToken);
				Toast.makeText(ACT_Login.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
			} else {
				// For an invalid session the code value from the Bundle, if present, is added to
				// the failure toast.
				String code = value.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\n Obtained the code: " + code;
				}
				Toast.makeText(ACT_Login.this, message, Toast.LENGTH_LONG).show();
			}
		
		}

		@Override
		public void onCancel() {
		
		
		}

		@Override
		public void onWeiboException(WeiboException e) {
		
		
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		// Auth results are forwarded only when an SSO handler exists; the profile fetch starts
		// right after the callback is handed over.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			getUserInfo();
		}
		
	}
	
	private void getUserInfo(){
		Request<JSONObject> request = new JsonObjectRequest(
			Request.Method.GET, "https://api.weibo.com/2/users/show.json", 
			null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.i(TAG, jsonObject.toString());
				if(jsonObject != null){
					try {
						String userName = jsonObject.getString("screen_name");
						String gender = jsonObject.getString("gender");
						String userImg = jsonObject.getString("profile_image_url");
					} catch (Exception e) {
						
					}
			
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i(TAG, volleyError.toString());
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
					Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(ACT_Login.this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("access_token", accessToken.getToken());
					params.put("uid", accessToken.getUid());
					return params;
				
			}
		};
		request.setTag(TAG);
		// Same timeout and single-retry policy as the login request, with the same tag for
		// cancellation.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		WearableApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
	public static void Launch(Context context){
		Intent intent = new Intent(context,ACT_Login.class);
		context.startActivity(intent);
	}
}
