/*
 * Draws a bitmap only inside a pie sector. setBitmap wraps the picture in a clamped BitmapShader
 * on the paint, and setPercent clamps the fraction. onDraw stretches the shader to the padded
 * bounds and fills an arc that starts at the top. Both setters invalidate the view, so a change
 * appears on the next draw. The picture fills the bounds without keeping its aspect ratio.
 */
package com.baidu.wearable.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring picture shown over an arc: the part of the picture inside the sector from twelve
 * o'clock clockwise over percent * 360 degrees is drawn, the rest stays empty.
 */
public class ProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;
    private float mPercent;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint.setShader(bitmap == null ? null
                : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        invalidate();
    }

    /**
     * The fraction of the ring to show; a target of 0 gives NaN or infinity, shown as empty or
     * full, and more than 1 shows the full ring.
     */
    public void setPercent(float percent) {
        // NaN becomes 0 and everything else is clamped to 0..1, so infinity shows full and a
        // negative value shows empty. For example, 0.25 draws a quarter sector from twelve to
        // three o'clock.
        mPercent = Float.isNaN(percent) ? 0f : Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mBounds,
                Matrix.ScaleToFit.FILL);
        // The shader matrix is recomputed on every draw, so a size change or a new bitmap is
        // picked up. With useCenter true, drawArc fills a wedge rather than a stroke.
        mPaint.getShader().setLocalMatrix(mMatrix);
        canvas.drawArc(mBounds, -90f, 360f * mPercent, true, mPaint);
    }
}
