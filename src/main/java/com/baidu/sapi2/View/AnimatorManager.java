/*
 * Coordinates the login screen's pager UI: it listens to page and scroll changes and shows or
 * hides the page indicator and the two action buttons, fading them when mShouldAnimated is set.
 * The views and the ViewPagerManager are injected through the add methods after construction and
 * are shared by all callbacks. animateToShowLoginPage fades in a foreground image, then hides the
 * other controls and jumps the pager to the login/register page. mGoneDelayed links the two paths:
 * it is set when that fade ends, blocks button animation while true, and is cleared by
 * onScrollChanged once the pager has landed on that page, which also hides the foreground.
 */
package com.baidu.sapi2.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sapi2.activity.LoginActivity;
import com.baidu.wearable.ui.view.OppoViewPager;
import com.baidu.wearable.util.LogUtil;

public class AnimatorManager implements OppoViewPager.OnPageChangeListener, OppoViewPager.OnScrollChangedListener {
    private static final String TAG = "AnimatorManager";
    /**
     * Fade length in milliseconds for the button show and hide animations.
     */
    private static final long DURATION = 300;
    /**
     * Fade-in length in milliseconds for the foreground image in animateToShowLoginPage.
     */
    private static final long DURATION_FOR_LOGIN_SHOW = 500;
    private LoginActivity mActivity;
    private Button mHasOLifeButton;
    private TextView mGotoRegisterButton;
    private ImageView mAnimatieForground;
    /**
     * True from the end of the login-page fade-in until onScrollChanged sees the pager reach the
     * login/register page; while true, animateOthers does nothing.
     */
    protected boolean mGoneDelayed;
    private ViewPagerManager mViewPagerManager;

    private PageIndexView mPageIndexView;

    /**
     * Whether button visibility changes fade (true) or switch at once (false).
     */
    private boolean mShouldAnimated;

    public AnimatorManager(LoginActivity activtiy) {
        this.mActivity = activtiy;
    }

    public void addHasOLifeButton(Button hasOLife) {
        mHasOLifeButton = hasOLife;
    }

    public void addGotoRegisterButton(TextView gotoRegister) {
        mGotoRegisterButton = gotoRegister;
    }

    public void addAnimatieForground(ImageView forgound) {
        mAnimatieForground = forgound;
    }

    public void addPageIndexView(PageIndexView view) {
        mPageIndexView = view;
    }

    public void setShouldAnimated(boolean shouldAnimated) {
        this.mShouldAnimated = shouldAnimated;
    }

    public void addViewPagerManager(ViewPagerManager manager) {
        this.mViewPagerManager = manager;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        LogUtil.d(TAG, "onScrollChanged , l = " + l + ", scrollxEquals ="
                + scrollxEquals(l));
        // Acts only when the scroll x equals the login page's left edge, that is, when the jump
        // started in animateToShowLoginPage has arrived; the foreground is hidden then and not
        // earlier, so it covers the scroll.
        if (scrollxEquals(l)) {
            if (mAnimatieForground != null
                    && mAnimatieForground.getVisibility() == View.VISIBLE) {
                if (mGoneDelayed) {
                    mAnimatieForground.setVisibility(View.GONE);
                    mGoneDelayed = false;
                    LogUtil.d(TAG," set mAnimatieForground Gone " + " " + View.GONE);
                }
            }
        }

    }

    /**
     * Needs mViewPagerManager to be set; returns false when the manager has no login/register page
     * view yet.
     */
    private boolean scrollxEquals(int l) {
        View itemView = mViewPagerManager.getLoginRegisterPage();
        return itemView == null ? false : l == itemView.getLeft();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.d(TAG,
                " onPageSelected(), position = " + position + ", count = "
                        + (mPageIndexView == null ? null : mPageIndexView
                                .getPagerCount()));
        LogUtil.d(TAG,
                " mHasOLifeButton = "
                        + (mHasOLifeButton == null ? null : mHasOLifeButton
                                .getVisibility()));
        LogUtil.d(TAG,
                " mGotoRegisterButton = "
                        + (mGotoRegisterButton == null ? null
                                : mGotoRegisterButton.getVisibility()));

        if (null != mPageIndexView) {
            mPageIndexView.selectedIndexView(position);
            // Positions at or past the indicator's page count have no dot, for example count 3 and
            // position 3, so the indicator is hidden there.
            if (position >= mPageIndexView.getPagerCount()) {
                mPageIndexView.setVisibility(View.GONE);
            } else {
                mPageIndexView.setVisibility(View.VISIBLE);
            }
        }

        animateOthers(position);
    }

    /**
     * Hides the buttons on pages past the indicator count and shows them on the others; both
     * buttons must be set.
     */
    private void animateOthers(int position) {
        if (mGoneDelayed) {
            LogUtil.d(TAG, " mViewPagerManager.isGoneDelayed() = true, just return ");
            return;
        }

        if (mPageIndexView != null && position >= mPageIndexView.getPagerCount()) {
            // 如果是不触发事件的画面,隐藏图标和注册
            if (null != mHasOLifeButton && null != mGotoRegisterButton) {
                // Hides only when both buttons are visible and shows only when neither is, so a
                // mixed state, or a repeat call for the same kind of page, changes nothing.
                if (mHasOLifeButton.getVisibility() == View.VISIBLE
                        && mGotoRegisterButton.getVisibility() == View.VISIBLE) {
                    animateGone(mHasOLifeButton, mGotoRegisterButton,
                            mShouldAnimated);
                }
            }
        } else {
            if (null != mHasOLifeButton && null != mGotoRegisterButton) {
                if (mHasOLifeButton.getVisibility() != View.VISIBLE
                        && mGotoRegisterButton.getVisibility() != View.VISIBLE) {
                    // 如果是可以触发事件的画面,显示图标和注册
                    animateShow(mHasOLifeButton, mGotoRegisterButton,
                            mShouldAnimated);
                }
            }
        }
    }

    /**
     * Animated hide fades alpha from 1 to 0 and sets GONE only when the fade ends, so the views
     * stay laid out during the fade; otherwise they become GONE at once.
     */
    private void animateGone(View v1, View v2, boolean animate) {
        LogUtil.d(TAG, " animationGone, animate = " + animate);
        if (animate) {
            ObjectAnimator a1 = getGoneAnimator(v1);
            ObjectAnimator a2 = getGoneAnimator(v2);
            a1.start();
            a2.start();
        } else {
            if (v1 != null) {
                v1.setVisibility(View.GONE);
            }
            if (v2 != null) {
                v2.setVisibility(View.GONE);
            }
        }
    }

    private void animateShow(final View v1, final View v2, boolean animate) {
        LogUtil.d(TAG, " animationShow, view1.apha = " + v1.getAlpha()
                + ", view2.alpha = " + v2.getAlpha() + ", animate = " + animate);

        // Visibility is set before the fade starts, because a GONE view would not show the alpha
        // animation.
        if (v1 != null) {
            v1.setVisibility(View.VISIBLE);
        }
        if (v2 != null) {
            v2.setVisibility(View.VISIBLE);
        }

        if (animate) {
            ObjectAnimator a1 = getShowAnimator(v1);
            ObjectAnimator a2 = getShowAnimator(v2);
            a1.start();
            a2.start();
        }
    }

    /**
     * The listener turns the view GONE after the fade, so it stops taking touches once it is
     * invisible.
     */
    private ObjectAnimator getGoneAnimator(final View v) {
        ObjectAnimator a = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f);
        a.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation){
                if(v != null) {
                    v.setVisibility(View.GONE);
                }
                LogUtil.d(TAG, "set " + v + " GONE");
            }
        });
        a.setDuration(DURATION);
        return a;
    }

    private ObjectAnimator getShowAnimator(final View v) {
        ObjectAnimator a = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f);
        a.setDuration(DURATION);
        return a;
    }

    /**
     * Makes the foreground visible and fades it from 0 to 1 over 500 ms. The end listener sets
     * mGoneDelayed, hides the indicator and both buttons, and jumps to the login/register page
     * without smooth scrolling; the later scroll callback then hides the foreground.
     */
    public void animateToShowLoginPage() {
        AnimatorSet set = getLoginPageShowAnimator(mAnimatieForground);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d(TAG, "onAnimationEnd() for mAnimatieForground " );
                mGoneDelayed = true;
                mPageIndexView.setVisibility(View.GONE);
                mHasOLifeButton.setVisibility(View.GONE);
                mGotoRegisterButton.setVisibility(View.GONE);
                LogUtil.d(TAG, "loginRegisterPagePos() =  " + mViewPagerManager.getLoginRegisterPagePos());
                mViewPagerManager.scroll2Positon(
                        mViewPagerManager.getLoginRegisterPagePos(), false);
            }
        });
        mAnimatieForground.setVisibility(View.VISIBLE);
        set.start();

    }

    private AnimatorSet getLoginPageShowAnimator(View view) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        a.setDuration(DURATION_FOR_LOGIN_SHOW);
        AnimatorSet animator = new AnimatorSet();
        animator.play(a);
        return animator;
    }
}
