package in.aldabex.servicedealer.dashboard;

import java.text.DecimalFormat;

public final class SuffixValueFormatter extends BaseValueFormatter {
    /**
     * Always one decimal place with digit grouping. 1234.56 becomes "1,234.6" before the suffix,
     * using the default locale's separators.
     */
    private final DecimalFormat format = new DecimalFormat("###,###,###,##0.0");
    private String suffix;

    /**
     * Constructor.
     *
     * @param suffix A String that will be appended to the value.
     */
    public SuffixValueFormatter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String formatValue(float value) {
        // return the suffix-appended value
        return format.format(value) + suffix;
    }
}
