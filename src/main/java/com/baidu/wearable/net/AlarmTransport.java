/*
 * Reads and writes the alarm settings kept by the remote configure endpoint: the completion-rate
 * warning, anti-loss, still and wrist side, each stored under its own key. The *Sync methods do
 * the blocking work. getSync and updateSync check connectivity, build the URL with a "method"
 * parameter and call the inherited request helpers, while listSync fetches every key-value pair at
 * once. The asynchronous methods wrap a *Sync call in an AsyncTask on the thread pool. Back on the
 * main thread, they call onSuccess when errCode is 0, or report the error through ErrorUtil and
 * then onFailure. getInstance keeps a shared instance whose Context drives connectivity checks and
 * error handling.
 */
package com.baidu.wearable.net;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.wearable.alarm.Alarm;
import com.baidu.wearable.alarm.Alarm.AntiLost;
import com.baidu.wearable.alarm.Alarm.Finish;
import com.baidu.wearable.alarm.Alarm.FinishTime;
import com.baidu.wearable.alarm.Alarm.Still;
import com.baidu.wearable.alarm.Alarm.WristLeftRight;
import com.baidu.wearable.util.ErrorUtil;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.NetworkCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmTransport extends Transport {

	private static final String TAG = "CompletionRateTransport";
	
	/**
	 * Server-side keys; the same strings select the setting in get and set requests and match the
	 * "key" field of entries returned by list.
	 */
	public static final String COMPLETION_RATE_KEY = "warn_finish_rate";
	public static final String ANTI_LOSS_KEY = "anti_loss";
	public static final String STILL_KEY = "still";
	public static final String WRIST_LEFT_RIGHT_KEY = "wrist_left_right";

    /**
     * Field names of the request and response envelope: a setting is sent and returned as {"key":
     * ..., "value": {...}}.
     */
    public static final String KEY_CONFIG = "key";
    public static final String VALUE_CONFIG = "value";

    public static final String URL_CONFIGURE =
        "https://pcs.baidu.com/rest/2.0/services/fit/configure";

	/**
	 * Shared instance created by getInstance and cleared by close.
	 */
	private static AlarmTransport mInstance = null;
	/**
	 * Used for network checks, response parsing and error resolution; its application context is
	 * taken when errors are reported.
	 */
	private Context mContext;
	
	public interface WarnFinishRateListener {
		void onSuccess(Finish completionRate);

		void onFailure(int errCode, String errMsg);
	}
	
	/**
	 * completionRateAlarm is a new Finish even when the read fails, so callers should check
	 * commonResult first.
	 */
	public static class CompletionRateAlarmResult {
		public CommonResult commonResult = new Transport.CommonResult();
		public Finish completionRateAlarm = new Finish();
	}

	/**
	 * Fields keep their defaults when the request fails; they carry server data only when
	 * commonResult.errCode is 0.
	 */
	public static class AntiLostResult {
		public CommonResult commonResult = new Transport.CommonResult();
		public boolean on = false;
	}

	/**
	 * on stays false and value stays 0 unless the read succeeds.
	 */
	public static class StillResult {
		public CommonResult commonResult = new Transport.CommonResult();
		public boolean on = false;
		public int value = 0;
	}

	public static class WristLeftRightResult {
		public CommonResult commonResult = new Transport.CommonResult();
		public boolean right = false;
	}

	public interface AlarmListener {
		void onSuccess(AlarmResult result);

		void onFailure(int errCode, String errMsg);
	}

	/**
	 * Result of listSync; alarm starts empty and gets only the settings whose keys appear in the
	 * listing.
	 */
	public static class AlarmResult {
		public CommonResult common = new CommonResult();
		public Alarm alarm = new Alarm();
	}

	public AlarmTransport(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates the shared instance with double-checked locking. The context of the first
	 * call is kept, and later calls return that same instance without using their argument until
	 * close() clears it.
	 */
	public static AlarmTransport getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AlarmTransport.class) {
				if (mInstance == null) {
					mInstance = new AlarmTransport(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Drops the shared instance so the next getInstance call builds a new one with a new context;
	 * tasks already running still hold their own reference to the old instance.
	 */
	public static void close() {
		LogUtil.d(TAG, "close CompletionRateTransport");
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * Sends hour, minute and switch state for the completion-rate warning on the thread-pool
	 * executor, so several updates can run in parallel rather than one after another.
	 */
	public void updateCompletionRate(FinishTime time, boolean onOrOff, final CommonListener resultListener) {
		new AsyncTask<Object, Void, CommonResult>() {

			@Override
			protected CommonResult doInBackground(Object... params) {
				// The execute arguments arrive as autoboxed Objects in the order hour, minute,
				// switch, and the casts must match that order.
				return updateCompletionRateSync((Integer) params[0], (Integer) params[1], (Boolean) params[2]);
			}

			@Override
			protected void onPostExecute(CommonResult result) {
				super.onPostExecute(result);
				if (resultListener != null) {
					// Runs on the main thread. errCode 0 means success; any other value goes to
					// ErrorUtil first and then to onFailure, including 10000 for no network and -1
					// for I/O or JSON failures.
					if (result.errCode == 0) {
						resultListener.onSuccess();
					} else {
						ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.errCode);
						resultListener.onFailure(result.errCode, result.errMsg);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, time.hour, time.minute, onOrOff);
	}

	/**
	 * Same flow as updateCompletionRate, for the anti-loss switch.
	 */
	public void updateAntiLoss(boolean on, final CommonListener resultListener) {
		new AsyncTask<Object, Void, CommonResult>() {

			@Override
			protected CommonResult doInBackground(Object... params) {
				return updateAntiLossSync((Boolean) params[0]);
			}

			@Override
			protected void onPostExecute(CommonResult result) {
				super.onPostExecute(result);
				if (resultListener != null) {
					if (result.errCode == 0) {
						resultListener.onSuccess();
					} else {
						ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.errCode);
						resultListener.onFailure(result.errCode, result.errMsg);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, on);
	}

	/**
	 * Same flow for the still setting; on and value are boxed and cast back in that order.
	 */
	public void updateStill(boolean on, int value, final CommonListener resultListener) {
		new AsyncTask<Object, Void, CommonResult>() {

			@Override
			protected CommonResult doInBackground(Object... params) {
				return updateStillSync((Boolean) params[0], (Integer) params[1]);
			}

			@Override
			protected void onPostExecute(CommonResult result) {
				super.onPostExecute(result);
				if (resultListener != null) {
					if (result.errCode == 0) {
						resultListener.onSuccess();
					} else {
						ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.errCode);
						resultListener.onFailure(result.errCode, result.errMsg);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, on, value);
	}

	/**
	 * Same flow for the wrist side, where true is sent as "right".
	 */
	public void updateWristLeftRight(boolean right, final CommonListener resultListener) {
		new AsyncTask<Object, Void, CommonResult>() {

			@Override
			protected CommonResult doInBackground(Object... params) {
				return updateWristLeftRightSync((Boolean) params[0]);
			}

			@Override
			protected void onPostExecute(CommonResult result) {
				super.onPostExecute(result);
				if (resultListener != null) {
					if (result.errCode == 0) {
						resultListener.onSuccess();
					} else {
						ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.errCode);
						resultListener.onFailure(result.errCode, result.errMsg);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, right);
	}

	/**
	 * Reads the completion-rate warning off the main thread and hands the parsed Finish to
	 * onSuccess.
	 */
	public void getFinishWarn(final WarnFinishRateListener resultListener) {
		new AsyncTask<Object, Void, CompletionRateAlarmResult>() {

			@Override
			protected CompletionRateAlarmResult doInBackground(Object... params) {
				return getFinishWarnSync();
			}

			@Override
			protected void onPostExecute(CompletionRateAlarmResult result) {
				super.onPostExecute(result);
				if (resultListener != null) {
					if (result.commonResult.errCode == 0) {
						resultListener.onSuccess(result.completionRateAlarm);
					} else {
						ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.commonResult.errCode);
						resultListener.onFailure(result.commonResult.errCode, result.commonResult.errMsg);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Builds the value object and hands it to updateSync under COMPLETION_RATE_KEY. Example: 21,
	 * 30, true gives
	 * {"warn_finish_rate_hour":21,"warn_finish_rate_minute":30,"warn_finish_rate_switch":true}.
	 */
	public CommonResult updateCompletionRateSync(int hour, int minute, boolean onOrOff) {
        JSONObject requestObj = new JSONObject();
		try {
			// build request content
            requestObj.put("warn_finish_rate_hour", hour);
            requestObj.put("warn_finish_rate_minute", minute);
            requestObj.put("warn_finish_rate_switch", onOrOff);
		} catch (JSONException e) {
			e.printStackTrace();
			CommonResult result = new CommonResult();
			result.errCode = -1;
			result.errMsg = e.getMessage();

			return result;
		}

		return updateSync(requestObj, COMPLETION_RATE_KEY);
	}

	public CommonResult updateAntiLossSync(boolean on) {
        JSONObject requestObj = new JSONObject();
		try {
			// build request content
            requestObj.put("on", on);
		} catch (JSONException e) {
			e.printStackTrace();
			CommonResult result = new CommonResult();
			result.errCode = -1;
			result.errMsg = e.getMessage();

			return result;
		}
		return updateSync(requestObj, ANTI_LOSS_KEY);
	}

	/**
	 * Example: on = true, value = 30 is posted as {"key":"still","value":{"on":true,"value":30}}.
	 */
	public CommonResult updateStillSync(boolean on, int value) {
        JSONObject requestObj = new JSONObject();
		try {
			// build request content
            requestObj.put("on", on);
            requestObj.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
			CommonResult result = new CommonResult();
			result.errCode = -1;
			result.errMsg = e.getMessage();

			return result;
		}
		return updateSync(requestObj, STILL_KEY);
	}

	public CommonResult updateWristLeftRightSync(boolean right) {
        JSONObject requestObj = new JSONObject();
		try {
			// build request content
            requestObj.put("right", right);
		} catch (JSONException e) {
			e.printStackTrace();
			CommonResult result = new CommonResult();
			result.errCode = -1;
			result.errMsg = e.getMessage();

			return result;
		}
		return updateSync(requestObj, WRIST_LEFT_RIGHT_KEY);
	}

	/**
	 * Reads the completion-rate warning with getSync, which fills result.commonResult in place;
	 * fields are parsed only when errCode is 0.
	 */
	public CompletionRateAlarmResult getFinishWarnSync() {
		CompletionRateAlarmResult result = new CompletionRateAlarmResult();
        JSONObject responseObj = null;
		try {
			responseObj = getSync(result.commonResult, COMPLETION_RATE_KEY);

			if (result.commonResult.errCode == 0) {
                // Strict reads: getJSONObject and getInt throw when a field is missing. That turns
                // a reported success into errCode -1, unlike listSync's opt reads, which fall back
                // to 0 or false.
                JSONObject warnFinishRate = responseObj.getJSONObject(VALUE_CONFIG);

                // A new FinishTime is assigned before its fields are set.
                result.completionRateAlarm.time = new FinishTime();
                result.completionRateAlarm.time.hour = warnFinishRate
                    .getInt("warn_finish_rate_hour");
				result.completionRateAlarm.time.minute = warnFinishRate
                    .getInt("warn_finish_rate_minute");
				result.completionRateAlarm.onOrOff = warnFinishRate
                    .getBoolean("warn_finish_rate_switch");
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();

		} catch (JSONException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();
		}

		return result;
	}

	/**
	 * Same pattern as getFinishWarnSync for the anti-loss switch; on stays false when the read
	 * fails.
	 */
	public AntiLostResult getAntiLossSync() {
		AntiLostResult result = new AntiLostResult();
        JSONObject responseObj = null;
		try {
			responseObj = getSync(result.commonResult, ANTI_LOSS_KEY);

			if (result.commonResult.errCode == 0) {
				JSONObject antiLoss = responseObj.getJSONObject(VALUE_CONFIG);

				result.on = antiLoss.getBoolean("on");
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();

		} catch (JSONException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();
		}

		return result;
	}

	/**
	 * Same pattern for the still setting, reading both on and value; a missing value field after
	 * on was read still ends in errCode -1.
	 */
	public StillResult getStillSync() {
		StillResult result = new StillResult();
        JSONObject responseObj = null;
		try {
			responseObj = getSync(result.commonResult, STILL_KEY);

			if (result.commonResult.errCode == 0) {
				JSONObject still = responseObj.getJSONObject(VALUE_CONFIG);

				result.on = still.getBoolean("on");
				result.value = still.getInt("value");
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();

		} catch (JSONException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();
		}

		return result;
	}

	/**
	 * Same pattern for the wrist side.
	 */
	public WristLeftRightResult getWristLeftRightSync() {
		WristLeftRightResult result = new WristLeftRightResult();
        JSONObject responseObj = null;
		try {
			responseObj = getSync(result.commonResult, WRIST_LEFT_RIGHT_KEY);

			if (result.commonResult.errCode == 0) {
				JSONObject wristLeftRight = responseObj
                    .getJSONObject(VALUE_CONFIG);

				result.right = wristLeftRight.getBoolean("right");
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();

		} catch (JSONException e) {
			e.printStackTrace();
			result.commonResult.errCode = -1;
			result.commonResult.errMsg = e.getMessage();
		}
		return result;
	}


	/**
	 * Fetches one setting by key and copies the parsed status into the caller's CommonResult
	 * instead of returning a new one, so result objects that already hold a commonResult are
	 * updated in place. With no network it sets errCode 10000 and returns null, so callers must
	 * check errCode before touching the returned object.
	 */
	private JSONObject getSync(CommonResult result, String key)
        throws IOException, JSONException {
        JSONObject responseObj = null;
		if (!NetworkCheck.isNetworkAvailable(mContext)) {
			result.errCode = 10000;
			result.errMsg = "net is not available";
			responseObj = null;
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("method", "get"));
            params.add(new BasicNameValuePair(KEY_CONFIG, key));
			String url = constructUrl(URL_CONFIGURE, params);

			responseObj = sendGetRequest(url);
			// Copying the two fields keeps the caller's object; reassigning the parameter would
			// not reach the caller.
			CommonResult parsed = parseErrorResponse(mContext, responseObj);
			result.errCode = parsed.errCode;
			result.errMsg = parsed.errMsg;
		}
		return responseObj;
	}

	/**
	 * Fetches every stored setting off the main thread and passes the whole AlarmResult to
	 * onSuccess.
	 */
	public void list(final AlarmListener listener) {
		new AsyncTask<Object, Void, AlarmResult>() {

			@Override
			protected AlarmResult doInBackground(Object... params) {
				return listSync();
			}

			@Override
			protected void onPostExecute(AlarmResult result) {
				super.onPostExecute(result);
				if (listener != null) {
					if (result.common.errCode == 0) {
						listener.onSuccess(result);
					} else {
						ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.common.errCode);
						listener.onFailure(result.common.errCode, result.common.errMsg);
					}
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Lists all key-value pairs in one GET and turns each known key into the matching Alarm part.
	 * The network check runs before any request and gives errCode 10000 when offline.
	 */
	public AlarmResult listSync() {
		AlarmResult result = new AlarmResult();

		if (!NetworkCheck.isNetworkAvailable(mContext)) {
			result.common.errCode = 10000;
			result.common.errMsg = "net is not available";
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("method", "list"));
			String url = constructUrl(URL_CONFIGURE, params); 
			try {
				JSONObject responseObj = sendGetRequest(url);
				// Here result.common is replaced outright, since AlarmResult is built locally and
				// not shared with a caller.
				result.common = parseErrorResponse(mContext, responseObj);

				if (result.common.errCode == 0) {
					JSONArray allPairsArrayObj = responseObj
                        .getJSONArray("all_kv_pairs");

					// Entries with an unrecognised key are skipped; if a key appears twice, the
					// setter is called again for the later entry.
					for (int i = 0; i < allPairsArrayObj.length(); i++) {
						JSONObject keyValueObj = allPairsArrayObj.getJSONObject(i);
						String key = keyValueObj.getString(KEY_CONFIG);

						if (key.equals(COMPLETION_RATE_KEY)) {
							JSONObject value = keyValueObj
                                .getJSONObject(VALUE_CONFIG);

							Finish finish = new Finish();
							// optInt and optBoolean give 0 or false when a field is missing, so a
							// partial entry still yields a value; only a missing "value" object
							// throws.
							finish.time.hour = value.optInt("warn_finish_rate_hour");
							finish.time.minute = value.optInt("warn_finish_rate_minute");
							finish.onOrOff = value.optBoolean("warn_finish_rate_switch");

							result.alarm.setFinish(finish);
						} else if (key.equals(ANTI_LOSS_KEY)) {
							JSONObject value = keyValueObj.getJSONObject(VALUE_CONFIG);

							AntiLost antiLost = new AntiLost();
							antiLost.on = value.optBoolean("on");

							result.alarm.setAntiLost(antiLost);
						} else if (key.equals(STILL_KEY)) {
							JSONObject value = keyValueObj.getJSONObject(VALUE_CONFIG);

							Still still = new Still();
							still.on = value.optBoolean("on");
							still.value = value.optInt("value");

							result.alarm.setStill(still);
						} else if (key.equals(WRIST_LEFT_RIGHT_KEY)) {
							JSONObject value = keyValueObj.getJSONObject(VALUE_CONFIG);

							WristLeftRight wristLeftRight = new WristLeftRight();
							wristLeftRight.right = value.optBoolean("right");

							result.alarm.setWristLeftRight(wristLeftRight);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				result.common.errCode = -1;
				result.common.errMsg = e.getMessage();
			} catch (JSONException e) {
				e.printStackTrace();
				result.common.errCode = -1;
				result.common.errMsg = e.getMessage();
			}
		}

		return result;
	}

	/**
	 * Wraps a value object in the {"key", "value"} envelope and POSTs it with method=set; the
	 * status from parseErrorResponse replaces the initial result. When offline it returns errCode
	 * 10000 without sending.
	 */
	private CommonResult updateSync(JSONObject valueObj, String key) {
		CommonResult result = new CommonResult();
		if (!NetworkCheck.isNetworkAvailable(mContext)) {
			result.errCode = 10000;
			result.errMsg = "net is not available";
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("method", "set"));
			String url = constructUrl(URL_CONFIGURE, params);

			try {
                JSONObject requestObj = new JSONObject();
                requestObj.put(KEY_CONFIG, key);
				requestObj.put(VALUE_CONFIG, valueObj);

                JSONObject responseObj = sendPostRequest(url, requestObj);
                result = parseErrorResponse(mContext, responseObj);
			} catch (IOException e) {
				e.printStackTrace();
				result.errCode = -1;
				result.errMsg = e.getMessage();
			} catch (JSONException e) {
				e.printStackTrace();
				result.errCode = -1;
				result.errMsg = e.getMessage();
			}
		}
		return result;
	}
}
