/*
 * Each method sends one setting to its transport and handles the answer in a listener. When the
 * server's returned copy has lastest false, the local preference is overwritten with it. On any
 * success the dirty flag is cleared; on failure only an error is logged. Nothing here runs on its
 * own thread: the transports' X methods deliver the results through the listeners.
 */
package com.baidu.wearable.sync;

import android.content.Context;

import com.baidu.wearable.net.PlanTransport;
import com.baidu.wearable.net.ProfileTransport;
import com.baidu.wearable.plan.Plan;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Profile;
import com.baidu.wearable.util.LogUtil;

/**
 * Sends the user's profile and plan to the fit service when they changed here. The server keeps
 * the copy changed last (_mtime): when it holds a newer one, that copy replaces the local one.
 * Either way the local change counts as synced; a failure leaves it dirty for the next time.
 */
public class SettingNetSyncManager {

    private static final String TAG = "SettingNetSyncManager";

    private static SettingNetSyncManager sInstance;

    private final Context mContext;

    private SettingNetSyncManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SettingNetSyncManager getInstance(Context context) {
        // One per application (a test run starts a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SettingNetSyncManager(context);
        }
        return sInstance;
    }

    public void doProfileSync() {
        // The profile sent is the one getProfileSync returns from the transport, not one read from
        // ProfilePreference.
        Profile profile = ProfileTransport.getInstance(mContext).getProfileSync().profile;
        ProfileTransport.getInstance(mContext).updateProfileX(profile, new ProfileTransport.ProfileListener() {
            @Override
            public void onSuccess(Profile serverProfile) {
                ProfilePreference preference = ProfilePreference.getInstance(mContext);
                // With lastest false, the server holds a newer copy than the one sent, so that
                // copy replaces every stored profile field.
                if (!serverProfile.lastest) {
                    preference.saveAllProfileInfo(serverProfile);
                }
                // Cleared in both branches, so the local change counts as synced even when the
                // server's copy won.
                preference.clearDirty();
                LogUtil.d(TAG, "profile synced, input latest:" + serverProfile.lastest);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                LogUtil.e(TAG, "profile sync failed:" + errCode + " " + errMsg);
            }
        });
    }

    public void doPlanSync() {
        PlanPreference preference = PlanPreference.getInstance(mContext);
        Plan plan = new Plan();
        // The plan is rebuilt from the stored targets, and the stored _mtime lets the server
        // decide which copy is newer.
        plan.steps = preference.getTargetStep();
        plan.calories = preference.getTargetCalorie();
        // the service keeps the distance in metres, the preference in km
        plan.distance = preference.getTargetDistance() * 1000;
        // Copied unchanged from the preference.
        plan._mtime = preference.getMTime();
        PlanTransport.getInstance(mContext).updatePlanX(plan, new PlanTransport.PlanListener() {
            @Override
            public void onSuccess(Plan serverPlan) {
                PlanPreference preference = PlanPreference.getInstance(mContext);
                // Same rule as for the profile: a server copy that is not the latest one sent
                // overwrites the stored targets.
                if (!serverPlan.lastest) {
                    preference.saveAllTargetPlan(serverPlan);
                }
                preference.clearDirty();
                LogUtil.d(TAG, "plan synced, input latest:" + serverPlan.lastest);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                LogUtil.e(TAG, "plan sync failed:" + errCode + " " + errMsg);
            }
        });
    }
}
