/*
 * Lets the user back up the app database and restore it from a backup chosen in a dialog. Backup
 * is handed straight to DBUtils.dataBackup. Restore scans the DBUtils SD card path through
 * FileUtils, keeps only file names that match mRegularExpression, and shows them as a
 * single-choice list. Tapping a row stores its index in mSelected and redraws the rows so that
 * ViewHolder checks only that row's radio button. The Done button then passes the chosen name to
 * DBUtils.dataRestore, and usage statistics are reported on resume and pause.
 */
package com.baidu.wearable.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.wearable.util.DBUtils;
import com.baidu.wearable.util.FileUtils;
import com.oppo.wearable.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreActivity extends BaseActivity {
    private static final String TAG = BackupRestoreActivity.class.getSimpleName();
    
    private SingleSelAdapter mAdapter;
    
    private List<String> mFileList;  
    /**
     * Accepts names shaped like dd-dd-dddd-dddddd, where the first digit is 0 to 3 and the third
     * digit is 0 or 1; any other file in the backup folder is left out of the list.
     */
    private final String mRegularExpression = "[0-3]\\d-[01]\\d-\\d{4}-\\d{6}";
    
    /**
     * Index into mFileList of the checked row; it is reset to 0 each time the dialog opens, so the
     * first backup starts out selected.
     */
    private int mSelected = 0;
    private AlertDialog mSelectDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
    }
    
    public void onClick_Back(View v){
        finish();
    }
    
    public void onClick_Backup(View v){
        DBUtils.getInstance(this).dataBackup();
    }
    
    public void onClick_Restore(View v){
        showListDialog();
    }
    
    @SuppressWarnings("unchecked")
    private void showListDialog(){
        mSelected = 0;
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_restore, null);
        ListView mListView = (ListView)customView.findViewById(R.id.listview_restore);
        
        mFileList = new ArrayList<String>();
        List<String> list = FileUtils.getListFiles(DBUtils.getInstance(this).getSDCardPath(), null, true);
        // Only a null or empty folder listing stops here; if files exist but none match, the
        // dialog still opens with no rows and Done shows the failure toast.
        if(list == null || list.size() == 0){
            Toast.makeText(BackupRestoreActivity.this, R.string.not_restore_date, Toast.LENGTH_LONG).show();
            return ;
        }else{
            for(String path : list){
                if(new File(path).getName().matches(mRegularExpression))
                    mFileList.add(new File(path).getName());
            }
        }
        
        mAdapter = new SingleSelAdapter();
        mListView.setAdapter(mAdapter);
        // Height is the row count times 60dp, so 3 backups at density 2.0 give 3 × 120 = 360 px.
        mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mFileList.size() * dp2px(this, 60)));
        customView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (mFileList.size() * dp2px(this, 60))));
        
        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_restore_data))
                .setView(customView)
                .setNegativeButton(getString(com.j.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                }).setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With an empty list, index 0 is out of range, so this check sends that
                        // case to the failure toast.
                        if(mSelected >=0 && mSelected < mFileList.size()){
                            // Only the bare file name is passed, not the full path returned by
                            // getListFiles.
                            DBUtils.getInstance(BackupRestoreActivity.this).dataRestore(mFileList.get(mSelected));
                        }else{
                            Toast.makeText(BackupRestoreActivity.this, com.j.R.string.restore_failed, Toast.LENGTH_LONG).show();
                        }
                        
                    }
                });
        mSelectDialog = builder.create();
        mSelectDialog.show();
        mSelectDialog.setCanceledOnTouchOutside(false);
        
        mListView.requestFocus() ;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebinding every visible row lets ViewHolder.init uncheck the previous row and
                // check the new one.
                mSelected = position;
                mAdapter.notifyDataSetChanged();
                Log.i(TAG, "ssssssssssssss:"+position);
            }
        });
    }
    
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public int dp2px(Context context, float dpValue){  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before truncating rounds to the nearest pixel, so 60dp at density 1.5 gives
        // 90.5, which becomes 90.
        return (int) (dpValue * scale + 0.5f);  
    }  
    
    class ViewHolder {
        TextView userName;
        RadioButton rdBtn;
        
        /**
         * Radio state is recomputed from mSelected on every bind, because a recycled view would
         * otherwise keep the checked state of the row it showed before.
         */
        public void init(String item, int position) {
            userName.setText(item);
            rdBtn.setChecked(mSelected==position);
        }
    }
    
    class SingleSelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFileList == null ? 0 : mFileList.size();
        }

        @Override
        public String getItem(int position) {
            return mFileList == null ? null : mFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // Child views are looked up once per new row view and cached in its tag, so reused
            // views skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(BackupRestoreActivity.this).inflate(R.layout.listview_restore_item, null);
                holder = new ViewHolder();
                holder.userName = (TextView) convertView.findViewById(R.id.search_user_name);
                holder.rdBtn =  (RadioButton) convertView.findViewById(R.id.radio_btn);
                convertView.setTag(holder) ;
            } else {
                holder = (ViewHolder) convertView.getTag() ;
            }
            holder.init(this.getItem(position), position); 
            return convertView ;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this); 
    }
    
}
