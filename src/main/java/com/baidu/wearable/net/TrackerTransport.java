/*
 * Sends tracker registration, unregistration and listing requests to a remote fitness service and
 * hands the outcomes to listener callbacks. Each public async method runs its matching Sync method
 * on the AsyncTask thread pool, then reports back on the main thread. The Sync methods check
 * connectivity first, build the URL by adding a method query parameter, post or get JSON, and turn
 * the reply or any I/O or JSON failure into an error code. The only shared state is one singleton
 * instance and the Context it was built with.
 */
package com.baidu.wearable.net;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.wearable.tracker.Tracker;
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

public class TrackerTransport extends Transport {
    /**
     * Key of the JSON array in the list response that holds one object per tracker.
     */
    public static final String TRACKER_KEY = "all_trackers";
    public static final String FORCE_REGISTER = "force_register";
    public static final String TRACKER_FUNCTION = "tracker_function";
    public static final String TRACKER_LIST_KEY = "tracker_list";
    public static final String TRACKER_ID_LIST_KEY = "tracker_id_list";
    public static final String TRACKER_ID = "tracker_id";
    private static final String TAG = "TrackerTransport";
    private static final String URL_TRACKER = "https://tracker.example/rest/2.0/services/fit/tracker";
    /**
     * Context captured by the first getInstance call; used for the connectivity check, error
     * parsing and error handling.
     */
    private Context mContext;

    private static TrackerTransport mInstance;

    private TrackerTransport(Context context) {
        mContext = context;
    }

    /**
     * Only clears the static reference, so the next getInstance builds a new instance with the
     * Context given then; tasks already running keep the old instance.
     */
    public static void close() {
        LogUtil.d(TAG, "close TrackerTransport");
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Double-checked locking builds the instance once; the context argument of later calls is
     * ignored until close runs.
     */
    public static TrackerTransport getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TrackerTransport.class) {
                if (mInstance == null) {
                    mInstance = new TrackerTransport(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Result of a list call; trackers stays null unless the reply parsed fully with errCode 0.
     */
    public static class TrackerResult {
        public CommonResult commonResult = new CommonResult();
        public List<Tracker> trackers = null;
    }

    /**
     * Reads trackers.get(0) for the log line, so an empty list throws IndexOutOfBoundsException
     * here, before any request is made.
     */
    public void registerTracker(final CommonListener resultListener, final List<Tracker> trackers) {
        LogUtil.e(TAG, "------registerTracker------" + trackers.get(0).model);
        // The list passed to executeOnExecutor comes back as args[0] in doInBackground.
        new AsyncTask<Object, Void, CommonResult>() {

            @Override
            protected CommonResult doInBackground(Object... args) {
                return registerTrackerSync((List<Tracker>) args[0]);
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                super.onPostExecute(result);
                // With a null listener the request is still sent and its result is simply dropped.
                if (resultListener != null) {
                    if (result.errCode == 0) {
                        resultListener.onSuccess();
                    } else {
                        // Error handling runs before onFailure, so the listener sees the failure
                        // after it has been handled.
                        ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.errCode);
                        resultListener.onFailure(result.errCode, result.errMsg);
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackers);
    }

    /**
     * Blocks until the reply arrives, so it must not run on the main thread. With no network it
     * returns code 10000 without sending anything. The request body has the form
     * {"tracker_list":[...], "force_register":true}.
     */
    public CommonResult registerTrackerSync(List<Tracker> trackers) {
        CommonResult result = new CommonResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.errCode = 10000;
            result.errMsg = "net is not available";
            return result;
        }
        List<NameValuePair> getParams = new ArrayList<NameValuePair>();
        getParams.add(new BasicNameValuePair("method", "register"));
        String url = constructUrl(URL_TRACKER, getParams);
        try {
            JSONObject body = new JSONObject();
            body.put(TRACKER_LIST_KEY, constructTracker(trackers));
            body.put(FORCE_REGISTER, true);
            // The whole result is replaced by what parseErrorResponse derives from the reply;
            // errCode 0 means success.
            result = parseErrorResponse(mContext, sendPostRequest(url, body));
        } catch (IOException | JSONException e) {
            // Both I/O and JSON failures become code -1 with the exception message, so callers
            // cannot tell them apart by code.
            result.errCode = -1;
            result.errMsg = e.getMessage();
        }
        return result;
    }

    /**
     * Same flow as registerTracker, except that an empty ID list is allowed and still sends a
     * request.
     */
    public void unregisterTracker(List<String> trackerIds, final CommonListener resultListener) {

        new AsyncTask<Object, Void, CommonResult>() {

            @Override
            protected CommonResult doInBackground(Object... args) {
                return unregisterTrackerSync((List<String>) args[0]);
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

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackerIds);
    }

    /**
     * Posts {"tracker_id_list":[ids]} with the unregister method; an empty list gives an empty
     * array.
     */
    public CommonResult unregisterTrackerSync(List<String> trackerIds) {
        CommonResult result = new CommonResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.errCode = 10000;
            result.errMsg = "net is not available";
            return result;
        } else {
            List<NameValuePair> getParams = new ArrayList<NameValuePair>();
            getParams.add(new BasicNameValuePair("method", "unregister"));
            String url = constructUrl(URL_TRACKER, getParams);
            try {
                JSONObject body = new JSONObject();
                JSONArray trackerIdArray = new JSONArray();
                for (String trackerId : trackerIds) {
                    trackerIdArray.put(trackerId);
                }
                body.put(TRACKER_ID_LIST_KEY, trackerIdArray);
                JSONObject respObject = sendPostRequest(url, body);
                result = parseErrorResponse(mContext, respObject);
            } catch (IOException e) {
                e.printStackTrace();
                result.errCode = -1;
                result.errMsg = e.getMessage();
            } catch (JSONException e) {
                e.printStackTrace();
                result.errCode = -1;
                result.errMsg = e.getMessage();
            }
            return result;
        }

    }

    /**
     * Takes no input; the thread-pool task calls listTrackerSync and sends trackers or the error
     * to the listener.
     */
    public void listTracker(final TrackerListener resultListener) {

        new AsyncTask<Object, Void, TrackerResult>() {

            @Override
            protected TrackerResult doInBackground(Object... args) {
                return listTrackerSync();
            }

            @Override
            protected void onPostExecute(TrackerResult result) {
                super.onPostExecute(result);
                if (resultListener != null) {
                    if (result.commonResult.errCode == 0) {
                        resultListener.onSuccess(result.trackers);
                    } else {
                        ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.commonResult.errCode);
                        resultListener.onFailure(result.commonResult.errCode, result.commonResult.errMsg);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses a GET with the list method instead of a POST. Trackers are parsed only when
     * parseErrorResponse reports code 0.
     */
    public TrackerResult listTrackerSync() {
        TrackerResult result = new TrackerResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
            return result;
        } else {
            List<NameValuePair> getParams = new ArrayList<NameValuePair>();
            getParams.add(new BasicNameValuePair("method", "list"));
            String url = constructUrl(URL_TRACKER, getParams);
            try {
                JSONObject respObject = sendGetRequest(url);
                result.commonResult = parseErrorResponse(mContext, respObject);
                if (result.commonResult.errCode == 0) {
                    // An entry such as {"function":"f","manufacturer":"m","model":"x","id":"7"}
                    // becomes one Tracker; if any of the four keys is missing, getString throws,
                    // every entry is lost, and the code becomes -1 even though the reply was a
                    // success.
                    JSONArray jsonArray = respObject.getJSONArray(TRACKER_KEY);
                    List<Tracker> list = new ArrayList<Tracker>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String function = obj.getString("function");
                        String manufacturer = obj.getString("manufacturer");
                        String model = obj.getString("model");
                        String id = obj.getString("id");
                        Tracker tracker = new Tracker();
                        tracker.function = function;
                        tracker.manufacturer = manufacturer;
                        tracker.model = model;
                        tracker.id = id;
                        list.add(tracker);
                    }
                    // Assigned only after every entry has parsed, so a failure partway leaves
                    // trackers null rather than partly filled.
                    result.trackers = list;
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
     * Turns each Tracker into an object with its four fields and the same fixed display_name for
     * every tracker. A JSONException is caught here, so the array returned holds only the entries
     * built before the failure.
     */
    private JSONArray constructTracker(List<Tracker> trackers) {
        JSONArray jarray = new JSONArray();
        try {
            for (Tracker t : trackers) {
                JSONObject obj = new JSONObject();
                obj.put("function", t.function);
                obj.put("manufacturer", t.manufacturer);
                obj.put("model", t.model);
                obj.put("id", t.id);
                obj.put("display_name", "M-Band");
                jarray.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jarray;
    }

    /**
     * Callback for listTracker; both methods are called on the main thread from onPostExecute.
     */
    public interface TrackerListener {
        void onSuccess(List<Tracker> trackers);

        void onFailure(int failReason, String errMsg);
    }
}
