/*
 * Binds a list of other users to a two-level expandable list, where each user is a group row and
 * has exactly one child row. The group row shows the user's name, a calorie value, an
 * expand/collapse arrow and a round head image. The child row shows step count and mileage. Group
 * and child views are recycled through view holders stored as view tags. The head image is fetched
 * through the application-wide Volley queue, and the image name kept in the ImageView tag decides
 * whether a late response may still draw into a recycled row.
 */
package com.quavitra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baidu.wearable.WearableApplication;
import com.j.utils.BitmapUtils;
import com.oppo.wearable.R;
import com.quavitra.Entity.OtherUser;
import com.quavitra.util.Const;

import java.util.ArrayList;
import java.util.List;

public class LookTheyExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String     TAG                     = LookTheyExpandableListAdapter.class
                                                                    .getSimpleName();
    /**
     * Backs every group and child lookup; a null list passed to the constructor becomes an empty
     * list, so getGroupCount returns 0 instead of failing.
     */
    private List<OtherUser>         mGroupArray;
    private LayoutInflater          mLayoutInflater;

    public LookTheyExpandableListAdapter(Context context, List<OtherUser> groupArray) {
        mGroupArray = groupArray == null ? new ArrayList<OtherUser>() : groupArray;

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mGroupArray.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every user expands to a single detail row, so childPosition is always 0 in the methods
        // below.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupArray.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the boxed group index rather than a user; getChildView reads the user straight
        // from mGroupArray instead of calling this.
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever the list changes and cannot be declared
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // A null convertView means no recycled row is available, so the views are looked up once
        // and cached in a holder set as the tag; the else branch reuses that holder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_act__network_user_group, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.ivHead = (ImageView) convertView
                    .findViewById(R.id.network_user_group_head_iv);
            groupViewHolder.tvPointNumber = (TextView) convertView
                    .findViewById(R.id.network_user_group_point_number_tv);
            groupViewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.network_user_group_name_tv);
            groupViewHolder.ivStatus = (ImageView) convertView
                    .findViewById(R.id.network_user_group_status_iv);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        OtherUser entity = mGroupArray.get(groupPosition);
        groupViewHolder.tvPointNumber.setText(entity.getCalorie());
        groupViewHolder.tvName.setText(entity.getUserName());
        // The arrow is refreshed on every bind because a recycled row may carry the arrow state of
        // another group.
        if (isExpanded) {
            groupViewHolder.ivStatus.setImageResource(R.drawable.network_user_gruop_up);
        } else {
            groupViewHolder.ivStatus.setImageResource(R.drawable.network_uesr_group_down);
        }

        getUserImage(groupViewHolder, entity);

        return convertView;
    }

    /**
     * 下载用户头像
     */
    private void getUserImage(GroupViewHolder groupViewHolder, OtherUser entity) {
        String strImg = entity.getUserImg();
        // The ImageView tag holds the image name this row last showed or requested. The default
        // head is set only when that name changes, so rebinding the same user does not flash the
        // placeholder. For example, a row tagged "a.png" rebound to a user with "b.png" shows the
        // default and is retagged "b.png".
        if (strImg == null || !strImg.equals(groupViewHolder.ivHead.getTag())) {// 复用的行先显示默认头像
            groupViewHolder.ivHead.setImageResource(R.drawable.login_default_head);
            groupViewHolder.ivHead.setTag(strImg);
        }
        // With no image name, the row keeps the default head and no request is sent.
        if (strImg == null) {// 没有头像文件
            return;
        }

        String url = Const.BASE_IMAGE_HEAD + strImg;
        ImageRequest headRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // This drops the bitmap if the row has since been rebound to another user whose
                // tag no longer matches. Both captured locals must stay effectively final for the
                // anonymous listener to use them.
                if (strImg.equals(groupViewHolder.ivHead.getTag())) {
                    groupViewHolder.ivHead.setImageBitmap(BitmapUtils.getCircleBitmap(response));
                }
            }
        }, 100, 100, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Tagging the request with TAG lets every head request from this adapter be cancelled
        // together by tag on the queue.
        headRequest.setTag(TAG);
        // Uses a 60000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry keeps
        // the same timeout.
        headRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        WearableApplication.getInstance().addToRequestQueue(headRequest, TAG);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_act__network_user_child, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tvWalk = (TextView) convertView
                    .findViewById(R.id.network_user_child_walk_number_tv);
            childViewHolder.tvMileage = (TextView) convertView
                    .findViewById(R.id.network_user_child_mileage_number_tv);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        OtherUser entity = mGroupArray.get(groupPosition);
        // String.valueOf turns the values into text for setText.
        childViewHolder.tvWalk.setText(String.valueOf(entity.getStepNumber()));
        childViewHolder.tvMileage.setText(String.valueOf(entity.getRangeLength()));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        ImageView ivHead;
        TextView  tvPointNumber;
        TextView  tvName;
        ImageView ivStatus;
    }

    class ChildViewHolder {
        TextView tvWalk;
        TextView tvMileage;
    }

}
