/* Stand-in for MPAndroidChart (not served by any registry): the members this app calls, nothing more. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

/**
 * Draws one plain bar per entry, filled with its data set's first gradient colour, and the x
 * axis formatter's label under it. A tap on a bar hands its entry to the selection listener.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBar = new RectF();
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        // The flag is stored but never read, so no shadow is drawn, unlike MPAndroidChart, which
        // paints a shadow behind each bar when it is set.
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        // Stored only: this stub never draws bar values, unlike MPAndroidChart, which draws each
        // value above or inside its bar.
        mDrawValueAboveBar = enabled;
    }

    private float halfBar() {
        return mData == null ? 0.5f : mData.getBarWidth() / 2f;
    }

    private float extreme(boolean x, boolean max) {
        Float found = null;
        for (int s = 0; mData != null && s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = x ? set.getEntryForIndex(i).getX() : set.getEntryForIndex(i).getY();
                if (found == null || (max ? v > found : v < found)) {
                    found = v;
                }
            }
        }
        return found == null ? 0f : found;
    }

    @Override
    protected float getXMin() {
        return extreme(true, false) - halfBar();
    }

    @Override
    protected float getXMax() {
        return extreme(true, true) + halfBar();
    }

    @Override
    protected float getYMax() {
        return extreme(false, true);
    }

    /** The bar's rectangle in pixels. */
    public void getBarBounds(BarEntry e, RectF bounds) {
        bounds.set(pixelX(e.getX() - halfBar()), pixelY(Math.max(e.getY(), 0f)),
                pixelX(e.getX() + halfBar()), pixelY(0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                GradientColor color = set.getGradientColor(i);
                getBarBounds(e, mBar);
                // Only the start colour fills the bar, unlike MPAndroidChart, which paints a
                // linear gradient from the start to the end colour.
                mPaint.setColor(color == null ? Color.GRAY : color.getStartColor());
                canvas.drawRect(mBar, mPaint);
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(e.getX(), mXAxis),
                        mBar.centerX(), getHeight() - getPaddingBottom() - 4 * density, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mSelectionListener != null) {
            for (int s = 0; s < mData.getDataSetCount(); s++) {
                IBarDataSet set = mData.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    getBarBounds(e, mBar);
                    if (event.getX() >= mBar.left && event.getX() <= mBar.right) {
                        mSelectionListener.onValueSelected(e, new Highlight(e.getX(), e.getY(), s));
                        return true;
                    }
                }
            }
        }
        return true;
    }
}
