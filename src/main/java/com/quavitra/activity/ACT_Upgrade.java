/*
 * Upgrade screen whose only wired action is the back button, together with a version check that
 * builds a POST request carrying the local version. getServerVersion reads the version from
 * WearableApplication and sends it as form fields. On a reply with reCode 1 it reads the download
 * source, the content field as an integer version and the versionNo field as a name.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.wearable.AppManager;
import com.baidu.wearable.WearableApplication;
import com.oppo.wearable.R;
import com.quavitra.util.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ACT_Upgrade extends Activity {

    private NormalPostRequest versionRequest;
    /**
     * Copied from WearableApplication.localVersion when getServerVersion runs; it is zero until
     * then.
     */
    private int localVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__upgrade);
        AppManager.getAppManager().addActivity(this);
    }

    public void onClick_Back(View view) {
        finish();
    }

    private void checkUpgrade(){

    }

    private void getServerVersion(){

        localVersion = WearableApplication.localVersion;
        String url = "http://203.0.113.10:9999/wearable/api/skin/version/queryRenovate";
        Map<String, String> map = new HashMap<String, String>();
        map.put("phoneModel", "1");
        // The version is sent as its decimal string; for example, a localVersion of 7 becomes "7".
        map.put("versionNo", localVersion + "");
        map.put("authuserid", "");
        map.put("authuseridpwd", "");
        versionRequest = new NormalPostRequest(Request.Method.POST, url, map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            int reCode = jsonObject.getInt("reCode");
                            // Only a reCode of 1 leads to reading the download fields; any other
                            // code does nothing further.
                            if (reCode == 1) {
                                String downloadSrc = jsonObject.getString("downloadSrc");
                                String version = jsonObject.getString("content");
                                String versionName = jsonObject.getString("versionNo");

                                // content holds the version number, so "12" gives 12. A
                                // non-numeric value throws NumberFormatException, which the catch
                                // below handles together with the JSONException from a missing
                                // key.
                                int newVersion = Integer.valueOf(version);


                            }
                        }catch (Exception e){

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    public static void Launch(Context context) {
        Intent i = new Intent(context, ACT_Upgrade.class);
        context.startActivity(i);
    }
}
