/*
 * Draws a bar chart in which each bar is cut from a type-specific image. addValue stores heights
 * as fractions keyed by slot index, and each change triggers a redraw. onDraw recomputes the
 * content size and the bar width, then drawValues places one bar per entry, centred in equal slots
 * across the width, revealing the image from the bar's top down to the bottom padding. setType
 * picks which of three images is used.
 */
package com.oppo.sportdetector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.sportdetector.R;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** 柱状图标视图 **/
public class BitmapsView extends View{
    private Paint mPaint;
    /**
     * Selects the bar image in getBitmap; it defaults to the step image.
     */
    private int mType = TYPE_STEP;
    public static final int TYPE_STEP = 0;
    public static final int TYPE_CALORIE = 1;
    public static final int TYPE_HEART_RATE = 2;
    /** 可视图表宽度 **/
    private int mWidth;
    /** 可视图表高度 **/
    private int mHeight;
    /** 每个图形宽度 **/
    private int itemW;
    private TreeMap<Integer,Float> values;
    private int blankW;
    /**
     * Number of slots used only to size bars, independent of how many values are drawn; it must be
     * positive, since onDraw divides by it.
     */
    private int xBlankCount = 25;
    public BitmapsView(Context context) {
        this(context,null);
    }

    public BitmapsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

public void setType(int type) {
        this.mType = type;
        invalidate();
}
    /**
     * Values are clamped to 0..1 as the fraction of the content height to fill; the TreeMap keeps
     * keys ascending and replaces the value for a repeated key.
     */
    public void addValue(int xValue,float value) {
        if(values == null) {
            values = new TreeMap<>();
        }
        if(value < 0) {
            value = 0;
        } else if( value > 1 ){
            value = 1;
        }
        values.put(xValue,value);
        invalidate();
    }
    public void clear() {
        if(values!=null){
            values.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = getWidth()-getPaddingLeft()-getPaddingRight();
        mHeight = getHeight()-getPaddingTop()-getPaddingBottom();
        // Bar width is two thirds of one slot, rounded down by integer division: 750 px across 25
        // slots gives 30, so blankW is 10 and bars are 20 px wide.
        itemW = mWidth / xBlankCount;
        blankW = itemW / 3;
        itemW = blankW *2;
        drawValues(canvas);
    }
    public void setXBlankCount(int x) {
        xBlankCount = x;
        invalidate();
    }
    // 绘制柱状
    private void drawValues(Canvas canvas) {
        if(values!=null && values.size() >0){
            // 获取柱状图标
            Bitmap mBitmap = getBitmap();
            Set<Map.Entry<Integer, Float>> set = values.entrySet();
            int size = values.size();
            for(Map.Entry<Integer,Float> entry:set){
                drawBitmap(canvas,mBitmap,getLeft(entry.getKey(),size),entry.getValue());
            }
        }
    }
    // 获取柱状图的左边位置
    private int getLeft(int position,int size) {
        // Slot width comes from the entry count, not the keys, so keys are read as slot indices
        // starting at 0. With mWidth 750, 5 entries and key 2, w is 150 and left is paddingLeft +
        // 300 + 75 - 10 = paddingLeft + 365 for 20 px bars.
        int w = mWidth/size;
        return getPaddingLeft()+position*w + w/2 - itemW/2;
    }

    // 绘制柱状图标
    private void drawBitmap(Canvas canvas, Bitmap mBitmap,int left,float height) {
        // A height fraction of 0.25 with mHeight 400 puts the top 300 px below the padding, giving
        // a 100 px bar.
        int top = getPaddingTop() + (int)(mHeight*(1-height));
        int right = left + itemW;
        int bottom = getPaddingTop() + mHeight;
        Rect src  = new Rect(left, top, right, bottom);
        // The same rectangle is both source and destination, so the bar shows the part of the
        // image lying at those view coordinates rather than a scaled copy.
        canvas.drawBitmap(mBitmap,src,src,mPaint);
    }
    // 获取对应图标
    private Bitmap getBitmap() {
        // The image is decoded again on each draw; a type outside the three constants leaves it
        // null.
        Bitmap mBitmap = null;
        switch (mType) {
            // 步数
            case TYPE_STEP:
                mBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.step_h);
                break;
            // 卡路里
            case TYPE_CALORIE:
                mBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.calorie_h);
                break;
            // 心率
            case TYPE_HEART_RATE:
                mBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.heart_rate_h);
                break;
        }
        return mBitmap;
    }
}
