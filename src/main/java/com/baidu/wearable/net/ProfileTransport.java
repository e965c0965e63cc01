/*
 * Moves the user's body profile (height, weight, birth date and gender) between the device and a
 * remote REST endpoint. Each operation has a blocking *Sync method, and an async wrapper runs it
 * on the shared AsyncTask thread pool and reports to a listener on the main thread. Reading is
 * local: getProfileSync builds the profile from ProfilePreference and always reports success
 * without making a request. Writes go out either as a plain update or as a versioned updatex,
 * which sends _mtime and the tracker id and may return the server's newer profile. Error codes are
 * 0 for success, 10000 for no network and -1 for I/O or JSON failures.
 */
package com.baidu.wearable.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Gender;
import com.baidu.wearable.profile.Profile;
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

public class ProfileTransport extends Transport {
    /**
     * Outcome of a profile call. The profile is null on failure, holds the server's copy when that
     * copy was newer, or is a bare Profile with lastest true.
     */
    public static class ProfileResult {
        public CommonResult commonResult = new CommonResult();
        public Profile profile = null;
    }

    public interface ProfileListener {
        void onSuccess(Profile profile);

        void onFailure(int errCode, String errMsg);
    }

    /**
     * Holds the instance built with the first context passed to getInstance, until close() clears
     * it.
     */
    private static ProfileTransport mInstance;

    private static final String TAG = ProfileTransport.class.getSimpleName();

    /**
     * Public, so code outside this class can reach the profile endpoint.
     */
    public static final String URL_PROFILE = "https://pcs.baidu.com/rest/2.0/services/fit/profile";

    private static final String PROFILE_KEY = "user_profile";
    private static final String CLIENT_ID = "client_id";

    private Context mContext;

    /**
     * Clears the shared instance, so the next getInstance creates a fresh one bound to the context
     * given then.
     */
    public static void close() {
        LogUtil.d(TAG, "close ProfileTransport");
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public ProfileTransport(Context context) {
        mContext = context;
    }

    public static ProfileTransport getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ProfileTransport.class) {
                if (mInstance == null) {
                    mInstance = new ProfileTransport(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * getProfileSync always sets code 0, so in practice onSuccess receives the locally stored
     * profile on the main thread.
     */
    public void getProfile(final ProfileListener resultListener) {
        new AsyncTask<Object, Void, ProfileResult>() {
            @Override
            protected ProfileResult doInBackground(Object... params) {
                return getProfileSync();
            }

            @Override
            protected void onPostExecute(ProfileResult result) {
                super.onPostExecute(result);
                if (resultListener != null) {
                    if (result.commonResult.errCode == 0) {
                        resultListener.onSuccess(result.profile);
                    } else {
                        ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.commonResult.errCode);
                        resultListener.onFailure(result.commonResult.errCode, result.commonResult.errMsg);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads every field from ProfilePreference rather than the network. It therefore works offline
     * and returns whatever was last stored locally, including its _mtime.
     */
    public ProfileResult getProfileSync() {
        ProfileResult result = new ProfileResult();
        ProfilePreference p = ProfilePreference.getInstance(mContext);
        CommonResult common = new CommonResult();
        common.errCode = 0;
        result.commonResult = common;

        Profile profile = new Profile();
        profile.height = p.getHeight();
        profile.weight = p.getWeight();
        profile.gender = p.getGender();
        profile.year = p.getYear();
        profile.month = p.getMonth();
        profile.day = p.getDay();
        profile._mtime = p.getMTime();

        result.profile = profile;

        return result;
    }

    /**
     * The listener learns only success or failure; the profile that was sent is not echoed back.
     */
    public void updateProfile(final Profile profile, final CommonListener resultListener) {
        new AsyncTask<Object, Void, CommonResult>() {
            @Override
            protected CommonResult doInBackground(Object... params) {

                return updateProfileSync((Profile) params[0]);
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profile);
    }

    /**
     * Async form of updateProfileXSync. onSuccess gets either the server's newer profile or a bare
     * Profile with lastest true.
     */
    public void updateProfileX(final Profile profile, final ProfileListener resultListener) {
        new AsyncTask<Object, Void, ProfileResult>() {
            @Override
            protected ProfileResult doInBackground(Object... params) {

                return updateProfileXSync((Profile) params[0]);
            }

            @Override
            protected void onPostExecute(ProfileResult result) {
                super.onPostExecute(result);

                if (resultListener == null) {
                    return;
                }

                if (result.commonResult.errCode == 0) {
                    resultListener.onSuccess(result.profile);
                } else {
                    ErrorUtil.resolveErrorResponse(mContext.getApplicationContext(), result.commonResult.errCode);
                    resultListener.onFailure(result.commonResult.errCode, result.commonResult.errMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profile);
    }

    /**
     * Versioned write: the query carries _mtime and the tracker id so the server can say whether
     * the sent profile is current. If it is not, the server's own copy is parsed into the result.
     */
    public ProfileResult updateProfileXSync(Profile profile) {
        ProfileResult result = new ProfileResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.commonResult.errCode = 10000;
            result.commonResult.errMsg = "net is not available";
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "updatex"));
            params.add(new BasicNameValuePair("_mtime", String.valueOf(profile._mtime)));
            params.add(new BasicNameValuePair(CLIENT_ID, TrackerHelper.getInstance(mContext).getTrackerID()));
            String url = constructUrl(URL_PROFILE, params);
            JSONObject json = new JSONObject();
            try {
                json.put("height_cm", profile.height);
                json.put("weight_kg", profile.weight);
                json.put("birth_year", profile.year);
                json.put("birth_month", profile.month);
                json.put("birth_day", profile.day);
                // Gender is sent as "female" or "male", and as "NA" for any other value, including
                // null.
                if (profile.gender == Gender.female) {
                    json.put("gender", "female");
                } else if (profile.gender == Gender.male) {
                    json.put("gender", "male");
                } else {
                    json.put("gender", "NA");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonResult = sendPostRequest(url, json);
                result.commonResult = parseErrorResponse(mContext, jsonResult);

                if (result.commonResult.errCode == 0) {
                    // getBoolean throws when is_input_latest is missing, unlike the optBoolean
                    // used for plans, so such a reply ends as errCode -1.
                    boolean lastest = jsonResult.getBoolean("is_input_latest");
                    if (!lastest) {
                        JSONObject userProfile = jsonResult.getJSONObject(PROFILE_KEY);
                        int height = userProfile.optInt("height_cm");
                        // Weight is read as a double and truncated toward zero, so a server value
                        // of 62.9 becomes 62.
                        int weight = (int) userProfile.optDouble("weight_kg");
                        int year = userProfile.optInt("birth_year");
                        int month = userProfile.optInt("birth_month");
                        int day = userProfile.optInt("birth_day");
                        String genderStr = userProfile.optString("gender");
                        Gender gender;
                        // Gender is matched against the enum constant names. A missing, empty or
                        // unmatched value such as "Female" falls back to Gender.NA.
                        if (!TextUtils.isEmpty(genderStr) && genderStr.equals(Gender.female.name())) {
                            gender = Gender.female;
                        } else if (!TextUtils.isEmpty(genderStr) && genderStr.equals(Gender.male.name())) {
                            gender = Gender.male;
                        } else {
                            gender = Gender.NA;
                        }
                        // optLong gives 0 when the server omits _mtime, so the returned profile
                        // then carries modification time 0.
                        long mtime = userProfile.optLong("_mtime");

                        Profile profileResult = new Profile();
                        profileResult.height = height;
                        profileResult.weight = weight;
                        profileResult.gender = gender;
                        profileResult.year = year;
                        profileResult.month = month;
                        profileResult.day = day;
                        profileResult.lastest = lastest;
                        profileResult._mtime = mtime;

                        result.profile = profileResult;
                    } else {
                        // Only the flag is set here; the other fields keep Profile's defaults and
                        // do not echo the values that were sent.
                        result.profile = new Profile();
                        result.profile.lastest = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e.getMessage();
            } catch (IOException e) {
                result.commonResult.errCode = -1;
                result.commonResult.errMsg = e.getMessage();
            }
        }
        return result;
    }

    /**
     * Unversioned write: posts the same body as updateProfileXSync under method "update", with no
     * _mtime or client id, and reports only the server's error code.
     */
    public CommonResult updateProfileSync(Profile profile) {
        CommonResult result = new CommonResult();
        if (!NetworkCheck.isNetworkAvailable(mContext)) {
            result.errCode = 10000;
            result.errMsg = "net is not available";
            return result;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "update"));
        String url = constructUrl(URL_PROFILE, params);
        JSONObject json = new JSONObject();
        try {
            json.put("height_cm", profile.height);
            json.put("weight_kg", profile.weight);
            json.put("birth_year", profile.year);
            json.put("birth_month", profile.month);
            json.put("birth_day", profile.day);
            if (profile.gender == Gender.female) {
                json.put("gender", "female");
            } else if (profile.gender == Gender.male) {
                json.put("gender", "male");
            } else {
                json.put("gender", "NA");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If sendPostRequest throws, result is still the object created above, so the -1 code and
        // message land on it.
        try {
            JSONObject jsonResult = sendPostRequest(url, json);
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

}
