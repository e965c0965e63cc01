/*
 * Adapts a ranking list of users for a ListView. The first three entries are skipped, so row 0
 * shows the fourth entry and its rank is printed as 4. Each row shows name, points and a head
 * image loaded through a Volley ImageLoader with an in-memory BitmapCache, sharing the application
 * request queue. Recycled rows cancel their earlier image request before starting a new one.
 */
package com.quavitra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.ui.view.BitmapCache;
import com.oppo.wearable.R;
import com.quavitra.Entity.RankListUser;
import com.quavitra.util.Const;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends BaseAdapter {
    public static final String TAG           = RankListAdapter.class.getSimpleName();

    private List<RankListUser> mList;
    private LayoutInflater     mLayoutInflater;
    private RequestQueue       mQueue;
    private ImageLoader        mImageLoader;

    public RankListAdapter(Context context, List<RankListUser> list) {
        mList = list == null ? new ArrayList<RankListUser>() : list;
        mLayoutInflater = LayoutInflater.from(context);

        // 初始化下载图片
        mQueue = WearableApplication.getInstance().getRequestQueue();
        // A single loader per adapter, so repeated binds of the same URL can be served from the
        // BitmapCache.
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        // Hides the first three entries. For example, 10 users give 7 rows, and 2 users give 0
        // rows instead of a negative count.
        return Math.max(mList.size() - 3, 0);
    }

    @Override
    public Object getItem(int position) {
        // Applies the same offset of 3 as getCount, so position 0 maps to list index 3.
        return mList.get(position + 3);
    }

    @Override
    public long getItemId(int position) {
        return position + 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.activity_act__ranking_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.head = (ImageView) view.findViewById(R.id.rankinglist_item_head);
            viewHolder.name = (TextView) view.findViewById(R.id.rankinglist_item_name);
            viewHolder.pointNumber = (TextView) view
                    .findViewById(R.id.rankinglist_item_point_number);
            viewHolder.ranking = (TextView) view.findViewById(R.id.rankinglist_item_ranking);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        RankListUser entity = mList.get(position + 3);
        viewHolder.name.setText(entity.getName());
        // Index 3 is fourth place, so the shown rank is position + 4; row 0 reads "4".
        viewHolder.ranking.setText(String.valueOf(position + 4));
        viewHolder.pointNumber.setText(entity.getPointNumber());

        String url = Const.BASE_IMAGE_HEAD + entity.getHead();
        // The default head is used both while loading and on error.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.head,
                R.drawable.login_default_head, R.drawable.login_default_head);
        // A recycled row may still have a pending container for its previous user; cancelling it
        // keeps that image from landing on this row.
        if (viewHolder.headRequest != null) {// 复用的行不再接收前一个用户的头像
            viewHolder.headRequest.cancelRequest();
        }
        viewHolder.headRequest = mImageLoader.get(url, listener);

        return view;
    }

    class ViewHolder {
        ImageView head;
        TextView  name;
        TextView  pointNumber;
        TextView  ranking;
        ImageLoader.ImageContainer headRequest;
    }
}
