/*
 * Entry screen that starts background initialization and then routes on a settings flag: while the
 * tip screens still need showing it opens the guide screen and closes, otherwise it posts a short
 * delayed hop to the main screen. Usage statistics are reported on resume and pause. The tip-page
 * callbacks track whether the last page is showing; reaching it marks first start as done, and
 * only then does the next button broadcast a sticky intent and open login.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.baidu.wearable.Init;
import com.j.widget.TipLayout;
import com.oppo.sportdetector.manager.SettingManager;
import com.oppo.wearable.R;

public class ACT_Welcome extends Activity implements TipLayout.OnViewChangeListener {

    /**
     * Delay in milliseconds before moving on to the main screen.
     */
    private static final long DELAY_MILLIS = 10l;

    private static final String TAG = ACT_Welcome.class.getSimpleName();

    private TipLayout mTipLayout;

    private Handler mHandler;

    private Runnable mToNextRun = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(ACT_Welcome.this, ACT_Main.class);
            startActivity(i);
            // Finishing means back from the main screen does not return here.
            finish();
        }
    };

    private boolean isCanToNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        startService();
        if(SettingManager.getInstance(this).isNeedShowTip()) {
            ACT_Guid.Launch(this);
            finish();
        } else {
            mHandler.postDelayed(mToNextRun, DELAY_MILLIS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    }

    private void startService() {
        Log.d(TAG, "start services");
        Init.execute(this);
    }

    private void initView() {
        mTipLayout = (TipLayout) findViewById(R.id.tip_layout);
        mTipLayout.SetOnViewChangeListener(this);
    }

    /**
     * Empty body swallows the back key on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void OnViewChange(int position) {
        // True only on the last child, e.g. with 3 pages only position 2.
        isCanToNext = (mTipLayout.getChildCount() - 1) == position;
        if (isCanToNext) {
            SettingManager.getInstance(this).initFirstStartTag();
        }
    }

    @Override
    public boolean ifStartLogin(int position) {
        // True when the position is one past the last child.
        return mTipLayout.getChildCount() == position;
    }

    public void onClick_ToNext(View v) {
        if (v instanceof ImageView && isCanToNext) {
            Intent i = new Intent("com.quavitra.util.ACTION_SHOW_COMPLETEINFO_DIALOG");
            // A sticky broadcast stays held after sending, so receivers registered later still get
            // it.
            sendStickyBroadcast(i);
            ACT_Login.Launch(this);
        }
    }
}
