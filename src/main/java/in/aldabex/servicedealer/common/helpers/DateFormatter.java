/*
 * Wraps DateUtils.formatDateTime so a screen gets a date with its year, the time and a shortened
 * month name, ordered and localized as the device's settings say.
 */
package in.aldabex.servicedealer.common.helpers;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Shows a moment in the device's own date and time style.
 */
public class DateFormatter {

    /** Returns null for a null timestamp, which the callers then leave unshown. */
    public static String formatDate(Context context, Long timestamp) {
        // The boxed Long lets callers pass a missing time; a present value is milliseconds since
        // the epoch.
        if (timestamp == null) {
            return null;
        }
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
