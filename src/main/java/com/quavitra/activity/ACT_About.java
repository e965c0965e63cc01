/*
 * Static about screen that registers itself with AppManager and closes when the back control is
 * clicked.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.wearable.AppManager;
import com.oppo.wearable.R;

/**
 * 关于
 */
public class ACT_About extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act__about);
		AppManager.getAppManager().addActivity(this);
	}

	public void onClick_Back(View v) {
		finish();
	}

	/**
	 * Needs only a Context; the screen is started without extras.
	 */
	public static void Launch(Context context) {
		Intent i = new Intent(context, ACT_About.class);
		context.startActivity(i);
	}
}
