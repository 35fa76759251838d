/* Stand-in for MPAndroidChart (not served by any registry): the members this app calls, nothing more. */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected Typeface mTypeface;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        // Drawing ignores it: disabled x labels still show, unlike MPAndroidChart.
        mEnabled = enabled;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
