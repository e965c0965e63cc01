/*
 * Contract for ViewPagerManager's adapter, which calls getItemView when it instantiates a page and
 * clear when it destroys one.
 */
package com.baidu.sapi2.View;

import android.view.View;

/**
 * One page of the login pager: builds its view on demand and drops it again.
 */
public interface ItemView {
    View getItemView();

    void clear();
}
