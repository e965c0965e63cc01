/*
 * Builds the login/register view once, on first request: a two-page pager that cannot be swiped,
 * holding a sign-in form and a register form, switched by two tabs whose selected state follows
 * the shown page. Both forms' buttons pass the trimmed user name to signIn. signIn rejects an
 * empty name with a toast; otherwise it logs in through the account manager and tells the
 * listener. getRootView must run before showPage, because showPage uses the pager and root view
 * that getRootView creates, so showRegister calls it first.
 */
package com.baidu.sapi2.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.sapi2.BDAccountManager;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

/**
 * The login/register page: a sign-in form and a register form side by side in a pager that only
 * the two tabs switch (no swiping). Both sign the account in through BDAccountManager.
 */
public class LoginViewManager {
    private static final String TAG = "LoginViewManager";
    private static final int PAGE_LOGIN = 0;
    private static final int PAGE_REGISTER = 1;

    private final Context mContext;
    private final OnLoginListener mListener;
    private View mRootView;
    /**
     * Null until getRootView has inflated the layout.
     */
    private CustomViewPager mFormPager;

    public LoginViewManager(Context context, OnLoginListener listener) {
        mContext = context;
        mListener = listener;
    }

    public View getRootView() {
        // Inflation happens once; later calls return the same root with its listeners already
        // wired.
        if (mRootView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mRootView = inflater.inflate(R.layout.layout_sapi_main, null);
            // Both pages are inflated up front so the form listeners below can be attached before
            // the pager shows them, and the adapter hands out these same two instances.
            final View loginPage = inflater.inflate(R.layout.layout_sapi_login, null);
            final View registerPage = inflater.inflate(R.layout.layout_sapi_regist, null);
            mFormPager = (CustomViewPager) mRootView.findViewById(R.id.sapi_normal_login_li);
            // Swiping is disabled, so only showPage moves between the forms.
            mFormPager.setScrollable(false);
            mFormPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Position 0 gets the sign-in form and any other position the register form;
                    // getCount keeps positions to 0 and 1.
                    View page = position == PAGE_LOGIN ? loginPage : registerPage;
                    container.addView(page);
                    return page;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            mRootView.findViewById(R.id.normal_login_tab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(PAGE_LOGIN);
                }
            });
            mRootView.findViewById(R.id.regist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(PAGE_REGISTER);
                }
            });
            final EditText loginName = (EditText) loginPage.findViewById(R.id.login_user_name_et);
            loginPage.findViewById(R.id.login_login_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-in passes a null display name; only the register form supplies one.
                    signIn(loginName.getText().toString().trim(), null);
                }
            });
            final EditText registerName = (EditText) registerPage.findViewById(R.id.regist_user_account_et);
            final EditText nickName = (EditText) registerPage.findViewById(R.id.displayname);
            registerPage.findViewById(R.id.regist_regist_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(registerName.getText().toString().trim(), nickName.getText().toString().trim());
                }
            });
        }
        return mRootView;
    }

    /** Opens the register form (the intro's register button). */
    public void showRegister() {
        // Makes sure mFormPager and mRootView exist, since showPage dereferences both.
        getRootView();
        showPage(PAGE_REGISTER);
    }

    private void showPage(int page) {
        // Jumps without animation, then marks the tabs so exactly one is selected: page 1 selects
        // the register tab and clears the login tab.
        mFormPager.setCurrentItem(page, false);
        mRootView.findViewById(R.id.normal_login_tab).setSelected(page == PAGE_LOGIN);
        mRootView.findViewById(R.id.regist).setSelected(page == PAGE_REGISTER);
    }

    private void signIn(String userName, String displayName) {
        // A name that trims to nothing, such as three spaces, stops here with a toast; no login is
        // attempted and the listener is not called.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(mContext, R.string.sapi_username_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.d(TAG, "sign in " + userName);
        BDAccountManager.getInstance(mContext).login(userName, displayName);
        // The listener is called as soon as login returns, without any result from it being
        // checked here.
        mListener.onLogin();
    }

    public interface OnLoginListener {
        void onLogin();
    }
}
