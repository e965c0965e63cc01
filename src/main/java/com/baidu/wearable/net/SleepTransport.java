/*
 * Reads and uploads sleep data through two endpoints of the fit sleep service: the event endpoint
 * holds timestamped sleep states (SleepDetail), and the log endpoint holds start and end spans
 * (SleepDuration). Each Sync method checks the network, builds the query with constructUrl, sends
 * a GET or a POST, turns the reply into a CommonResult with parseErrorResponse and, on code 0,
 * parses the records. getSleepDetail and getSleepDuration run the matching Sync call on the
 * AsyncTask thread pool and pass the outcome to a listener on the main thread. One shared instance
 * comes from getInstance until close clears it.
 */
package com.baidu.wearable.net;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepState;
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

public class SleepTransport extends Transport {

    private static final String TAG = "SleepTransport";
    private static final String URL_SLEEP = "https://pcs.baidu.com/rest/2.0/services/fit/sleep";
    private static final String URL_SLEEP_LOG = "https://pcs.baidu.com/rest/2.0/services/fit/sleep/log";
    private static final String URL_SLEEP_EVENT = "https://pcs.baidu.com/rest/2.0/services/fit/sleep/event";
    public static final String KEY_SLEEP = "sleep_records";
    public static final String KEY_SLEEP_START_TIME = "start_time_s";
    public static final String KEY_SLEEP_TOTAL_TIME = "total_time_s";
    public static final String KEY_SLEEP_SLOTS = "slots";
    public static final String KEY_SLEEP_STATE = "state";
    public static final String KEY_SLEEP_DURATION = "duration_s";
    /**
     * Array key for event records, used both in the upload body and in the select reply; each
     * entry has start_time_s and state.
     */
    private static final String SLEEP_EVENT_KEY = "sleep_event_records";
    private static final String SLEEP_EVENT_START_TIME_KEY = "start_time_s";
    /**
     * Array key for log records in both directions; each entry has start_time_s and end_time_s.
     */
    private static final String SLEEP_LOG_KEY = "sleep_log_records";
    private static final String SLEEP_LOG_START_TIME_KEY = "start_time_s";
    private static final String SLEEP_LOG_END_TIME_KEY = "end_time_s";
    private static final String SLEEP_EVENT_STATE = "state";
    /**
     * Query parameter that carries the caller's fromDate in both select calls.
     */
    private static final String FROM_DATE = "from_date";
    private static final String SLEEP_LOG_DAYS = "30";

    public interface SleepListener {
        void onSuccess(List<Sleep> sleeps);

        void onFailure(int errCode, String errMsg);
    }

    /**
     * onSuccess receives the parsed list; onFailure receives the error code and message, which may
     * be server codes or the local codes 10000 and -1.
     */
    public interface SleepDetailListener {
        void onSuccess(List<SleepDetail> sleepDetails);

        void onFailure(int errCode, String errMsg);
    }

    public interface SleepDurationListener {
        void onSuccess(List<SleepDuration> sleepDurations);

        void onFailure(int errCode, String errMsg);
    }

    /**
     * Each holder pairs a CommonResult with a list that stays null unless the request succeeded
     * and its records were parsed.
     */
    public static class SleepResult {
        public CommonResult commonResult = new CommonResult();
        public List<Sleep> sleeps = null;
    }

    public static class SleepDetailResult {
        public CommonResult commonResult = new CommonResult();
        public List<SleepDetail> sleepDetails = null;
    }

    public static class SleepDurationResult {
        public CommonResult commonResult = new CommonResult();
        public List<SleepDuration> sleepDurations = null;
    }

    /**
     * Created by getInstance and cleared by close; mContext is the context of the call that
     * created it.
     */
    private static SleepTransport mInstance;
    private Context mContext;

    /**
     * Drops the shared instance so the next getInstance builds a new one; existing references keep
     * working.
     */
    public static void close() {
        LogUtil.d(TAG, "close SleepTransport");
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public SleepTransport(Context context) {
        mContext = context;
    }

    /**
     * Double-checked lazy creation; a context passed while an instance exists is ignored.
     */
    public static SleepTransport getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SleepTransport.class) {
                if (mInstance == null) {
                    mInstance = new SleepTransport(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Fetches sleep events from fromDate in the background. onPostExecute runs on the main thread,
     * so the listener callbacks may touch the UI; with a null listener the result is dropped.
     */
    public void getSleepDetail(String fromDate, final SleepDetailListener listener) {
        new AsyncTask<Object, Void, SleepDetailResult>() {
            @Override
            protected SleepDetailResult doInBackground(Object... params) {
                String fromDate = (String) params[0];
                // params[0] is the fromDate handed to executeOnExecutor; this local shadows the
                // method parameter of the same name.
                return getSleepDetailSync(fromDate);
            }

            protected void onPostExecute(SleepDetailResult result) {
                super.onPostExecute(result);
                if (listener != null) {
                    // The Sync method always returns a result object, so only the code decides the
                    // branch. Any nonzero code, including the local 10000 and -1, goes to
                    // ErrorUtil with the application context before onFailure is called.
                    if (result.commonResult.errCode == 0) {
                        listener.onSuccess(result.sleepDetails);
                    } else {
                        ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(),
                                result.commonResult.errCode);
                        listener.onFailure(result.commonResult.errCode,
                                result.commonResult.errMsg);
                    }
                }
            };
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromDate);
    }

    /**
     * Same flow as getSleepDetail, but for sleep log spans, delivered to a SleepDurationListener.
     */
    public void getSleepDuration(String fromDate, final SleepDurationListener listener) {
        new AsyncTask<Object, Void, SleepDurationResult>() {
            @Override
            protected SleepDurationResult doInBackground(Object... params) {
                String fromDate = (String) params[0];
                return getSleepDurationSync(fromDate);
            }

            protected void onPostExecute(SleepDurationResult result) {
                super.onPostExecute(result);
                if (listener != null) {
                    if (result.commonResult.errCode == 0) {
                        listener.onSuccess(result.sleepDurations);
                    } else {
                        ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(),
                                result.commonResult.errCode);
                        listener.onFailure(result.commonResult.errCode,
                                result.commonResult.errMsg);
                    }
                }
            };
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromDate);
    }

    /**
     * Sends a GET select to the event endpoint with tracker_function=SleepMonitor and from_date.
     * It returns code 10000 without a network and -1 on an I/O or JSON failure, leaving
     * sleepDetails null in both cases.
     */
    public SleepDetailResult getSleepDetailSync(String fromDate) {
        SleepDetailResult result = new SleepDetailResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
        } else {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("method", "select"));
            pairs.add(new BasicNameValuePair("tracker_function", "SleepMonitor"));
            pairs.add(new BasicNameValuePair(FROM_DATE, fromDate));
            String url = constructUrl(URL_SLEEP_EVENT, pairs);
            try {
                JSONObject json = sendGetRequest(url);
                result.commonResult = parseErrorResponse(mContext, json);
                if (result.commonResult.errCode == 0) {
                    // A missing sleep_event_records array, or any record without start_time_s or
                    // state, throws, so the whole list is discarded instead of returned in part.
                    JSONArray records = json.getJSONArray(SLEEP_EVENT_KEY);
                    List<SleepDetail> sleepDetailList = new ArrayList<SleepDetail>();
                    for (int index = 0; index < records.length(); index++) {
                        JSONObject record = (JSONObject) records.get(index);
                        long startTimeStamp = record.getLong(SLEEP_EVENT_START_TIME_KEY);
                        int state = record.getInt(SLEEP_EVENT_STATE);
                        // The numeric state is mapped with SleepState.valueOf, the reverse of the
                        // value() call that updateSleepDetailSync uses when writing it.
                        sleepDetailList.add(new SleepDetail(startTimeStamp,
                                SleepState.valueOf(state)));
                    }
                    result.sleepDetails = sleepDetailList;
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
        }
        return result;
    }

    /**
     * Posts events for one tracker with method=insert and tracker_id in the query, and a body of
     * {"sleep_event_records":[{"start_time_s","state"}...]}. An empty list still sends an empty
     * array.
     */
    public CommonResult updateSleepDetailSync(String trackerId, List<SleepDetail> sleepDetails) {
        CommonResult result = new CommonResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.errCode = 10000;
            result.errMsg = "net is not available";
        } else {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("method", "insert"));
            pairs.add(new BasicNameValuePair("tracker_id", trackerId));
            String url = constructUrl(URL_SLEEP_EVENT, pairs);
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray sleepEvents = new JSONArray();
                for (SleepDetail sleepDetail : sleepDetails) {
                    JSONObject newObject = new JSONObject();
                    newObject.put(SLEEP_EVENT_START_TIME_KEY, sleepDetail.getTimestampS());
                    newObject.put(SLEEP_EVENT_STATE, sleepDetail.getState().value());
                    sleepEvents.put(newObject);
                }
                jsonObject.put(SLEEP_EVENT_KEY, sleepEvents);
                JSONObject json = sendPostRequest(url, jsonObject);
                // On success the server's CommonResult replaces the local one; the catch branches
                // set -1 and the exception message.
                result = parseErrorResponse(mContext, json);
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

    /**
     * Posts sleep spans to the log endpoint as
     * {"sleep_log_records":[{"start_time_s","end_time_s"}...]}; unlike the event upload, it sends
     * no tracker_id.
     */
    public CommonResult updateSleepDurationSync(List<SleepDuration> sleepDurations) {
        CommonResult result = new CommonResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.errCode = 10000;
            result.errMsg = "net is not available";
        } else {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("method", "insert"));
            String url = constructUrl(URL_SLEEP_LOG, pairs);
            JSONObject jsonObject = new JSONObject();
            // The puts run inside the try, so a JSONException while building the body ends in the
            // -1 branch and nothing is sent.
            try {
                JSONArray sleepLogEvents = new JSONArray();
                for (SleepDuration sleepDuration : sleepDurations) {
                    JSONObject newObject = new JSONObject();
                    newObject.put(SLEEP_LOG_START_TIME_KEY, sleepDuration.getStartTime());
                    newObject.put(SLEEP_LOG_END_TIME_KEY, sleepDuration.getEndTime());
                    sleepLogEvents.put(newObject);
                }
                jsonObject.put(SLEEP_LOG_KEY, sleepLogEvents);
                JSONObject json = sendPostRequest(url, jsonObject);
                result = parseErrorResponse(mContext, json);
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

    /**
     * GETs sleep log spans from fromDate with method=select; the error codes match
     * getSleepDetailSync, and sleepDurations stays null on any failure.
     */
    public SleepDurationResult getSleepDurationSync(String fromDate) {

        SleepDurationResult result = new SleepDurationResult();

        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
        } else {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("method", "select"));
            pairs.add(new BasicNameValuePair(FROM_DATE, fromDate));
            String url = constructUrl(URL_SLEEP_LOG, pairs);

            try {
                JSONObject json = sendGetRequest(url);
                result.commonResult = parseErrorResponse(mContext, json);

                if (result.commonResult.errCode == 0) {
                    JSONArray records = json.getJSONArray(SLEEP_LOG_KEY);
                    List<SleepDuration> newSleepDurations = new ArrayList<SleepDuration>();
                    for (int index = 0; index < records.length(); index++) {
                        JSONObject record = (JSONObject) records.get(index);
                        // Start and end are read as int here, whereas event starts are read as
                        // long; a record without either key throws and discards the whole list.
                        int startTimeStamp = record.getInt(SLEEP_LOG_START_TIME_KEY);
                        int endTimeStamp = record.getInt(SLEEP_LOG_END_TIME_KEY);
                        SleepDuration sleepDuration = new SleepDuration(startTimeStamp,
                                endTimeStamp);
                        newSleepDurations.add(sleepDuration);
                    }
                    // Set only after every record has been parsed, so callers get either the full
                    // list or null.
                    result.sleepDurations = newSleepDurations;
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
        }
        return result;
    }

}
