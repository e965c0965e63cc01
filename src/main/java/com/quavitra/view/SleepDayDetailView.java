/*
 * Draws one night's sleep as a timeline of three bands, with awake on top, light sleep in the
 * middle and deep sleep at the bottom, over an x axis running from the sleep duration's start to
 * its end. setSleepDate stores the Sleep and invalidates. onDraw recomputes the padded size and
 * band height, draws the grid lines and axis, then calls drawValue. drawValue maps each detail's
 * timestamp to an x position through getX and picks its band and colour through getTop and
 * getPaint. itemW is set in drawValue before any getX call, and getX relies on that order.
 */
package com.quavitra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.wearable.sleep.Sleep;
import com.baidu.wearable.sleep.SleepDetail;
import com.baidu.wearable.sleep.SleepDuration;
import com.baidu.wearable.sleep.SleepState;

import java.util.List;

// 睡眠详情
public class SleepDayDetailView extends View {

	private Sleep sleep;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mAwakePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLightPaint;
	private Paint mDeepPaint;
	
	private int mWidth, mHeight;
	private float itemH;// 每个item的高度
	private float itemW;// 每个个item的宽度
	
	public void setSleepDate(Sleep sleep) {
		this.sleep = sleep;
		invalidate();
	}
	
	public SleepDayDetailView(Context context) {
		this(context, null);
	}

	public SleepDayDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mAwakePaint.setColor(Color.parseColor("#ce4066"));
		mLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLightPaint.setColor(Color.parseColor("#8c56aa"));
		mDeepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDeepPaint.setColor(Color.parseColor("#512e80"));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Integer division, so a 100 px content height gives 33 px bands and the third band ends
		// one pixel above the x axis.
		itemH = mHeight / 3;
		
		// 背景线
		mPaint.setColor(Color.parseColor("#959597"));
		mPaint.setStrokeWidth(1);
		// 横向
		canvas.drawLine(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mWidth, getPaddingTop(), mPaint);
		canvas.drawLine(getPaddingLeft(), getPaddingTop() + itemH, getPaddingLeft() + mWidth, getPaddingTop() + itemH, mPaint);
		canvas.drawLine(getPaddingLeft(), getPaddingTop() + itemH * 2, getPaddingLeft() + mWidth, getPaddingTop() + itemH * 2, mPaint);
		
		// 绘制X轴
		mPaint.setColor(Color.parseColor("#7d7c81"));
		mPaint.setStrokeWidth(2);
		canvas.drawLine(getPaddingLeft(), getPaddingTop() + mHeight, getPaddingLeft() + mWidth, getPaddingTop() + mHeight, mPaint);
		
		// 数据
		drawValue(canvas);
		
	}
	
	private void drawValue(Canvas canvas) {
		if (sleep != null) {
			SleepDuration sleepDuration = sleep.getSleepDuration();
			// Start and end are seconds, and dividing by 60 turns the span into whole minutes, the
			// unit itemW is measured in.
			long start = sleepDuration.getStartTime() / 60;
			long end = sleepDuration.getEndTime() / 60;
			// Float division, so 600 px over 480 minutes gives itemW 1.25 and the night fills the
			// width.
			itemW = (float) mWidth / (end - start);
			
			List<SleepDetail> list = sleep.getSleepDetails();
			if (list == null || list.size() == 0) {
				return;
			}
			
			int size =  list.size();
			float top;
			// Each detail fills the span from its own timestamp up to the next detail's, so a
			// state holds until the next change; the last detail is drawn separately below.
			for (int i = 0; i < size - 1; i++) {
				SleepState state = list.get(i).getState();
				top = getTop(state);
				canvas.drawRect(getX(list.get(i).getTimestampS()), top, getX(list.get(i + 1).getTimestampS()), top + itemH, getPaint(state));
			}
			
			SleepState state = list.get(size - 1).getState();
			top = getTop(state);
			// The last state has no following timestamp, so it runs to the right edge of the
			// content area.
			canvas.drawRect(getX(list.get(size - 1).getTimestampS()), top, getPaddingLeft() + mWidth, top + itemH, getPaint(state));
			
		}
	}
	
	// 获取起始X坐标
	private float getX(long timestamp) {
		
		SleepDuration sleepDuration = sleep.getSleepDuration();
		// The offset is truncated to whole minutes, so a detail 150 s after the start sits at
		// minute 2, which is 2 * itemW px from the left padding.
		int s = (int) ((timestamp - sleepDuration.getStartTime()) / 60);// 得到分
		
		return getPaddingLeft() + s * itemW;
	}

	// 获取起始Y 坐标 top
	private float getTop(SleepState state) {
		// Any state other than the three listed leaves top at 0.
		float top = 0;
		switch (state) {
		case DEEP_SLEEP:// 深睡
			top = getPaddingTop() + itemH * 2;
			break;
		case AWAKE:// 醒
			top = getPaddingTop();
			break;
		case LIGHT_SLEEP:// 浅睡
			top = getPaddingTop() + itemH;
			break;
		default:
			break;
		}
		return top;
	}
	
	private Paint getPaint(SleepState state) {
		Paint p;
		switch (state) {
		case DEEP_SLEEP:// 深睡
			p = mDeepPaint;
			break;
		case AWAKE:// 醒
			p = mAwakePaint;
			break;
		case LIGHT_SLEEP:// 浅睡
			p = mLightPaint;
			break;
		default:
			// Other states get a new default paint on every call.
			p = new Paint(Paint.ANTI_ALIAS_FLAG);
			break;
		}
		return p;
	}
}
