/*
 * Shows a splash screen with the app version, fades it in over two seconds and then sends the user
 * on to the next screen. The fade's end and the sleep-data callback each set a flag, and whichever
 * finds every flag set calls login. Login starts services for a signed-in account and picks
 * FlipActivity or LoginActivity from the stored profile. A second path, exec, is driven by
 * LoginUpgradeListener: it starts services and network sync, waits one second on a worker thread,
 * then routes by profile availability and tracker type. Either path finishes this activity.
 */
package com.baidu.wearable.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.activity.LoginActivity;
import com.baidu.wearable.Init;
import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.net.PlanTransport;
import com.baidu.wearable.net.ProfileTransport;
import com.baidu.wearable.plan.Plan;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.profile.Profile;
import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.sleep.SleepController;
import com.baidu.wearable.sync.NetDataSyncManager;
import com.baidu.wearable.sync.SettingNetSyncManager;
import com.baidu.wearable.sync.SettingsSyncManager;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.util.LogUtil;
import com.baidu.wearable.util.VersionUtil;
import com.oppo.wearable.R;

import java.util.List;

public class WelcomeActivity extends BaseActivity implements SleepController.SleepListener {
    private static final String TAG = "WelcomeActivity";

    /**
     * Package-private so LoginUpgradeListener can log out through it on failure; exec starts its
     * data sync.
     */
    NetDataSyncManager mNetManager;

    private RelativeLayout mWellcomeParent;

    /**
     * Login gate: login runs when the fade has ended and both load flags are true, called by
     * whichever of onAnimationEnd or onReceive comes last.
     */
    private boolean mIsFlipSportsDataLoaded = false;
    private boolean mIsFlipSleepDataLoaded = false;
    private boolean mIsAnimationTimeOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "onCreate");
        // The returned instance is discarded, so this line matters only for what getInstance does
        // on its call.
        SettingsSyncManager.getInstance(this);

        View view = View.inflate(this, R.layout.activity_welcome, null);
        setContentView(view);

        TextView versionText = (TextView) this.findViewById(R.id.about_version_name);
        versionText.setText(VersionUtil.getApkVersionName(this));

        mWellcomeParent = (RelativeLayout) this.findViewById(R.id.welcomeparent);
        // Both load flags start true here, so the path through onAnimationEnd waits on the fade
        // alone.
        mIsFlipSportsDataLoaded = true;
        mIsFlipSleepDataLoaded = true;
        
        // 动画监听
        AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        // Fades from 30% to full opacity over 2000 ms; login cannot run from this listener before
        // the fade ends.
        fadeIn.setDuration(2000);
        view.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Recorded so that a later onReceive knows the fade is over and calls login
                // itself.
                mIsAnimationTimeOut = true;
                if (mIsFlipSportsDataLoaded && mIsFlipSleepDataLoaded) {
                    login();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        LogUtil.d(TAG, "WelcomeActivity set channel_ID=" + WearableApplication.getChannelID());
        StatService.setAppChannel(this, WearableApplication.getChannelID(), true);
    }

    /**
     * 登陆
     */
    private void login(){
        // Services start only for a signed-in account; the stored profile then picks the next
        // screen.
        startService();
        ProfilePreference mProfileManager = ProfilePreference.getInstance(this);
        int year = mProfileManager.getYear();
        int height = mProfileManager.getHeight();
        int weight = mProfileManager.getWeight();
        // All three values must be positive: with year 1990, weight 60 and height 0 the user goes
        // to LoginActivity instead of FlipActivity.
        if(year > 0 && height > 0 && weight > 0) {// 有基本信息则进入首页
            Intent intent = new Intent(WelcomeActivity.this, FlipActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        this.finish();
    }

    /**
     * Entered from LoginUpgradeListener.onSuccess; the wait and the routing run on a new thread,
     * so this call returns once the sync has been started.
     */
    final void exec() {
        startService();
        mNetManager.startDataSync();
        Thread mThread = new Thread(){
            @Override
            public void run(){
                // An interrupt only cuts the one-second wait short; routing and finish still run.
                try{
                    Thread.sleep(1000);// 欢迎动画界面
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                // Calls the private no-argument startActivity below, not
                // Activity.startActivity(Intent).
                startActivity();
                finish();
            }
        };
        mThread.start();
    }

    private void startActivity() {
        LogUtil.d(TAG, "============ProfilePreference is avaiable:" + ProfilePreference.getInstance(this).isAvaiable());
        // A usable profile with a known tracker goes to FlipActivity, with tracker type unknow to
        // ChooseDeviceActivity, and without a usable profile to ProfileActivity.
        if(ProfilePreference.getInstance(this).isAvaiable()) {
            if(TrackerHelper.getInstance(this).getTrackerType() == TrackerHelper.TrackerType.unknow) {
                Intent intent = new Intent(this, ChooseDeviceActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(WelcomeActivity.this, FlipActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("from_guide_key", true);
            startActivity(intent);
        }

    }

    private void syncNetSettingData() {
        LogUtil.d(TAG, "=========isDirty profile:" + ProfilePreference.getInstance(this).isDirty());
        if (ProfilePreference.getInstance(this).isDirty()) {
            SettingNetSyncManager.getInstance(this).doProfileSync();
        } else {
            ProfileTransport.getInstance(this).getProfile(new ProfileTransport.ProfileListener() {
                @Override
                public void onSuccess(Profile profile) {
                    ProfilePreference.getInstance(WelcomeActivity.this).saveAllProfileInfo(profile);
                }
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                }
            });
        }
        LogUtil.d(TAG, "=========isDirty plan:" + PlanPreference.getInstance(this).isDirty());
        if (PlanPreference.getInstance(this).isDirty()) {
            SettingNetSyncManager.getInstance(this).doPlanSync();
        } else {
            PlanTransport.getInstance(this).getPlan(new PlanTransport.PlanListener() {
                @Override
                public void onSuccess(Plan plan) {
                    PlanPreference.getInstance(WelcomeActivity.this).saveAllTargetPlan(plan);
                }
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                }
            });
        }
    }

    private void startService() {
        LogUtil.d(TAG, "start services");
        // Both login and exec call this, so Init.execute runs on either path, but only when
        // BDAccountManager reports a login.
        if (BDAccountManager.getInstance(this).isLogin()) {
            Init.execute(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below, so the stats session covers only the time this
        // screen is in the foreground.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the background drawable while hidden to free its memory; onRestart puts it back.
        mWellcomeParent.setBackground(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the background that onStop cleared, before the screen is shown again.
        mWellcomeParent.setBackgroundResource(R.drawable.welcome_bg);
    }

    private class DataLoadAsyncTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Load flip activity data.
            FlipActivity.FlipActivityDataLoader flipDataLoader = FlipActivity.FlipActivityDataLoader
                    .getInstance(WelcomeActivity.this);
            if (flipDataLoader.loadData(WelcomeActivity.this)) {
                mIsFlipSportsDataLoaded = true;
            }
            return null;
        }
    }

    /**
     * Sleep-data callback: the list is not read; it only marks sleep data loaded and calls login
     * if the fade has already ended.
     */
    @Override
    public void onReceive(List<Sleep> sleeps) {
        mIsFlipSleepDataLoaded = true;
        if (mIsAnimationTimeOut) {
            login();
        }

    }
}
