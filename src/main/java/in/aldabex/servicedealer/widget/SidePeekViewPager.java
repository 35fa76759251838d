/*
 * Shows the pages next to the current one inside the pager's padding and can dim them by how far
 * they sit from the middle. A PageTransformer set in the constructor reads fadeEnabled and
 * fadeFactor each time a page moves, so the setters take effect on the next scroll.
 * setCurrentItem(int) uses animationEnabled to choose a smooth or an instant jump.
 */
package in.aldabex.servicedealer.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager whose side pages peek in beside the current one (the padding of its layout), fading
 * with their distance from the centre, and that can turn off the animated page change.
 */
public class SidePeekViewPager extends ViewPager {
    private boolean animationEnabled = true;
    private boolean fadeEnabled;
    private float fadeFactor = 0.5f;

    public SidePeekViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, pages would be clipped to the inner area and the side pages would not show
        // in the padding.
        setClipToPadding(false);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // ViewPager measures position from the padded left edge, so the paddingLeft share
                // of the inner width is subtracted to make the centred page 0. With width 1080 and
                // 100 padding on each side, 100/880 ≈ 0.114 is removed. max(1, …) avoids dividing
                // by zero before the first measure.
                float offset = position - (float) getPaddingLeft() / Math.max(1, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
                // With factor 0.5, a page one width away gets alpha 0.5 and farther pages keep
                // that value, because the distance is capped at 1. max(0, …) keeps alpha at zero
                // or above when the factor exceeds 1.
                page.setAlpha(fadeEnabled ? Math.max(0f, 1f - fadeFactor * Math.min(1f, Math.abs(offset))) : 1f);
            }
        });
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeFactor(float factor) {
        fadeFactor = factor;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only the one-argument call follows the flag; setCurrentItem(item, smooth) is not
        // overridden and still animates as told.
        super.setCurrentItem(item, animationEnabled);
    }
}
