/*
 * Supplies one pager page whose view is the LoginViewManager's root view, built on first use and
 * cached until clear is called.
 */
package com.baidu.sapi2.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LoginRegisterPageItem implements ItemView {

    private static final String TAG = "LoginRegisterPageItem";
    private Context mContext;
    private View mView = null;
    private LoginViewManager mLoginViewManager;

    public LoginRegisterPageItem(Context context, LoginViewManager viewManager) {
        this.mContext = context;
        this.mLoginViewManager = viewManager;
    }

    @Override
    public View getItemView() {
        // Fetched once and given match-parent size so it fills the page; later calls return the
        // cached view.
        if (null == mView) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = mLoginViewManager.getRootView();
            view.setLayoutParams(params);
            mView = view;
        }
        return mView;
    }

    @Override
    public void clear() {
        // Dropping the cache makes the next getItemView fetch the root view again and set its
        // layout params again.
        mView = null;
    }
}
