/*
 * Fills a rectangle centred in the content area with a diagonal colour gradient. The rectangle
 * extends 15 units left and right and 45 units up and down from the centre, each offset passed
 * through CommonUtils.dp2px, so it is three times as tall as it is wide.
 */
package com.oppo.sportdetector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.j.utils.CommonUtils;
import com.oppo.sportdetector.R;

public class MyView extends View {
    private Paint mPaint;

    public MyView(Context context) {
        this(context,null);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader set in onDraw determines the fill instead of this colour.
        mPaint.setColor(context.getResources().getColor(R.color.step));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int w = getWidth() - left - right;
        int h = getHeight() - top - bottom;
        float l = (w / 2 + left) - CommonUtils.dp2px(getContext(), 15.0F);
        float t =  h / 2 + top - CommonUtils.dp2px(getContext(),45.0F);
        float r = (w / 2 + left) + CommonUtils.dp2px(getContext(), 15.0F);
        float b = h / 2 + top + CommonUtils.dp2px(getContext(),45.0F);
        int color0 = getContext().getResources().getColor(R.color.step);
        int color1 = getContext().getResources().getColor(R.color.calorie);
        int color2 = getContext().getResources().getColor(R.color.calorie);
        // With null positions the three colours are spaced evenly, and the last two are equal, so
        // the second half of each band is a solid calorie colour.
        int[] colors = {color0, color1, color2};
        // The gradient runs along a fixed 0,0 to 123,123 pixel diagonal in view coordinates, not
        // the rectangle's bounds, and REPEAT restarts it beyond that span.
        LinearGradient linearGradient = new LinearGradient(0, 0, 123, 123, colors,
                null, Shader.TileMode.REPEAT);
        mPaint.setShader(linearGradient);

        canvas.drawRect(l,t,r,b,mPaint);
    }
}
