package in.aldabex.servicedealer.dashboard;

/**
 * Both deprecated interface methods route to formatValue, so subclasses override only that. The
 * default gives 2.0 as "2.0".
 */
public abstract class BaseValueFormatter implements com.github.mikephil.charting.d.c_2, com.github.mikephil.charting.d.d_2 {
    @Override
    @Deprecated
    public final String a(float value) {
        return formatValue(value);
    }

    @Override
    @Deprecated
    public final String a_(float value) {
        return formatValue(value);
    }

    public String formatValue(float value) {
        return String.valueOf(value);
    }
}
