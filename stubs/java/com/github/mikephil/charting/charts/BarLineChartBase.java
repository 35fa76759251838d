/* Stand-in for MPAndroidChart (not served by any registry): the members this app calls, nothing more. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Keeps the data, axes and settings it is given and maps values to pixels over its whole area: x
 * from the lowest to the highest value the data spans, y from 0 to the largest value, with a band
 * at the bottom for the x labels. No zoom, scroll or animation.
 */
public abstract class BarLineChartBase<T> extends View {
    protected T mData;
    protected OnChartValueSelectedListener mSelectionListener;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected int mMaxVisibleCount = 100;
    protected boolean mDrawGridBackground;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract float getXMin();

    protected abstract float getXMax();

    protected abstract float getYMax();

    /** Height of the band under the bars where the x labels go. */
    protected float labelBand() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    protected float pixelX(float x) {
        float range = getXMax() - getXMin();
        return getPaddingLeft() + (x - getXMin()) / (range <= 0 ? 1 : range)
                * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    protected float pixelY(float y) {
        float bottom = getHeight() - getPaddingBottom() - labelBand();
        float max = getYMax();
        return bottom - y / (max <= 0 ? 1 : max) * (bottom - getPaddingTop());
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        // Only redraws, unlike MPAndroidChart, which also recalculates minimum, maximum and
        // offsets; here the ranges are read from the entries on every draw.
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** The pixel position of an entry's value. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        // The axis argument is ignored, since both sides share one y scale here, unlike
        // MPAndroidChart, which maps through that axis's own transformer.
        return new MPPointF(pixelX(e.getX()), pixelY(e.getY()));
    }

    public float getLowestVisibleX() {
        return getXMin();
    }

    public float getHighestVisibleX() {
        return getXMax();
    }

    public float getVisibleXRange() {
        return getXMax() - getXMin();
    }
}
