/*
 * Draws one stacked bar per Sleep record on a three-band grid, with deep sleep at the bottom,
 * light sleep above it and the remaining awake time on top. Entries sit in a TreeMap, so bars
 * appear left to right in ascending key order, and adding an existing key replaces its Sleep.
 * addValue, clear and setXBlankCount each invalidate. onDraw derives the bar width from
 * xBlankCount, getLeft centres each bar in its equal share of the width, and drawValue stacks the
 * three segments scaled by getHight.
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

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// 7天睡眠概览显示
public class SleepWeekHistoryView extends View {
	
	private TreeMap<Integer, Sleep> values;
	
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mAwakePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLightPaint;
	private Paint mDeepPaint;
	
	private int mWidth, mHeight;
	private int itemH;// 每个item的高度
	private int itemW;// 每个个item的宽度
	private int bankW;// 间隔 （Item - bank|Item - bank .....）
	
	/**
	 * Used as a divisor for the bar width in onDraw, so it must not be zero.
	 */
	private int xBlankCount = 25; // X轴间隔个数
	
	public void setXBlankCount(int xBlankCount) {
		this.xBlankCount = xBlankCount;
		invalidate();
	}
	/**
	 * @param key 排序键
	 * @param value 睡眠数据
	 */
	public void addValue(int key, Sleep value) {
		if (values == null) {
			values = new TreeMap<Integer, Sleep>();
		}
		values.put(key, value);
		invalidate();
	}
	
	public void clear() {
		if (values != null) {
			values.clear();
		}
		invalidate();
	}
	
	public SleepWeekHistoryView(Context context) {
		this(context, null);
	}
	
	public SleepWeekHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAwakePaint.setColor(Color.parseColor("#ce4066"));// 醒
		mLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 浅
		mLightPaint.setColor(Color.parseColor("#8c56aa"));
		mDeepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 深
		mDeepPaint.setColor(Color.parseColor("#512e80"));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		
		// All integer math: with 500 px of content and 25 blanks, itemW is 20, bankW is 6, and the
		// bar ends up 12 px wide.
		itemW = mWidth / xBlankCount;
		itemH = mHeight / 3;
		bankW = itemW / 3;
		itemW = bankW * 2;
		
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
		if (values != null) {
			int index = 0;
			int size = values.size();
			Set<Map.Entry<Integer, Sleep>> set = values.entrySet();
			for (Map.Entry<Integer, Sleep> entrye : set) {
				// 绘制
				drawValue(canvas, entrye.getValue(), getLeft(index, size));
				index++;
			}
		}
	}
	
	private int getLeft(int index, int size) {
		int w = mWidth / size;
		// Each entry owns an equal column of width mWidth / size with the bar centred in it. With
		// 700 px, 7 entries and 12 px bars, entry 2 starts 200 + 50 - 6 = 244 px right of the left
		// padding.
		return getPaddingLeft() + index * w + w / 2 - itemW / 2;
	}

	private void drawValue(Canvas canvas, Sleep sleep, int x) {
		if (sleep == null) {
			return;
		}
		List<SleepDetail> list = sleep.getSleepDetails();
		// A Sleep with no details draws nothing, even if its totals are non-zero.
		if (list == null || list.size() == 0) {
			return;
		}
		// 1. 绘制深睡
		long dtime = sleep.getTotalDeepSleepInSeconds();
		long ltime = sleep.getTotalLightSleepInSeconds();
		// Awake time is whatever part of the total duration is neither deep nor light sleep.
		long atime = sleep.getSleepDuration().getTotalTime() - dtime - ltime;
		float top = getPaddingTop() + mHeight - getHight(dtime);
		canvas.drawRect(x, top, itemW + x, getPaddingTop() + mHeight, mDeepPaint);
		// 2. 绘制浅睡
		canvas.drawRect(x, top - getHight(ltime), itemW + x, top, mLightPaint);
		// 3. 绘制醒
		canvas.drawRect(x, top - getHight(ltime) - getHight(atime), itemW + x, top - getHight(ltime), mAwakePaint);
	}
	
	private int getHight(long s) {
		int HALF_DAY_S = 60 * 60 * 12;
		// Twelve hours of seconds fill the whole content height, so 6 h of deep sleep (21600 s)
		// gives half of mHeight. The int cast truncates each segment on its own.
		float p = s / (float)HALF_DAY_S;
		return (int) (mHeight * p);
	}
	
}
