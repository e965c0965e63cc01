/*
 * Builds a labelled icon button from the MainBtn attributes name, icon and color, and passes its
 * selected state to both children.
 */
package com.oppo.sportdetector.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.j.widget.BaseWidget;
import com.oppo.sportdetector.R;

public class MainBtn extends BaseWidget{
	
	private TextView mNameTV;
	private ImageView mIconIV;

	public MainBtn(Context context) {
		this(context, null);
	}
	
	public MainBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_main_btn, this);
		
		mNameTV = (TextView)findViewById(R.id.name_tv);
		mIconIV = (ImageView)findViewById(R.id.icon_iv);
		
		// All three attributes are read before recycle, because the TypedArray cannot be used
		// afterwards.
		TypedArray arr =getContext(). obtainStyledAttributes(attrs, R.styleable.MainBtn, 0, 0);
        final String titleText = arr.getString(R.styleable.MainBtn_name);
        final Drawable icon = arr.getDrawable(R.styleable.MainBtn_icon);
        final ColorStateList txtColor = arr.getColorStateList(R.styleable.MainBtn_color);
        arr.recycle();
        
        // The icon is set as the background, so a missing icon keeps whatever the layout gives.
        if(null != icon){
        	mIconIV.setBackground(icon);
        }
        
        if(!TextUtils.isEmpty(titleText)){
        	mNameTV.setText(titleText);
        }else{
        	mNameTV.setText("");
        }
        
        if(null != txtColor){
        	mNameTV.setTextColor(txtColor);
        }
	}

	/**
	 * The children are updated first, so their selectors and color lists switch along with this
	 * view.
	 */
	@Override
	public void setSelected(boolean selected) {
		mNameTV.setSelected(selected);
		mIconIV.setSelected(selected);
		super.setSelected(selected);
	}

}
