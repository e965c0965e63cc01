/*
 * Talks to the remote fitness service's sports endpoint: it downloads per-slot step records and
 * daily summaries, and uploads per-slot records. Each operation has a blocking method and an async
 * wrapper. The blocking method checks the network, builds the query with the inherited
 * constructUrl, sends the request, maps the reply through parseErrorResponse and, only on error
 * code 0, parses the JSON body. The async wrapper runs the blocking method on
 * AsyncTask.THREAD_POOL_EXECUTOR and reports to a listener on the main thread. Downloads are
 * flattened into timestamped SportDetail slots 15 minutes apart; uploads wrap each slot as its own
 * record and sign the body.
 */
package com.baidu.wearable.net;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.wearable.jni.JniKey;
import com.baidu.wearable.sport.NetSport;
import com.baidu.wearable.sport.SportDetail;
import com.baidu.wearable.sport.SportSummary;
import com.baidu.wearable.util.ErrorUtil;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.NetworkCheck;
import com.baidu.wearable.util.SHA1Util;
import com.baidu.wearable.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// fit sport模块的接口
public class SportTransport extends Transport {

    private static final String TAG = "SportTransport";

    /**
     * Shared instance, created lazily by getInstance with double-checked locking; volatile so
     * other threads see the fully built object.
     */
    private static volatile SportTransport mInstance = null;

    /**
     * Used for network checks and error parsing, and its application context is passed to
     * ErrorUtil when an async call fails.
     */
    private Context mContext = null;

    /**
     * Supplies the key string that constructUpdateSportsUrl hashes together with the upload body
     * to produce the sign parameter.
     */
    private JniKey mJniKey = null;

    private static final String KEY_SIGN = "sign";

    // 一个slot的时长
    private static long SPORT_SLOT_DURATION = 15 * 60;

    /**
     * One endpoint serves every call; the method query parameter picks select, summarize or
     * insert.
     */
    private static final String URL_SPORT = "https://pcs.baidu.com/rest/2.0/services/fit/sports";

    // sport summary
    public static final String KEY_SPORT_SUMMARY = "sports_daily_summaries";

    /**
     * Seconds covered by one sports record; it is read from each downloaded record and written on
     * upload.
     */
    public static final String KEY_SPORT_TOTAL_TIME = "total_time_s";
    public static final String KEY_SPORT_TOTAL_CALORIES = "total_calories";
    public static final String KEY_SPORT_TOTAL_DISTANCE = "total_distance_m";
    public static final String KEY_SPORT_TOTAL_STEPS = "total_steps";
    private static final String KEY_DATE = "date";

    // sport type
    public static final String KEY_SPORT_TYPE = "sports_type";
    // sport

    public static final String KEY_SPORT = "sports_records";

    /**
     * Record start in seconds; on download, each slot's timestamp is derived from it in
     * constructSportDetails.
     */
    public static final String KEY_SPORT_START_TIME = "start_time_s";

    public static final String KEY_SPORT_DETAIL_TYPE = "details_type";

    /**
     * Downloads read steps, calories and distance from each slot here but never duration_s; each
     * slot is taken to be SPORT_SLOT_DURATION long.
     */
    public static final String KEY_SPORT_DETAIL_SLOT = "details_slots";

    public static final String KEY_SPORT_SLOT_DURATION = "duration_s";

    public static final String KEY_SPORT_SLOT_STEP = "steps";

    public static final String KEY_SPORT_SLOT_CALORIES = "calories";

    public static final String KEY_SPORT_SLOT_DISTANCE = "distance_m";

    /**
     * Query window parameters; both fetch methods send DAYS as "32", so each fetch covers 32 days
     * from fromDate.
     */
    private static final String FROM_DATE = "from_date";
    private static final String DAYS = "days";

    /**
     * The constructor stores the context as given and builds a new key holder for signing.
     */
    public SportTransport(Context context) {
        super();
        mContext = context;
        mJniKey = new JniKey();
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument until close() clears it.
     */
    public static SportTransport getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SportTransport.class) {
                if (mInstance == null) {
                    mInstance = new SportTransport(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Drops the shared reference so the next getInstance builds a fresh instance with the new
     * caller's context.
     */
    public static void close() {
        LogUtil.d(TAG, "close SportTransport");
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * commonResult starts with a default CommonResult; sportDetails stays null unless the reply
     * has error code 0 and parses completely.
     */
    public static class SportDetailResult {
        public CommonResult commonResult = new CommonResult();
        public List<SportDetail> sportDetails = null;
    }

    /**
     * As with SportDetailResult, sportSummarys is set only after every summary in the reply has
     * parsed.
     */
    public static class SportSummaryResult {
        public CommonResult commonResult = new CommonResult();
        public List<SportSummary> sportSummarys = null;
    }

    /**
     * Called from onPostExecute, so both callbacks run on the main thread.
     */
    public interface SportDetailListener {
        void onSuccess(List<SportDetail> sportDetails);

        void onFailure(int errCode, String errMsg);
    }

    /**
     * Runs getSportsSync off the main thread; fromDate is passed through the task's params rather
     * than captured.
     */
    public void getSports(String fromDate,
            final SportDetailListener resultListener) {

        new AsyncTask<Object, Void, SportDetailResult>() {

            @Override
            protected SportDetailResult doInBackground(Object... params) {
                String fromDate = (String)params[0];
                return getSportsSync(fromDate);
            }

            @Override
            protected void onPostExecute(SportDetailResult result) {
                super.onPostExecute(result);
                // With a null listener the result is silently dropped.
                if (resultListener != null) {
                    if (result.commonResult.errCode == 0) {
                        resultListener.onSuccess(result.sportDetails);
                    } else {
                        // The error is handed to ErrorUtil first, then the listener gets the same
                        // code and message.
                        ErrorUtil.resolveErrorResponse(mContext.getApplicationContext
                                (), result.commonResult.errCode);
                        resultListener.onFailure(result.commonResult.errCode,
                                result.commonResult.errMsg);
                    }
                }

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromDate);

    }

    /**
     * Blocking fetch of step records; call it only off the main thread because it does network
     * I/O.
     */
    public SportDetailResult getSportsSync(String fromDate) {
        SportDetailResult result = new SportDetailResult();
        // process the sports
        // construct the url
        if (!(NetworkCheck.isNetworkAvailable(mContext))) {
            // 10000 means no network; no request is sent and sportDetails stays null.
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
        } else {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("method", "select"));
            pairs.add(new BasicNameValuePair("tracker_function", "StepDetector"));
            pairs.add(new BasicNameValuePair(FROM_DATE, fromDate));
            pairs.add(new BasicNameValuePair(DAYS, "32"));

            String url = constructUrl(URL_SPORT, pairs);

            try {
                JSONObject json = sendGetRequest(url);

                // parseErrorResponse replaces the whole commonResult, so the body is only read
                // when the server reports code 0.
                result.commonResult = parseErrorResponse(mContext, json);
                if (result.commonResult.errCode == 0) {
                    JSONArray sportArray = json.getJSONArray(KEY_SPORT);
                    List<NetSport> sports = new ArrayList<NetSport>();
                    for (int i = 0; i < sportArray.length(); i++) {
                        JSONObject sport = sportArray.getJSONObject(i);
                        // Start and total times are read as ints in seconds and wrapped with the
                        // slot list in a NetSport.
                        int startTime = sport.getInt(KEY_SPORT_START_TIME);
                        int totalTime = sport.getInt(KEY_SPORT_TOTAL_TIME);

                        JSONArray sportSlotArray = sport.getJSONArray(KEY_SPORT_DETAIL_SLOT);
                        List<SportDetail> sportSlots = new ArrayList<SportDetail>();
                        for (int j = 0; j < sportSlotArray.length(); j++) {
                            JSONObject sportSlot = sportSlotArray.getJSONObject(j);
                            int steps = sportSlot.getInt(KEY_SPORT_SLOT_STEP);
                            float calories = (float) sportSlot.getDouble(
                                    KEY_SPORT_SLOT_CALORIES);
                            float distance = (float) sportSlot.getDouble(
                                    KEY_SPORT_SLOT_DISTANCE);

                            // These SportDetail objects carry no timestamp yet;
                            // constructSportDetails assigns one from the record's start time.
                            sportSlots.add(new SportDetail(steps, calories, distance));
                        }

                        sports.add(new NetSport(startTime, totalTime, sportSlots));

                    }

                    // Assigned only after every record parsed, so a JSONException partway through
                    // leaves sportDetails null.
                    result.sportDetails = constructSportDetails(sports);
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                // Transport and parse failures both become code -1 with the exception's message,
                // overwriting any code 0 set by parseErrorResponse.
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e1.getMessage();
            } catch (JSONException e1) {
                e1.printStackTrace();
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e1.getMessage();
            }

        }

        return result;
    }

    /**
     * Async upload; trackerId and the list travel through the task params and are cast back in
     * doInBackground.
     */
    public void updateSports(String trackerId,
            List<SportDetail> sportDetails,
            final CommonListener resultListener) {

        new AsyncTask<Object, Void, CommonResult>() {

            @Override
            @SuppressWarnings("unchecked")
            protected CommonResult doInBackground(Object... params) {
                String trackerId = (String)params[0];
                List<SportDetail> sportDetails = (List<SportDetail>)params[1];
                return updateSportsSync(trackerId, sportDetails);
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                super.onPostExecute(result);
                // A null listener means the outcome is ignored.
                if (resultListener == null) {
                    return;
                }
                if (result.errCode  == 0) {
                    resultListener.onSuccess();
                } else {
                    ErrorUtil.resolveErrorResponse(mContext.getApplicationContext
                            (), result.errCode);
                    resultListener.onFailure(result.errCode, result.errMsg);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackerId, sportDetails);
    }

    /**
     * Blocking upload; returns code 0, 10000, -1 or whatever parseErrorResponse reports.
     */
    public CommonResult updateSportsSync(String trackerId, List<SportDetail> sportDetails) {
        CommonResult result = new CommonResult();
        // A null or empty list counts as success without checking the network or sending a
        // request.
        if ((sportDetails == null) || ((sportDetails != null) && (sportDetails.size() == 0))) {
            result.errCode = 0;
        } else {
            if (!(NetworkCheck.isNetworkAvailable(mContext))) {
                result.errCode = 10000;
                result.errMsg = "net is not available";
            } else {

                // Each SportDetail becomes its own one-slot record; see constructNetSportsTemp.
                List<NetSport> sports = constructNetSportsTemp(sportDetails);

                // The body is built before the URL because the signature in the URL is computed
                // over this body's string form.
                JSONObject json = constructUpdateSportsData(trackerId, sports);

                String url = constructUpdateSportsUrl(trackerId, json);

                try {
                    // The same JSON object that was signed is posted, so it must not change
                    // between signing and sending.
                    JSONObject jsonResult = sendPostRequest(url, json);
                    // The parsed reply replaces the local result, including its message.
                    result = parseErrorResponse(mContext, jsonResult);

                } catch (IOException e1) {
                    e1.printStackTrace();
                    result.errCode = -1;
                    result.errMsg = e1.getMessage();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    result.errCode = -1;
                    result.errMsg = e1.getMessage();
                }

            }
        }

        return result;
    }

    /**
     * Delivered on the main thread by getSportSummary's onPostExecute.
     */
    public interface SportSummaryListener {
        void onSuccess(List<SportSummary> summary);

        void onFailure(int errCode, String errMsg);
    }

    /**
     * Same pattern as getSports, but for daily summaries.
     */
    public void getSportSummary(String fromDate,
            final SportSummaryListener resultListener) {

        new AsyncTask<Object, Void, SportSummaryResult>() {

            @Override
            protected SportSummaryResult doInBackground(Object... params) {
                String fromDate = (String)params[0];
                return getSportSummarySync(fromDate);
            }

            @Override
            protected void onPostExecute(SportSummaryResult result) {
                super.onPostExecute(result);
                if (resultListener == null) {
                    return;
                }
                if (result.commonResult.errCode == 0) {
                    resultListener.onSuccess(result.sportSummarys);
                } else {
                    ErrorUtil.resolveErrorResponse(mContext.getApplicationContext
                            (), result.commonResult.errCode);
                    resultListener.onFailure(result.commonResult.errCode,
                            result.commonResult.errMsg);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromDate);
    }

    /**
     * Blocking fetch of daily summaries over the same 32-day window as getSportsSync.
     */
    public SportSummaryResult getSportSummarySync(String fromDate) {
        SportSummaryResult result = new SportSummaryResult();
        // construct the url
        if (!(NetworkCheck.isNetworkAvailable(mContext))) {
            // No network gives code 10000 and no request; sportSummarys stays null.
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
        } else {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // "summarize" selects daily totals instead of the per-slot records that "select"
            // returns.
            pairs.add(new BasicNameValuePair("method", "summarize"));
            pairs.add(new BasicNameValuePair("tracker_function", "StepDetector"));
            pairs.add(new BasicNameValuePair(FROM_DATE, fromDate));
            pairs.add(new BasicNameValuePair(DAYS, "32"));

            String url = constructUrl(URL_SPORT, pairs);

            try {

                JSONObject json = sendGetRequest(url);

                result.commonResult = parseErrorResponse(mContext, json);
                if (result.commonResult.errCode == 0) {
                    JSONArray sportSummaryArray = json.getJSONArray(KEY_SPORT_SUMMARY);
                    List<SportSummary> sportSummarys = new ArrayList<SportSummary>();
                    for (int i = 0; i < sportSummaryArray.length(); i++) {
                        JSONObject sportSummaryObj = sportSummaryArray.getJSONObject(i);
                        String date = sportSummaryObj.getString(KEY_DATE);
                        // Each daily object is read with the slot key names steps, calories and
                        // distance_m alongside its date.
                        int totalSteps = sportSummaryObj.getInt(KEY_SPORT_SLOT_STEP);
                        float totalCalories = (float) sportSummaryObj.getDouble(
                                KEY_SPORT_SLOT_CALORIES);
                        float totalDistance = (float) sportSummaryObj.getDouble(
                                KEY_SPORT_SLOT_DISTANCE);
                        sportSummarys.add(new SportSummary(date, totalSteps,
                                totalCalories, totalDistance));
                    }
                    // Set only after the whole array parsed; a JSONException leaves it null and
                    // the code becomes -1.
                    result.sportSummarys = sportSummarys;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e1.getMessage();
            } catch (JSONException e1) {
                e1.printStackTrace();
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e1.getMessage();
            }

        }
        return result;
    }

    /**
     * Builds method=insert, tracker_id and sign, where sign is SHA1Util.sha1 over the JniKey key
     * and the exact body string.
     */
    private String constructUpdateSportsUrl(String trackerId, JSONObject json) {
        // URL: URL_SPORT?method=insert&tracker_id=XXX&sign=XXX

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("method", "insert"));
        pairs.add(new BasicNameValuePair("tracker_id", trackerId));
        pairs.add(new BasicNameValuePair(KEY_SIGN,
                SHA1Util.sha1(mJniKey.getKey(), json.toString())));

        String url = constructUrl(URL_SPORT, pairs);

        return url;
    }

    /**
     * A JSONException is only printed, so the caller may get a partially filled object; with an
     * empty list the body is {"sports_records":[]}.
     */
    private JSONObject constructUpdateSportsData(String trackerId, List<NetSport> sports) {
        // body:
        // {"sports_records":[{"sports_type":"walking","start_time_s":...,"total_time_s":...,"details_type":"slots",
        // "details_slots":[{"duration_s":...,"steps":...,"calories":...,"distance_m":...}]}]}
        JSONObject json = new JSONObject();
        try {
            JSONArray sportArray = new JSONArray();

            for (NetSport sport : sports) {
                JSONObject sportObj = new JSONObject();
                // Every uploaded record is labelled walking with details_type slots, whatever the
                // data.
                sportObj.put(KEY_SPORT_TYPE, "walking");
                sportObj.put(KEY_SPORT_START_TIME, sport.getStartTime());
                sportObj.put(KEY_SPORT_TOTAL_TIME, sport.getTotalTime());
                sportObj.put(KEY_SPORT_DETAIL_TYPE, "slots");

                JSONArray sportSlotArray = new JSONArray();
                List<SportDetail> sportSlots = sport.getDetailSlots();
                // A null slot list still produces an empty details_slots array, so the key is
                // always present.
                if (sportSlots != null) {
                    for (SportDetail sportDetail : sportSlots) {
                        LogUtil.d(TAG, "steps:" + sportDetail.getSteps()
                                + ", calories:" + sportDetail.getCalories()
                                + ", distance:" + sportDetail.getDistance()
                                + ", duration:" + sportDetail.getDurationS());
                        JSONObject sportSlotObj = new JSONObject();
                        // Each slot's duration comes from the SportDetail itself, not from
                        // SPORT_SLOT_DURATION.
                        sportSlotObj.put(KEY_SPORT_SLOT_DURATION,
                                sportDetail.getDurationS());
                        sportSlotObj.put(KEY_SPORT_SLOT_STEP,
                                sportDetail.getSteps());
                        sportSlotObj.put(KEY_SPORT_SLOT_CALORIES,
                                sportDetail.getCalories());
                        sportSlotObj.put(KEY_SPORT_SLOT_DISTANCE,
                                sportDetail.getDistance());

                        sportSlotArray.put(sportSlotObj);

                    }
                }
                sportObj.put(KEY_SPORT_DETAIL_SLOT, sportSlotArray);

                sportArray.put(sportObj);

            }

            json.put(KEY_SPORT, sportArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Flattens records into slots and stamps each slot in place, stepping SPORT_SLOT_DURATION (900
     * s) per slot. For example, a record starting at 3600 with three slots gives timestamps 3600,
     * 4500 and 5400. getSportsSync always supplies a non-null slot list per record.
     */
    private static List<SportDetail> constructSportDetails(List<NetSport> sports) {
        List<SportDetail> sportDetailResults = new ArrayList<SportDetail>();

        for (NetSport sport : sports) {
            long startTime = sport.getStartTime();
            List<SportDetail> sportDetails = sport.getDetailSlots();

            for (SportDetail sportDetail : sportDetails) {
                sportDetail.setTimestampS(startTime);
                startTime += SPORT_SLOT_DURATION;

                sportDetailResults.add(sportDetail);

            }
        }

        return sportDetailResults;
    }

    /**
     * Makes one record per detail: start = its timestamp, total time = 900 s, slots = just that
     * detail. Three details therefore give three records, and a null or empty input gives an empty
     * list.
     */
    private static List<NetSport> constructNetSportsTemp(List<SportDetail> sportDetails) {
        List<NetSport> sports = new ArrayList<NetSport>();

        if ((sportDetails != null) && (sportDetails.size() > 0)) {
            for (SportDetail sportDetail : sportDetails) {
                List<SportDetail> sportSlots = new ArrayList<SportDetail>();
                sportSlots.add(sportDetail);
                NetSport sport = new NetSport(sportDetail.getTimestampS(),
                        SPORT_SLOT_DURATION, sportSlots);
                sports.add(sport);
            }
        }
        return sports;
    }

    /**
     * Groups details into runs of back-to-back 900 s slots. startDurationTime holds the expected
     * start of the next slot. For example, timestamps 3600, 4500 and 7200 give records (3600, 1800
     * s, two slots) and (7200, 900 s, one slot). A detail whose timestamp equals the current slot
     * start, TimeUtil.getDurationStart(now)/1000, is always sent as its own record.
     */
    private static List<NetSport> constructNetSports(List<SportDetail> sportDetails) {
        List<NetSport> sports = new ArrayList<NetSport>();

        List<SportDetail> sportSlots = new ArrayList<SportDetail>();
        if (sportDetails.size() > 0) {
            long startDurationTime = 0;
            long startTimeForFirst = 0;
            long totalTime = 0;

            boolean hasLastDetail = false;

            for (SportDetail sportDetail : sportDetails) {
                LogUtil.d(TAG, "sendSportDirtyDataToNetForHundredSync timestamp:"
                        + sportDetail.getTimestampS()
                        + ", steps:" + sportDetail.getSteps() + ", calories:"
                        + sportDetail.getCalories() + ", distances:"
                        + sportDetail.getDistance() + "getDurationStart:"
                        + (TimeUtil.getDurationStart(System.currentTimeMillis()) / 1000));

                // 判断是否为最新的一组数据(最新的)
                if ((TimeUtil.getDurationStart(System.currentTimeMillis()) / 1000) ==
                        sportDetail.getTimestampS()) {
                    // The detail is the current slot: first flush any pending run, unless nothing
                    // has been seen yet (startDurationTime still 0).
                    if (startDurationTime != 0) {
                        NetSport sport = new NetSport(startTimeForFirst,
                                totalTime, sportSlots);
                        sports.add(sport);

                        LogUtil.d(TAG,
                                "1=====sport startTime:"
                                        + startTimeForFirst + ", totalTime:"
                                        + (totalTime));
                    }

                    // A fresh list is needed because the flushed NetSport still references the old
                    // one.
                    sportSlots = new ArrayList<SportDetail>();
                    sportSlots.add(sportDetail);
                    NetSport sportForLast = new NetSport(sportDetail.getTimestampS(),
                            SPORT_SLOT_DURATION, sportSlots);
                    sports.add(sportForLast);

                    LogUtil.d(TAG,
                            "5=====sport startTime:" + sportDetail.getTimestampS() + ", totalTime:"
                                    + SPORT_SLOT_DURATION);

                    // Marks that the final flush after the loop is not needed, since the pending
                    // run was already emitted.
                    hasLastDetail = true;

                } else if (startDurationTime == sportDetail.getTimestampS()) {
                    // 如果与前一条数据的时间是near的，则直接累计（时间满足）
                    totalTime += SPORT_SLOT_DURATION;
                    // Contiguous with the previous slot: extend the run by 900 s and keep its
                    // start time.
                    sportSlots.add(sportDetail);
                    LogUtil.d(TAG, "2=====startDurationTime:" + startDurationTime
                            + ", totalTime:" + (totalTime));
                } else if (startDurationTime == 0) {
                    // First detail overall: it opens the first run.
                    startTimeForFirst = sportDetail.getTimestampS();
                    totalTime += SPORT_SLOT_DURATION;
                    sportSlots.add(sportDetail);
                    LogUtil.d(TAG, "3=====startDurationTime:" + startDurationTime
                            + ", totalTime:" + (totalTime));
                } else {
                    // 只需要前一条数据的时间（开始时间 + totalTime）就可以判断是否是near的
                    // 第一时间段的结束时间不为0，且与开始时间不近，说明之前的数据完成了，需要存储起来
                    NetSport sport = new NetSport(startTimeForFirst, totalTime, sportSlots);
                    // There is a gap since the previous slot, so the finished run is stored and a
                    // new run starts from this detail.
                    sports.add(sport);
                    LogUtil.d(TAG, "4=====sport startTime:" + startTimeForFirst + ", totalTime:" +
                            (totalTime));

                    // 之前的数据存储完后，需要重新赋值为当前数据的状态
                    totalTime = SPORT_SLOT_DURATION;
                    // The run restarts here with one slot of 900 s and a new list.
                    startTimeForFirst = sportDetail.getTimestampS();
                    sportSlots = new ArrayList<SportDetail>();
                    sportSlots.add(sportDetail);
                }

                // The next slot is contiguous only if it starts exactly 900 s after this one.
                startDurationTime = sportDetail.getTimestampS() + SPORT_SLOT_DURATION;

            }

            // If no current-slot detail was seen, the last open run has not been added yet and is
            // flushed here.
            if (!hasLastDetail) {
                NetSport sport = new NetSport(startTimeForFirst, totalTime, sportSlots);
                sports.add(sport);
                LogUtil.d(TAG, "6=====sport startTime:" + startTimeForFirst + ", totalTime:" +
                        (totalTime));
            }

        }

        return sports;
    }
}
