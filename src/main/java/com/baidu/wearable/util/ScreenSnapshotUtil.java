/*
 * Renders a layout off screen: it is measured at a fixed width with free height, laid out, drawn
 * into a bitmap, and compressed to PNG in the app's cache folder. Every call writes the same file
 * name, so each snapshot replaces the one before. Any exception is logged and gives a null result.
 */
package com.baidu.wearable.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws a view (the share card) into a PNG file for sharing.
 */
public class ScreenSnapshotUtil {
    private static final String TAG = "ScreenSnapshotUtil";
    private static final String FILE_NAME = "share_snapshot.png";

    private final Context mContext;

    public ScreenSnapshotUtil(Context context) {
        mContext = context;
    }

    /**
     * Lays the layout out again, at its own width or, if it was never laid out, at the screen
     * width, so the texts just set show in full; draws it on a white background and writes it as
     * PNG. Returns the file's path, or null when nothing could be drawn or written.
     */
    public String createBitmapWithNoSign(LinearLayout layout) {
        try {
            // getWidth is 0 before the first layout pass, e.g. for a share card never shown on
            // screen.
            int width = layout.getWidth() != 0 ? layout.getWidth()
                    : mContext.getResources().getDisplayMetrics().widthPixels;
            // Height is left unspecified, so the bitmap is as tall as the content needs.
            layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
            // After layout(), getWidth and getHeight equal the measured size. A zero size makes
            // createBitmap throw, and the catch turns that into null.
            Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            layout.draw(canvas);

            // The external cache folder is null when external storage is unavailable; the internal
            // cache is used then.
            File dir = mContext.getExternalCacheDir();
            if (dir == null) {
                dir = mContext.getCacheDir();
            }
            File file = new File(dir, FILE_NAME);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(TAG, "snapshot failed: " + e);
            return null;
        }
    }
}
