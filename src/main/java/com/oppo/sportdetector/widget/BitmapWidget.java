/*
 * Shows a chart built from six y-axis labels, a row of x-axis labels and a BitmapsView, and passes
 * type, blank-count, clear and value calls on to that view. addValue scales each value by the
 * number read back from the y5 label, so it draws nothing until setY has filled the labels. setX
 * keeps the last x label on the last child of the row, and the widget consumes every touch.
 */
package com.oppo.sportdetector.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j.widget.BaseWidget;
import com.oppo.sportdetector.R;
import com.oppo.sportdetector.view.BitmapsView;

public class BitmapWidget extends BaseWidget {

    TextView y0;
    TextView y1;

    TextView y2;

    TextView y3;

    TextView y4;

    TextView y5;
    private LinearLayout xLL;
    BitmapsView bitmapsView;

    public BitmapWidget(Context context) {
        this(context, null);
    }

    public BitmapWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.widget_bitmap, this);
        // Fields run opposite to the ids: y0 is bound to y_5 and y5 to y_0. So setY's y[5] lands
        // in view y_0, which is the label addValue divides by.
        y0 = (TextView) findViewById(R.id.y_5);
        y1 = (TextView) findViewById(R.id.y_4);
        y2 = (TextView) findViewById(R.id.y_3);
        y3 = (TextView) findViewById(R.id.y_2);
        y4 = (TextView) findViewById(R.id.y_1);
        y5 = (TextView) findViewById(R.id.y_0);


        xLL = (LinearLayout) findViewById(R.id.x_ll);

        bitmapsView = (BitmapsView) findViewById(R.id.add_bitmap_view);
    }

    public void setType(int type) {
        bitmapsView.setType(type);
    }

    public void addValue(int zoom, int value) {

        String maxY = y5.getText().toString();
        if (TextUtils.isEmpty(maxY)) {
            return;
        }
        float maxValue;
        // A trailing K scales by 1000. With the label "2.5K" the maximum is 2500, and a value of
        // 500 gives a ratio of 0.2. Text that is not a number makes Float.valueOf throw
        // NumberFormatException.
        if (maxY.endsWith("K"))
            maxValue = Float.valueOf(maxY.replace("K", "")) * 1000;
        else
            maxValue = Float.valueOf(y5.getText().toString());
        // value + ".0" builds text such as "500.0" for parsing. A maximum of 0 gives Infinity, or
        // NaN when value is also 0.
        float ratio = Float.valueOf((value + ".0")) / maxValue;
        bitmapsView.addValue(zoom, ratio);
    }

    public void clear() {
        bitmapsView.clear();
    }

    public void setXBlankCount(int count) {
        bitmapsView.setXBlankCount(count);
    }

    public void setY(String[] y) {
        // Arrays of any length other than six are ignored, and the old labels stay.
        if (y != null && y.length == 6) {
            y0.setText(y[0]);
            y1.setText(y[1]);
            y2.setText(y[2]);
            y3.setText(y[3]);
            y4.setText(y[4]);
            y5.setText(y[5]);
        }
    }

    /**
     * The last child of xLL is reserved for the final label. With 8 children and 3 labels,
     * children 0 and 1 show x[0] and x[1], children 2 to 6 are hidden, and child 7 shows x[2]; with
     * 8 labels each child shows its own.
     * Null, empty or more labels than children leave the row unchanged. Every child must be a
     * TextView.
     */
    public void setX(String[] x) {
        if (x == null || x.length <= 0) {
            return;
        }
        int xLength = x.length;
        int count = xLL.getChildCount();
        if (xLength > count) {
            return;
        } else {
            // With fewer labels than children the loop stops at count - 1, so it never hides the
            // reserved last child. With as many labels as children it runs over all of them.
            for (int i = 0; i < Math.max(count - 1, xLength); i++) {
                if (i < xLength - 1) {
                    xLL.getChildAt(i).setVisibility(VISIBLE);
                    ((TextView) xLL.getChildAt(i)).setText(x[i]);
                } else {

                    // When xLength equals count this index is the last child itself, so the GONE
                    // set here is undone by the VISIBLE two lines below.
                    if (i == xLength - 1) {
                        xLL.getChildAt(i).setVisibility(GONE);
                        ((TextView) xLL.getChildAt(count - 1)).setText(x[i]);
                        xLL.getChildAt(count - 1).setVisibility(VISIBLE);
                    } else {
                        xLL.getChildAt(i).setVisibility(GONE);
                    }

                }
            }
        }

    }

    /**
     * Returning true claims every touch gesture, so parent views do not handle it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
