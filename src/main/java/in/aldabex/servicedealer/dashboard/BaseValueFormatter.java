/*
 * Routes both of the chart library's formatter callbacks, axis labels and data-point labels, into
 * one overridable formatValue, so a subclass writes a single method for both.
 */
package in.aldabex.servicedealer.dashboard;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BaseValueFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter, com.github.mikephil.charting.formatter.IValueFormatter {
    /**
     * Both entry points are final and drop the axis, entry and viewport arguments, so a subclass's
     * label depends only on the float value.
     */
    @Override
    @Deprecated
    public final String getFormattedValue(float value, AxisBase axis) {
        return formatValue(value);
    }

    @Override
    @Deprecated
    public final String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return formatValue(value);
    }

    public String formatValue(float value) {
        return String.valueOf(value);
    }
}
