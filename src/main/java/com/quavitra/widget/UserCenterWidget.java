/*
 * A user-center panel view that inflates its layout, binds its child views and routes their clicks
 * to other screens or to a local broadcast. initDate fills the avatar and name from the profile
 * preferences: a stored avatar path is decoded from disk, and otherwise the image is downloaded
 * with Volley, cached to a timestamped file and its path saved back, so later calls read the local
 * copy. onResume reruns initDate so the panel shows profile changes made elsewhere.
 */
package com.quavitra.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baidu.wearable.WearableApplication;
import com.baidu.wearable.preference.ProfilePreference;
import com.j.utils.BitmapUtils;
import com.j.utils.FileUtils;
import com.j.widget.BaseWidget;
import com.oppo.wearable.R;
import com.quavitra.activity.ACT_About;
import com.quavitra.activity.ACT_Guid;
import com.quavitra.activity.ACT_Login;
import com.quavitra.activity.ACT_Objective;
import com.quavitra.activity.ACT_RankingList;
import com.quavitra.activity.ACT_Setting;
import com.quavitra.activity.ACT_Upgrade;
import com.quavitra.activity.ACT_UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserCenterWidget extends BaseWidget implements View.OnClickListener{

    private final static String TAG = UserCenterWidget.class.getSimpleName();
    /**
     * Resolved once, when the class loads, from FileUtils.getSaveFilePath(). Downloaded avatars
     * are written here.
     */
    private final static File PHOTO_DIR = new File(FileUtils.getSaveFilePath() +"/Camera");
    private ImageView mUserHeadIV;
    private ImageView mArrowIV;
    private TextView mUserNameTV;
    private TextView mPointTV;
    private TextView mMoveMentTV;
    private TextView mRankingListTV;
    private TextView mTargetTV;
    private TextView mAppIntroductionTV;
    private TextView mCheckUpgradeTV;
    private TextView mAboutTV;
    private TextView mSettingTV;
    private LinearLayout mDonePointLL;
    private ProfilePreference mProfileManager;
    private ImageRequest imageRequest;

    /**
     * Delegates with null attributes, so only the layout's defaults apply.
     */
    public UserCenterWidget(Context context) {
        this(context, null);
    }

    public UserCenterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout to this view as its root. It must run before the findViewById calls
        // below, which would otherwise return null.
        inflate(context, R.layout._widget_user_center, this);

        mUserHeadIV   =   (ImageView)    findViewById(R.id.user_head_iv);
        mArrowIV      =   (ImageView)    findViewById(R.id.user_info_arrow);
        mUserNameTV   =   (TextView)     findViewById(R.id.user_name);
        mPointTV      =   (TextView)     findViewById(R.id.done_point_tv);
        mMoveMentTV   =   (TextView)     findViewById(R.id.movement_tv);
        mRankingListTV   =   (TextView)     findViewById(R.id.ranking_list_tv);
        mTargetTV    =   (TextView)     findViewById(R.id.target_tv_user_center);
        mAppIntroductionTV   =   (TextView)     findViewById(R.id.app_introduction_tv);
        mCheckUpgradeTV   =   (TextView)     findViewById(R.id.check_upgrade_tv);
        mAboutTV   =   (TextView)     findViewById(R.id.about_tv);
        mSettingTV   =   (TextView)     findViewById(R.id.setting_tv);
        mDonePointLL  =   (LinearLayout) findViewById(R.id.done_ll);

        mUserHeadIV.setOnClickListener(this);
        mArrowIV.setOnClickListener(this);
        mMoveMentTV.setOnClickListener(this);
        mRankingListTV.setOnClickListener(this);
        mTargetTV.setOnClickListener(this);
        mAppIntroductionTV.setOnClickListener(this);
        mCheckUpgradeTV.setOnClickListener(this);
        mAboutTV.setOnClickListener(this);
        mSettingTV.setOnClickListener(this);


        // Must be assigned before initDate, which reads every profile value through it.
        mProfileManager = ProfilePreference.getInstance(getContext());
        initDate();
    }

    public void initDate(){
        String uri = mProfileManager.getHead();
        // A non-null path that fails to decode leaves the current image unchanged and starts no
        // download.
        if (uri != null){
            Bitmap bitmap = BitmapFactory.decodeFile(uri);
            if (bitmap!= null) {
                mUserHeadIV.setImageBitmap(BitmapUtils.getCircleBitmap(bitmap));
            }
        } else{
            mProfileManager.getToken();
            String url = "http://203.0.113.10:9999/wearable/images/wearable/userimg/" + mProfileManager.getImageUrl();
            // The downloaded bitmap is decoded no larger than 100 by 100 pixels in ARGB_8888. On
            // success it is shown circle-cropped, while the uncropped bitmap is saved to disk.
            imageRequest = new ImageRequest(
                    url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            mUserHeadIV.setImageBitmap(BitmapUtils.getCircleBitmap(response));
                            String headTarget = new File(PHOTO_DIR, getPhotoFileName()).getPath();
                            FileUtils.saveFile(response, headTarget);
                            // Storing the path means the next initDate takes the local-file branch
                            // instead of downloading again.
                            mProfileManager.saveHead(headTarget);
                        }
                    }, 100, 100, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The class-name tag lets the request be matched by tag in the queue, for example to
            // cancel it.
            imageRequest.setTag(TAG);
            // Volley grows the timeout by timeout times multiplier on each retry, so the first
            // attempt waits 60 s and the single retry waits 120 s.
            imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60*1000,
                    1,
                    1.0f));
            WearableApplication.getInstance().addToRequestQueue(imageRequest, TAG);
        }

        // With no stored name, the points row's visibility and the name's gravity stay as the
        // layout defines them.
        if (mProfileManager.getName() != null){
            mUserNameTV.setText(mProfileManager.getName());
            mDonePointLL.setVisibility(View.VISIBLE);
            mUserNameTV.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
    }

    /**
     * The quoted IMG is literal text and HH is the 24-hour clock, so the result is IMG_ followed
     * by eight date digits, an underscore, six time digits and .jpg. Two saves in the same second
     * get the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }


    /**
     * Unlike initDate, this shows the bitmap as given, without circle-cropping it.
     */
    public void setHead(Bitmap bm){
        if (mUserHeadIV != null){
            mUserHeadIV.setImageBitmap(bm);
        }
    }

    public void setName(String name){
        if (mUserNameTV != null){
            mUserNameTV.setText(name);
        }
    }

    /**
     * The number is written as plain decimal text, which is the form onClick parses back with
     * Integer.valueOf.
     */
    public void setPoint(int point){
        if (mPointTV != null){
            mPointTV.setText(String.valueOf(point));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_head_iv:
                //点击头像
                if (mProfileManager.getToken() == null){
                    ACT_Login.Launch(getContext());
                } else{
                    ACT_UserInfo.launch(getContext(),Integer.valueOf(mPointTV.getText().toString()));
                }
                break;
            case R.id.user_info_arrow:
                //点击“>”箭头
                ACT_UserInfo.launch(getContext(), Integer.valueOf(mPointTV.getText().toString()));
                break;
            case R.id.movement_tv:
                // 点击“运动”发送关闭菜单的广播
                Intent intent = new Intent("com.quavitra.util.ACTION_CLOSE_MENU");
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            case R.id.ranking_list_tv:
                ACT_RankingList.launch(getContext());
                break;
            case R.id.target_tv_user_center:
                ACT_Objective.launch(getContext());
                break;
            case R.id.app_introduction_tv:
                ACT_Guid.Launch(getContext());
                break;
            case R.id.check_upgrade_tv:
                ACT_Upgrade.Launch(getContext());
                break;
            case R.id.about_tv:
                ACT_About.Launch(getContext());
                break;
            case R.id.setting_tv:
                ACT_Setting.launch(getContext());
                break;
        }
    }

    /**
     * It must be called by the hosting screen, since a plain view gets no resume callback of its
     * own.
     */
    public void onResume(){
        initDate();
    }
}
