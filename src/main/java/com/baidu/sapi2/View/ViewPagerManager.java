/*
 * Builds the list of pages, one picture page per guide drawable followed by the login/register
 * item, and serves that list to the pager through ItemAdapter. The adapter asks an item for its
 * view when the pager instantiates that position and calls clear when the pager destroys it. It
 * also tracks the login/register view, so callers can reach it while it is attached.
 * scroll2Positon moves the pager, and getLoginRegisterPagePos gives the position of the last page.
 */
package com.baidu.sapi2.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.wearable.ui.view.OppoViewPager;
import com.baidu.wearable.util.LogUtil;
import com.oppo.wearable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the login pager: the intro pictures first, the login/register page last.
 */
public class ViewPagerManager {
    private static final String TAG = "ViewPagerManager";

    private static final int[] GUIDE_PICTURES = new int[] {
            R.drawable.user_guide_1st, R.drawable.user_guide_2nd, R.drawable.user_guide_3rd
    };

    private final OppoViewPager mViewPager;
    /**
     * List order is page order: the three pictures at 0 to 2 and the login/register item at 3,
     * which makes the offscreen limit below 3.
     */
    private final List<ItemView> mItems = new ArrayList<ItemView>();
    private final ItemView mLoginRegisterItem;
    /** Set once the pager has built the login/register page's view. */
    private View mLoginRegisterPage;

    public ViewPagerManager(Context context, OppoViewPager viewPager, LoginViewManager loginViewManager) {
        mViewPager = viewPager;
        for (int picture : GUIDE_PICTURES) {
            mItems.add(new GuideItem(context, picture));
        }
        mLoginRegisterItem = new LoginRegisterPageItem(context, loginViewManager);
        mItems.add(mLoginRegisterItem);
        // Every page is kept built and laid out, so a jump to the login/register page finds it at
        // its place.
        mViewPager.setOffscreenPageLimit(mItems.size() - 1);
        mViewPager.setAdapter(new ItemAdapter());
    }

    /** The intro pages, those with an index dot. */
    public int getGuidePageCount() {
        return GUIDE_PICTURES.length;
    }

    public View getLoginRegisterPage() {
        // Null before the pager has instantiated the last page, and null again after it destroys
        // that page.
        return mLoginRegisterPage;
    }

    public int getLoginRegisterPagePos() {
        // With three pictures this is 3; it is looked up in the list, so it stays correct if the
        // list changes.
        return mItems.indexOf(mLoginRegisterItem);
    }

    public void scroll2Positon(int position, boolean smooth) {
        LogUtil.d(TAG, "scroll to " + position + ", smooth = " + smooth);
        mViewPager.setCurrentItem(position, smooth);
    }

    private class ItemAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mItems.get(position).getItemView();
            container.addView(view);
            // An identity comparison picks out the single login/register item among the guide
            // items.
            if (mItems.get(position) == mLoginRegisterItem) {
                mLoginRegisterPage = view;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // clear runs after removal; for a GuideItem it drops the cached ImageView, so the next
            // instantiate builds a fresh one.
            mItems.get(position).clear();
            if (mItems.get(position) == mLoginRegisterItem) {
                mLoginRegisterPage = null;
            }
        }
    }

    /** An intro page: one full-page picture. */
    private static class GuideItem implements ItemView {
        private final Context mContext;
        private final int mPicture;
        private View mView;

        GuideItem(Context context, int picture) {
            mContext = context;
            mPicture = picture;
        }

        @Override
        public View getItemView() {
            // Cached, so repeated requests while the page lives return the view already added to
            // the pager.
            if (mView == null) {
                ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(mPicture);
                mView = image;
            }
            return mView;
        }

        @Override
        public void clear() {
            mView = null;
        }
    }
}
