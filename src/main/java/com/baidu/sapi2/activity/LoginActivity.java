/*
 * Wires the intro screen. A LoginViewManager's page sits last in the ViewPagerManager's pager, and
 * a dot row is sized to the guide pages. An AnimatorManager receives the buttons, the foreground
 * image, the dots and the pager manager, then listens to the pager's page and scroll changes. The
 * two buttons lead to the login/register page; the register button first switches that page to its
 * register form. When a form signs in, onLogin starts the background services, opens the next
 * screen and finishes this one.
 */
package com.baidu.sapi2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sapi2.View.AnimatorManager;
import com.baidu.sapi2.View.LoginViewManager;
import com.baidu.sapi2.View.PageIndexView;
import com.baidu.sapi2.View.ViewPagerManager;
import com.baidu.wearable.Init;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.activities.ChooseDeviceActivity;
import com.baidu.wearable.ui.activities.FlipActivity;
import com.baidu.wearable.ui.activities.ProfileActivity;
import com.baidu.wearable.ui.view.OppoViewPager;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

/**
 * Sign-in: intro pages with index dots and two buttons, then the login/register page. A signed-in
 * account goes on to the profile (first time) or the main screen.
 */
public class LoginActivity extends Activity implements LoginViewManager.OnLoginListener {
    private static final String TAG = "LoginActivity";

    private ViewPagerManager mViewPagerManager;
    private LoginViewManager mLoginViewManager;
    private AnimatorManager mAnimatorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_register_activity);

        OppoViewPager viewPager = (OppoViewPager) findViewById(R.id.viewPager);
        // Built before the pager manager, which needs it to make the login/register page; this
        // activity is its listener.
        mLoginViewManager = new LoginViewManager(this, this);
        mViewPagerManager = new ViewPagerManager(this, viewPager, mLoginViewManager);

        PageIndexView pageIndexView = (PageIndexView) findViewById(R.id.pageIndexView);
        // Only the guide pages get dots, so the login/register page has none; three pictures give
        // three dots.
        pageIndexView.setPagerCount(mViewPagerManager.getGuidePageCount());
        Button hasOLifeButton = (Button) findViewById(R.id.hasOLifeButton);
        TextView gotoRegister = (TextView) findViewById(R.id.goto_register);

        mAnimatorManager = new AnimatorManager(this);
        mAnimatorManager.addHasOLifeButton(hasOLifeButton);
        mAnimatorManager.addGotoRegisterButton(gotoRegister);
        mAnimatorManager.addAnimatieForground((ImageView) findViewById(R.id.login_animate_forground));
        mAnimatorManager.addPageIndexView(pageIndexView);
        mAnimatorManager.addViewPagerManager(mViewPagerManager);
        // The animator is given all its views before it is registered as the pager's listener
        // below.
        mAnimatorManager.setShouldAnimated(true);
        viewPager.setOnPageChangeListener(mAnimatorManager);
        viewPager.setOnScrollChangedListener(mAnimatorManager);

        hasOLifeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnimatorManager.animateToShowLoginPage();
            }
        });
        gotoRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form switches to its register tab first, building its view if needed, and
                // then the pager scrolls smoothly to the last page.
                mLoginViewManager.showRegister();
                mViewPagerManager.scroll2Positon(mViewPagerManager.getLoginRegisterPagePos(), true);
            }
        });
    }

    /**
     * Starts the services for the account, then opens the profile when it is not filled in yet,
     * device selection when no tracker is chosen, else the main screen.
     */
    @Override
    public void onLogin() {
        LogUtil.d(TAG, "signed in");
        // Services start before the branch below, so they run whichever screen comes next.
        Init.execute(this);
        Intent intent;
        if (!ProfilePreference.getInstance(this).isAvaiable()) {
            intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("from_guide_key", true);
        } else if (TrackerHelper.getInstance(this).getTrackerType() == TrackerHelper.TrackerType.unknow) {
            // Reached only with a filled-in profile; an unknown tracker type sends the user to
            // device selection.
            intent = new Intent(this, ChooseDeviceActivity.class);
        } else {
            intent = new Intent(this, FlipActivity.class);
        }
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so going back from the next
        // screen does not return here.
        finish();
    }
}
