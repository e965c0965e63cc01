/*
 * Bare activity that requests a title-less window after super.onCreate and sets no content view.
 */
package com.quavitra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.oppo.sportdetector.utils.SlidingMenu;

public class ViewTest extends Activity{

    private SlidingMenu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
