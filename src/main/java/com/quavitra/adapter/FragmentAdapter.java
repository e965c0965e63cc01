/*
 * Hands a caller's fragment list to the pager by position. The list is held, not copied, so the
 * page count is whatever its size is when the pager asks.
 */
package com.quavitra.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：按顺序显示给定的 Fragment
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to size minus one throws from List.get.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
