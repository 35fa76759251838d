/* Stand-in for MPAndroidChart (not served by any registry): the members this app calls, nothing more. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter mAxisValueFormatter;
    protected boolean mDrawGridLines = true;
    protected int mLabelCount = 6;
    protected boolean mForceLabels;
    protected float mAxisMinimum;
    protected boolean mCustomAxisMin;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        mAxisValueFormatter = f;
    }

    /** The label of a value: the formatter's text, or the plain number when none is set. */
    public IAxisValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            return (value, axis) -> String.valueOf(value);
        }
        return mAxisValueFormatter;
    }

    public void setAxisMinimum(float min) {
        // The value is stored, but the y scale always starts at 0 in this stub, unlike
        // MPAndroidChart, where it sets the axis minimum.
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }
}
