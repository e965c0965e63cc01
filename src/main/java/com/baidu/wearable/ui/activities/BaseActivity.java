/*
 * Base activity that records the most recently resumed instance in a static field, which other
 * code reads through getTopVisibleActivity.
 */
package com.baidu.wearable.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.wearable.util.LogUtil;

public  abstract class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    private static Activity mTopVisibleActivity = null;
    
    public static Activity getTopVisibleActivity() {
        return mTopVisibleActivity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        // Each resume overwrites the field, so it holds whichever subclass resumed last; nothing
        // in this class resets it.
        mTopVisibleActivity = this;
        LogUtil.e(TAG, "BaseActivity onResume activity is " + mTopVisibleActivity.getComponentName());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    
}
