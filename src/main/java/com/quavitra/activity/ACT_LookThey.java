/*
 * Shows the signed-in user's ranking in an ExpandableListView. onCreate loads ProfilePreference,
 * configures the list view, and then posts the saved token to the ranking service. A reply with
 * reCode 1 carries one JSON object encoded as a string inside remessage, which is turned into a
 * single OtherUser and wrapped in a new adapter. Other codes show the server message, and network
 * errors show a fixed string.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.preference.ProfilePreference;
import com.oppo.wearable.R;
import com.quavitra.Entity.OtherUser;
import com.quavitra.adapter.LookTheyExpandableListAdapter;
import com.quavitra.util.Hint;
import com.quavitra.util.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_LookThey extends Activity {
	private final static String TAG = ACT_LookThey.class.getSimpleName();
	private ExpandableListView mExpandableListView;
	/**
	 * Rebuilt on each successful reply, and never holds more than one entry.
	 */
	private List<OtherUser> list;
	private ProfilePreference mProfilePreference;
	private NormalPostRequest lookTheyRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_lookthey);
		AppManager.getAppManager().addActivity(this);
		// Must be set before getData, which reads the token from it.
		mProfilePreference = ProfilePreference.getInstance(this);
		setupView();
		getData();
		setAdapter();
	}

	public void setupView() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.look_they_user_ev);
		/* remove Indicator */
		mExpandableListView.setGroupIndicator(null);
		/* remove vertical scroll bar */
		mExpandableListView.setVerticalScrollBarEnabled(false);

	}

	public void getData() {
		Map<String, String> map = new HashMap<String, String>();
		String token = mProfilePreference.getToken();
		// With no saved token only a toast appears and no request is made, so the list stays
		// empty.
		if (token == null) {
			Toast.makeText(this, "未登录", Toast.LENGTH_LONG).show();
		} else {
			map.put("token", token);
			String url = "https://203.0.113.10:9999/oppo/api/oppo/services/userRanking";
			lookTheyRequest = new NormalPostRequest(
					Request.Method.POST, url, map,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("reCode");
								if (code == 1) {
									try {
										JSONObject message = new JSONObject(
												jsonObject.getString("remessage"));
										// A fresh list and adapter replace any earlier ones, so a
										// repeated reply does not append.
										list = new ArrayList<OtherUser>();

										OtherUser entity = new OtherUser();
										entity.setStepNumber(message
												.optString("stepNumber"));
										entity.setUserName(message
												.optString("userName"));
										// userImg, calorie and rangeLength use getString and throw
										// if missing, which lands in the inner catch and leaves
										// the adapter unset; stepNumber and userName fall back to
										// an empty string.
										entity.setUserImg(message
												.getString("userImg"));
										entity.setCalorie(message.getString("calorie"));
										entity.setRangeLength(message.getString("rangeLength"));

										list.add(entity);
										LookTheyExpandableListAdapter adapter = new LookTheyExpandableListAdapter(
												ACT_LookThey.this, list);
										mExpandableListView.setAdapter(adapter);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// For any code other than 1, remessage is treated as a plain
									// message for the user.
									String msg = jsonObject
											.getString("remessage");
									Hint.showMsg(ACT_LookThey.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Hint.showMsg(ACT_LookThey.this, R.string.str_login_network_error);
						}
					});
			lookTheyRequest.setTag(TAG);
			// A 20 s timeout with one retry, whose timeout Volley grows to 40 s because the
			// multiplier is 1.0.
			lookTheyRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			WearableApplication.getInstance().addToRequestQueue(
					lookTheyRequest, TAG);
		}

	}

	public void setAdapter() {

	}

	public void onClick_Back(View v) {
		// Closes this screen and returns to whatever activity opened it.
		finish();
	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context,ACT_LookThey.class);
		context.startActivity(intent);
	}

}
