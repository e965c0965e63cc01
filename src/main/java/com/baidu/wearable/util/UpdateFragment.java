/*
 * Checks for a newer app version at most once every 24 hours and offers it in a dialog. onCreate
 * checks the time saved in the default SharedPreferences and, if enough time has passed, starts
 * ClientUpdater on a new thread. The callback drops replies whose status is not 1 and versions the
 * user chose to ignore, then shows the dialog on the UI thread. The dialog either hands the APK to
 * DownloadManager or, when "ignore" is checked, saves that version code. The saved check time is
 * reset when a reply shows no update, when the version is ignored, or when the dialog appears.
 * Errors and exceptions leave it unchanged, so the next onCreate checks again.
 */
package com.baidu.wearable.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.wearable.WearableApplication;
import com.oppo.wearable.R;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class UpdateFragment extends Fragment {

    public static final String ACTION_NEW_VERSION = "com.baidu.wearable.UpdateFragment.NEW_VERSION";
    public static final String KEY_UPDATE_INFO = "key_update_info";
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.baidu.wearable.ACTION_DOWNLOAD_COMPLETED";

    private ClientUpdater mClientUpdater;
    private static final String TAG = UpdateFragment.class.getSimpleName();

    /**
     * Mirrors the "ignore this version" checkbox. The negative button reads it to decide whether
     * to save the version.
     */
    private boolean mIgnore;
    /**
     * Kept in a field so that the checkbox listener can reach the positive button and onDestroy
     * can dismiss the dialog.
     */
    private AlertDialog mDialog;
    private static final String KEY_IGNORED_VERSION = "ignored_version";
    // 升级检测间隔(ms)
    private static final long UPDATE_CHECKING_INTERVAL = 1000 * 60 * 60 * 24;
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";

    /**
     * The callback may run off the main thread. Only the dialog is moved to the UI thread, with
     * runOnUiThread. getActivity() may return null here, and setUpdateTime then does nothing.
     */
    private IClientUpdaterCallback mUpdateCallback = new IClientUpdaterCallback() {
        @Override
        public void onFetched(JSONObject response) {
            LogUtil.d(TAG, "onFetched");
        }

        @Override
        public void onError(JSONObject response) {
            LogUtil.d(TAG, "onError");
            LogUtil.d(TAG, response.toString());
        }

        @Override
        public void onException(JSONObject response) {
            LogUtil.d(TAG, "onException");
            LogUtil.d(TAG, response.toString());
        }

        @Override
        public void onCompleted(final ClientUpdateInfo updateInfo, RecommandAppInfo rda,
                AppSearchInfo asi) {
            LogUtil.d(TAG, "onCompleted");
            // Only status 1 counts as an available update. Anything else, including a null reply,
            // ends the check here.
            if (null == updateInfo || TextUtils.isEmpty(updateInfo.mStatus)
                    || (Integer.valueOf(updateInfo.mStatus) != 1)) {

                LogUtil.d(TAG, "updateInfo invalid");
                // No update now: the next check waits a full interval too.
                setUpdateTime(getActivity());
                return;
            }
            if (!isUpdateNeededByVersion(updateInfo, getActivity())) {
                LogUtil.d(TAG, "ignore this version");

                // 忽略本次升级,重设升级检测时间
                setUpdateTime(getActivity());
                return;
            }
            // When the fragment is no longer attached, the update is dropped without changing the
            // saved check time.
            Activity activity = UpdateFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        showUpdateDialog(updateInfo);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkUpdate runs on a new thread so that onCreate returns without waiting for the reply.
        mClientUpdater = ClientUpdater.getInstance(getActivity().getApplicationContext());
        if (isUpdateNeededByTime(getActivity())) {
            new Thread(new Runnable(){
                @Override
                public void run() {
                    mClientUpdater.setOsName("dulife");
                    mClientUpdater.setTypeId("1");
                    mClientUpdater.setFrom(WearableApplication.getChannelID());
                    mClientUpdater.checkUpdate(mUpdateCallback);
                }
            }).start();
        } else {
            LogUtil.d(TAG, "Time policy not satisfied, stop checking.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        // The dialog's window belongs to the activity going away.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showUpdateDialog(final ClientUpdateInfo updateInfo) {
        LogUtil.d(TAG, "showUpdateDialog");
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        // Saved as soon as the dialog appears, so it will not show again within 24 hours, whatever
        // the user picks.
        setUpdateTime(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.update_prompt);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_update, null);
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.update_ignore);
        // While "ignore" is checked, the download button is disabled, which leaves decline as the
        // only choice. Decline then saves the version.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIgnore = true;
                    mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    mIgnore = false;
                    mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        TextView tv = (TextView) contentView.findViewById(R.id.update_chlog);
        tv.setText(updateInfo.mChangelog);

        builder.setView(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.update_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The toast is only a notice. The download is queued whether or not a
                        // network is connected.
                        if (!isNetWorkEnable(context)) {
                            String text = context.getResources().getString(
                                    R.string.update_network_disconn);
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        }
                        download(updateInfo, context);
                    }
                });

        builder.setNegativeButton(context.getResources().getString(R.string.update_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving the box unchecked and declining saves nothing, so the same
                        // version is offered again after the next interval.
                        if (mIgnore) {
                            // 只有选择了忽略此版本升级的用户，才记录忽略的此次升级的版本信息
                            setIgnoredVersion(updateInfo, context);
                        }
                    }
                });
        mDialog = builder.create();
        // With outside touches disabled, the dialog closes only through its buttons or the Back
        // key.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private boolean isNetWorkEnable(Context context) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Any version code that differs from the ignored one counts as new, including a lower one.
     * Example: ignored 25 and offered 25 gives false; offered 26 gives true. The default of -1
     * means nothing has been ignored.
     */
    private boolean isUpdateNeededByVersion(ClientUpdateInfo info, Context context) {
        LogUtil.d(TAG, "isUpdateNeededByVersion");
        if (context == null || info == null) {
            LogUtil.d(TAG, "context or info null");
            return false;
        }
        if (TextUtils.isEmpty(info.mVercode)) {
            LogUtil.d(TAG, "mVercode empty");
            return false;
        }
        int newVer = Integer.valueOf(info.mVercode);
        // 返回被忽略版本,默认-1(第一次检测)
        int ignVer = getIgnoredVersion(context);
        LogUtil.d(TAG, "ignVer: " + ignVer + " newVer: " + newVer);
        if (newVer == ignVer) {
            return false;
        } else {
            return true;
        }
    }

    private void download(ClientUpdateInfo info, Context context) {

        LogUtil.d(TAG, "download " + info.mDownurl);
        DownloadManager dlmgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(info.mDownurl));
        req.setTitle("BaiduWearable");
        req.setMimeType("application/vnd.android.package-archive");
        // Saved as Wearable.apk in the app's own external Downloads folder. The id returned by
        // enqueue is not kept.
        req.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                "Wearable.apk");
        dlmgr.enqueue(req);
    }

    private int getIgnoredVersion(Context context) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getInt(
                KEY_IGNORED_VERSION, -1) : -1;
    }

    private void setIgnoredVersion(ClientUpdateInfo info, Context context) {
        // Checks the status again, so only a reply with status 1 can save an ignored version.
        if (context == null || info == null || TextUtils.isEmpty(info.mStatus)
                || (Integer.valueOf(info.mStatus) != 1)) {
            return;
        }
        LogUtil.d(TAG, "ignore version " + info.mVercode);
        int version = Integer.valueOf(info.mVercode);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_IGNORED_VERSION, version);
        editor.commit();
    }

    private boolean isUpdateNeededByTime(Context context) {
        boolean ret = false;
        if (context == null) {
            return ret;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no check has been saved yet, which counts as the first run and allows a check.
        long preTime = sp.getLong(KEY_LAST_UPDATE_TIME, 0);
        if (preTime == 0) {
            LogUtil.d(TAG, "The first check");
            ret = true;
        } else {
            long curTime = System.currentTimeMillis();
            LogUtil.d(TAG, logTime(preTime, curTime));
            // UPDATE_CHECKING_INTERVAL is 86,400,000 ms. Example: 23 hours after the last check
            // gives false; 25 hours gives true.
            if (curTime - preTime >= UPDATE_CHECKING_INTERVAL) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Used only for logging. Example: 5,430,000 ms gives hour 1 and minute 30 (the 30.5 is
     * truncated), so "1hour 30minute".
     */
    private String logTime(long preTime, long curTime) {
        long interval = curTime - preTime;
        long hour = interval / (1000 * 60 * 60);
        long minute = (interval % (1000 * 60 * 60)) / (60 * 1000);
        String ret = hour + "hour " + minute + "minute";
        return ret;
    }

    public void setUpdateTime(Context context) {
        if (context != null) {
            long now = System.currentTimeMillis();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(KEY_LAST_UPDATE_TIME, now);
            editor.commit();
        }
    }
}
