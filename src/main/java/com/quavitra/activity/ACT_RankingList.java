/*
 * Shows a ranking list fetched from a server. onCreate builds the views and calls setAdapter(),
 * which posts one Volley request. On a reCode of 1 it turns the "remessage" JSON array into
 * RankListUser objects, fills a header view with the first three users through setHeadData(), and
 * sets a RankListAdapter on the ListView. setHeadData() queues one avatar ImageRequest per place.
 * Every request carries TAG, so onStop() cancels whatever is still pending. The day/week/month
 * strip only changes which label is green and the stored mType.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.WearableApplication;
import com.j.utils.BitmapUtils;
import com.oppo.sportdetector.view.HistoryTipStripView;
import com.oppo.wearable.R;
import com.quavitra.Entity.RankListUser;
import com.quavitra.adapter.RankListAdapter;
import com.quavitra.util.Hint;
import com.quavitra.util.NormalPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜页
 */
public class ACT_RankingList extends Activity implements HistoryTipStripView.OnSelectListener {

	public static final String TAG = "ACT_RankingList";

	/**
	 * These values match the positions reported by HistoryTipStripView. mType starts at 0, which
	 * is TYPE_DAY, consistent with the day label being coloured green in setupView().
	 */
	private static final int TYPE_DAY = 0;

	private static final int TYPE_WEEK = 1;

	private static final int TYPE_MONTH = 2;

	/* 顶部日 周 年 */
	private HistoryTipStripView mHistoryStripView;

	private TextView mTipDayTV;

	private TextView mTipWeekTV;

	private TextView mTipMonthTV;

	/**
	 * Kept so the request object outlives setAdapter(). It is cancelled through its tag, not
	 * through this field.
	 */
	private NormalPostRequest rankingListRequest;

	private ListView mListLV;

	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act__ranking_list);
		AppManager.getAppManager().addActivity(this);
		setupView();
		setAdapter();
	}

	private void setupView() {
		mHistoryStripView = (HistoryTipStripView) findViewById(R.id.history_tip_strip_view);
		mHistoryStripView.setOnSelectListener(this);
		mTipDayTV = (TextView) findViewById(R.id.tip_strip_day_tv);
		mTipDayTV.setTextColor(getResources().getColor(R.color.green));
		mTipWeekTV = (TextView) findViewById(R.id.tip_strip_week_tv);
		mTipMonthTV = (TextView) findViewById(R.id.tip_strip_year_tv);
		mListLV = (ListView) findViewById(R.id.listview);
	}

	/**
	 * 给第一名 第二名 第三名设置头像 名字 积分
	 * @param view
	 * @param list
	 */
	public void setHeadData(View view, List<RankListUser> list) {
		// Views are looked up in the inflated header passed in, not in the activity layout. The
		// list must be modifiable, because places are padded below up to three entries.
		final ImageView firstHead = (ImageView) view.findViewById(R.id.rankinglist_first_place_head_iv);
		TextView firstName = (TextView) view.findViewById(R.id.rankinglist_first_place_name_tv);
		TextView firstPointNumber = (TextView) view.findViewById(R.id.rankinglist_first_place_point_number_tv);
		final ImageView secondHead = (ImageView) view.findViewById(R.id.rankinglist_second_place_head_iv);
		TextView secondName = (TextView) view.findViewById(R.id.rankinglist_second_place_name_tv);
		TextView secondPointNumber = (TextView) view.findViewById(R.id.rankinglist_second_place_point_number_tv);
		final ImageView thirdHead = (ImageView) view.findViewById(R.id.rankinglist_third_place_head_iv);
		TextView thirdName = (TextView) view.findViewById(R.id.rankinglist_third_place_name_tv);
		TextView thirdPointNumber = (TextView) view.findViewById(R.id.rankinglist_third_place_point_number_tv);
		// With fewer than three ranked users the empty places stay blank.
		while (list.size() < 3) list.add(new RankListUser());
		
		if (list.get(0).getHead() != null) {
			// The avatar URL is a fixed image path with the user's head value appended as the file
			// name.
			String firstUrl = "http://203.0.113.10:9999/oppo/images/oppo/userimg/" + list.get(0).getHead();
			// Volley scales the decoded image to fit within 100×100 and decodes it as ARGB_8888.
			// Load errors are ignored, so the view keeps whatever image the header layout gives
			// it.
			ImageRequest firstHeadRequest = new ImageRequest(firstUrl,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {

							firstHead.setImageBitmap(response);

						}
					}, 100, 100, Bitmap.Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			firstHeadRequest.setTag(TAG);
			// With one retry and a backoff multiplier of 1.0, Volley doubles the timeout for the
			// retry: the first try waits 60 s and the second waits 120 s.
			firstHeadRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
					1, 1.0f));// 设置超时时间为60秒
			// Queued with TAG so cancelPendingRequests(TAG) in onStop() can drop this request if
			// the screen is left before it finishes.
			WearableApplication.getInstance().addToRequestQueue(firstHeadRequest, TAG);
		}
		firstName.setText(list.get(0).getName());
		firstPointNumber.setText(list.get(0).getPointNumber());
		
		if (list.get(1).getHead() != null) {
			String secondUrl = "http://203.0.113.10:9999/oppo/images/oppo/userimg/" + list.get(1).getHead();
			ImageRequest secondHeadRequest = new ImageRequest(secondUrl,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {

							// The second and third places are cropped to a circle through
							// BitmapUtils.getCircleBitmap before they are shown.
							secondHead.setImageBitmap(BitmapUtils.getCircleBitmap(bitmap));

						}
					}, 100, 100, Bitmap.Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			secondHeadRequest.setTag(TAG);
			secondHeadRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
					1, 1.0f));// 设置超时时间为60秒
			WearableApplication.getInstance().addToRequestQueue(secondHeadRequest, TAG);
		}
		secondName.setText(list.get(1).getName());
		secondPointNumber.setText(list.get(1).getPointNumber());
		
		if (list.get(2).getHead() !=null) {
			String thirdUrl = "http://203.0.113.10:9999/oppo/images/oppo/userimg/" + list.get(2).getHead();
			ImageRequest thirdHeadRequest = new ImageRequest(thirdUrl,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {

							thirdHead.setImageBitmap(BitmapUtils.getCircleBitmap(response));

						}
					}, 100, 100, Bitmap.Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			thirdHeadRequest.setTag(TAG);
			thirdHeadRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
					1, 1.0f));// 设置超时时间为60秒
			WearableApplication.getInstance().addToRequestQueue(thirdHeadRequest, TAG);
		}
		thirdName.setText(list.get(2).getName());
		thirdPointNumber.setText(list.get(2).getPointNumber());
	}

	public void setAdapter() {
		// Posted with no form parameters. The callbacks run on the main thread, so they can touch
		// the views directly.
		rankingListRequest = new NormalPostRequest(
				Method.POST,
				"http://203.0.113.10:9999/oppo/api/oppo/services/momentRanking",
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							// reCode 1 means success, and "remessage" then holds the ranking as
							// JSON array text that has to be parsed a second time. Any other code
							// puts a readable error in "remessage", which is shown as is.
							if (response.getInt("reCode") == 1) {

								JSONArray json = new JSONArray(response
										.getString("remessage"));

								List<RankListUser> list = new ArrayList<RankListUser>();

								for (int i = 0; i < json.length(); i++) {
									JSONObject subJson = json.getJSONObject(i);

									RankListUser rankListUser = new RankListUser();
									// optString returns an empty string for a missing key, so
									// absent fields show as blank text rather than causing an
									// exception. "calorie" is what appears as the point number.
									rankListUser.setName(subJson
											.optString("userName"));
									rankListUser.setWalkNumber(subJson
											.optString("stepNumber"));
									rankListUser.setPointNumber(subJson
											.optString("calorie"));
									
									rankListUser.setHead(subJson.optString("userImg"));
									list.add(rankListUser);
								}
								// The adapter receives the same list object that setHeadData()
								// pads and reads. The top three therefore appear in the header and
								// also in the list rows.
								RankListAdapter mAdapter = new RankListAdapter(ACT_RankingList.this, list);
								View view = LayoutInflater.from(ACT_RankingList.this).inflate(R.layout.activity_act__ranking_list_head, null);
								
								setHeadData(view, list);
							    // The header is added before setAdapter. On platform versions
							    // before 4.4, ListView rejects addHeaderView after an adapter is
							    // set.
							    mListLV.addHeaderView(view);
								mListLV.setAdapter(mAdapter);
							} else {
								String reMessage = response.getString("remessage");
								Hint.showMsg(ACT_RankingList.this, reMessage);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response body is reported to the user with the same
							// network-error message as a failed request.
							Hint.showMsg(ACT_RankingList.this, R.string.str_login_network_error);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Hint.showMsg(ACT_RankingList.this, R.string.str_login_network_error);
					}
				});

		rankingListRequest.setTag(TAG);
		// This request has a 20 s timeout and one retry with a multiplier of 1.0, so the retry
		// waits 40 s.
		rankingListRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1,
				1.0f));// 设置超时时间为20秒
		WearableApplication.getInstance().addToRequestQueue(rankingListRequest, TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here means a response that arrives after the screen stops is never delivered.
		// Because the request is sent only from onCreate(), coming back to this same instance does
		// not reload the list.
		WearableApplication.getInstance().cancelPendingRequests(TAG);
	}

	public static void launch(Context context) {
		Intent i = new Intent(context, ACT_RankingList.class);
		context.startActivity(i);
	}

	public void onClick_Back(View v) {
		finish();
	}

	public void onClick_Share(View v) {

	}

	public void onClick_Look(View v) {
		ACT_LookThey.launch(this);
	}

	@Override
	public void onSelect(int position) {
		// Tapping the tab that is already selected does nothing. Only a change of tab recolours
		// the labels.
		if (mType == position) {
			return;
		}
		switch (position) {
		case TYPE_DAY:
			selectedDay();
			break;
		case TYPE_WEEK:
			selectedWeek();
			break;
		case TYPE_MONTH:
			selectedMonth();
			break;
		}

	}

	/**
	 * Each selectX method makes exactly one of the three labels green and the other two black,
	 * then records the matching type in mType for the next onSelect() comparison.
	 */
	private void selectedDay() {
		mTipDayTV.setTextColor(getResources().getColor(R.color.green));
		mTipWeekTV.setTextColor(getResources().getColor(R.color.black));
		mTipMonthTV.setTextColor(getResources().getColor(R.color.black));
		mType = TYPE_DAY;
	}

	private void selectedWeek() {
		mTipDayTV.setTextColor(getResources().getColor(R.color.black));
		mTipWeekTV.setTextColor(getResources().getColor(R.color.green));
		mTipMonthTV.setTextColor(getResources().getColor(R.color.black));
		mType = TYPE_WEEK;
	}

	private void selectedMonth() {
		mTipDayTV.setTextColor(getResources().getColor(R.color.black));
		mTipWeekTV.setTextColor(getResources().getColor(R.color.black));
		mTipMonthTV.setTextColor(getResources().getColor(R.color.green));
		mType = TYPE_MONTH;

	}
}
