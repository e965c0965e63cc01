/*
 * Reads and writes the user's daily activity plan (steps, calories and distance) against one
 * remote REST endpoint. The operation is chosen by the "method" query value: get, update or
 * updatex. Each operation has a blocking *Sync method that checks connectivity, sends the request
 * through the inherited Transport helpers, and reduces the outcome to an error code: 0 on success,
 * 10000 when there is no network, -1 on I/O or JSON failure, or otherwise the server's parsed
 * code. Each async twin runs that method on the shared AsyncTask thread pool and hands the result
 * to a listener on the main thread. A lazily created shared instance holds the Context that every
 * call uses.
 */
package com.baidu.wearable.net;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.wearable.plan.Plan;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.util.ErrorUtil;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.NetworkCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanTransport extends Transport {
    /**
     * Pairs the outcome of a plan request with a plan. The plan stays null unless the server
     * returned error code 0 and a usable plan object, or, for updatex, the server confirmed that
     * the sent plan was already current.
     */
    public static class PlanResult {
        public CommonResult commonResult = new CommonResult();
        public Plan plan = null;
    }

    /**
     * Callback for the async plan calls. It is invoked from onPostExecute, so it runs on the main
     * thread.
     */
    public interface PlanListener {
        void onSuccess(Plan plan);

        void onFailure(int errCode, String errMsg);
    }

    /**
     * Context captured at construction. It is used for network checks, error parsing and tracker
     * lookup, and its application context is passed to ErrorUtil on failure.
     */
    private Context mContext;

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PlanTransport mInstance;

    private static final String TAG = PlanTransport.class.getSimpleName();

    private static final String URL_PLAN = "https://pcs.baidu.com/rest/2.0/services/fit/plan";

    private static final String PLAN_KEY = "plan";
    private static final String CLIENT_ID = "client_id";

    public PlanTransport(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is kept. Later calls ignore their argument and return the
     * same instance until close() clears it.
     */
    public static PlanTransport getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PlanTransport.class) {
                if (mInstance == null) {
                    mInstance = new PlanTransport(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Drops the shared instance so the next getInstance builds a new one with the context supplied
     * then; callers still holding the old instance keep using it.
     */
    public static void close() {
        LogUtil.d(TAG, "close PlanTransport");
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Returns at once, and the listener gets the result after getPlanSync finishes on a pool
     * thread. With a null listener the request still runs, but its result is discarded.
     */
    public void getPlan(final PlanListener resultListener) {
        new AsyncTask<Object, Void, PlanResult>() {
            @Override
            protected PlanResult doInBackground(Object... params) {
                return getPlanSync();
            }

            @Override
            protected void onPostExecute(PlanResult result) {
                super.onPostExecute(result);

                if (resultListener == null) {
                    return;
                }

                // A failure goes through ErrorUtil with its code first and only then reaches the
                // listener, so both see the same errCode.
                if (result.commonResult.errCode == 0) {
                    resultListener.onSuccess(result.plan);
                } else {
                    ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(),
                            result.commonResult.errCode);
                    resultListener.onFailure(result.commonResult.errCode,
                            result.commonResult.errMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocking, because it performs network I/O on the calling thread. It never returns null: the
     * result always has a commonResult, and it holds a plan only on success.
     */
    public PlanResult getPlanSync() {
        PlanResult result = new PlanResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "get"));
            String url = constructUrl(URL_PLAN, params);
            JSONObject jsonResult;

            try {
                jsonResult = sendGetRequest(url);
                // The server's own error code replaces the default result, and the body is read
                // for a plan only when that code is 0.
                result.commonResult = parseErrorResponse(mContext, jsonResult);

                if (result.commonResult.errCode == 0) {
                    // getJSONObject throws if "plan" is missing. The call then lands in the
                    // JSONException branch as errCode -1, even though the server reported success.
                    JSONObject planObj = jsonResult.getJSONObject(PLAN_KEY);
                    // The opt readers fall back to defaults instead of throwing. An absent
                    // daily_steps becomes 0, and an absent calorie or distance value becomes NaN
                    // and stays NaN after the float cast.
                    long dailySteps = planObj.optLong("daily_steps");
                    double dailyCalories = planObj.optDouble("daily_calories");
                    double dailyDistances = planObj.optDouble("daily_distance_m");
                    long mtime = planObj.optLong("_mtime");

                    Plan plan = new Plan();
                    plan.steps = dailySteps;
                    plan.calories = (float) dailyCalories;
                    plan.distance = (float) dailyDistances;
                    plan._mtime = mtime;

                    result.plan = plan;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Both failure kinds collapse to -1 with the exception's message, so the code
                // alone does not tell an I/O error from a malformed response.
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
     * The plan travels as the AsyncTask argument and is read back as params[0]. The listener
     * learns only success or failure, not the stored plan.
     */
    public void updatePlan(final Plan plan, final CommonListener resultListener) {
        new AsyncTask<Object, Void, Transport.CommonResult>() {
            @Override
            protected Transport.CommonResult doInBackground(Object... params) {
                return updatePlanSync((Plan) params[0]);
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                super.onPostExecute(result);

                if (resultListener == null) {
                    return;
                }

                if (result.errCode == 0) {
                    resultListener.onSuccess();
                } else {
                    ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.errCode);
                    resultListener.onFailure(result.errCode, result.errMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, plan);
    }

    /**
     * Sends only the three goal values. Unlike updatePlanXSync, it sends no _mtime or client id,
     * so the server gets no version to compare against.
     */
    public CommonResult updatePlanSync(Plan plan) {
        CommonResult result = new CommonResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.errCode = 10000;
            result.errMsg = "net is not available";
            return result;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "update"));
        String url = constructUrl(URL_PLAN, params);
        JSONObject json = new JSONObject();
        // JSONObject rejects NaN and infinite doubles. Such a value throws here and ends as
        // errCode -1 without a request, so the server keeps its plan. Floats widen to double, so
        // 0.1f goes out as 0.10000000149011612.
        try {
            json.put("daily_steps", plan.steps);
            json.put("daily_calories", plan.calories);
            json.put("daily_distance_m", plan.distance);
        } catch (JSONException e) {
            e.printStackTrace();
            result.errCode = -1;
            result.errMsg = e.getMessage();
            return result;
        }

        try {
            JSONObject jsonResult = sendPostRequest(url, json);
            // The parsed result replaces the local object. If sendPostRequest throws, result is
            // still the object created above and receives -1.
            result = parseErrorResponse(mContext, jsonResult);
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

    /**
     * Async form of updatePlanXSync. The listener receives either the server's newer plan or a
     * Plan that has only lastest set.
     */
    public void updatePlanX(final Plan plan, final PlanListener listener) {

        new AsyncTask<Object, Void, PlanResult>() {
            @Override
            protected PlanResult doInBackground(Object... params) {
                return updatePlanXSync((Plan) params[0]);
            }

            @Override
            protected void onPostExecute(PlanResult result) {
                super.onPostExecute(result);

                if (listener == null) {
                    return;
                }

                if (result.commonResult.errCode == 0) {
                    listener.onSuccess(result.plan);
                } else {
                    ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.commonResult.errCode);
                    listener.onFailure(result.commonResult.errCode, result.commonResult.errMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, plan);
    }

    /**
     * Versioned update: sends the local plan with its _mtime and this tracker's id, and the server
     * answers whether the sent plan was the latest. If the server holds a later copy,
     * is_input_latest comes back false along with the server's plan, which becomes result.plan
     * with lastest false.
     */
    public PlanResult updatePlanXSync(Plan plan) {
        PlanResult result = new PlanResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "updatex"));
            params.add(new BasicNameValuePair("_mtime", String.valueOf(plan._mtime)));
            params.add(new BasicNameValuePair(CLIENT_ID, TrackerHelper.getInstance(mContext).getTrackerID()));
            String url = constructUrl(URL_PLAN, params);
            JSONObject json = new JSONObject();
            try {
                json.put("daily_steps", plan.steps);
                json.put("daily_calories", plan.calories);
                json.put("daily_distance_m", plan.distance);
            } catch (JSONException e) {
                e.printStackTrace();
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e.getMessage();
                return result;
            }

            try {
                JSONObject jsonResult = sendPostRequest(url, json);
                result.commonResult = parseErrorResponse(mContext, jsonResult);

                if (result.commonResult.errCode == 0) {
                    // optBoolean yields false when the flag is absent, which leads into the branch
                    // that requires a "plan" object. If that object is missing too, the call ends
                    // as errCode -1.
                    boolean lastest = jsonResult.optBoolean("is_input_latest");
                    if (!lastest) {
                        JSONObject planObj = jsonResult.getJSONObject(PLAN_KEY);
                        long dailySteps = planObj.optLong("daily_steps");
                        double dailyCalories = planObj.optDouble("daily_calories");
                        double dailyDistances = planObj.optDouble("daily_distance_m");
                        long mtime = planObj.optLong("_mtime");

                        Plan planResult = new Plan();
                        planResult.steps = dailySteps;
                        planResult.calories = (float) dailyCalories;
                        planResult.distance = (float) dailyDistances;
                        planResult.lastest = lastest;
                        planResult._mtime = mtime;
                        result.plan = planResult;
                    } else {
                        // The server kept the sent plan, so no values are read back. The returned
                        // Plan signals only lastest true and carries none of the sent numbers.
                        result.plan = new Plan();

                        result.plan.lastest = lastest;
                    }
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
