/*
 * Turns a chart x value, read as a day count where days 1 to 31 are January 2016, into an axis
 * label. When more than 180 x units are visible the label is "Mon YYYY", otherwise an ordinal day
 * plus month such as "31st Jan". Month lengths follow daysInMonth, and the year comes from
 * yearForDay.
 */
package in.aldabex.servicedealer.dashboard;

public final class MonthAxisFormatter extends BaseValueFormatter {
    private final com.github.mikephil.charting.charts.BarLineChartBase<?> chart;
    private final String[] months = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    public MonthAxisFormatter(com.github.mikephil.charting.charts.BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    /**
     * Days up to 366 are 2016 (a leap year). Each later year's last day adds that year's length,
     * 337 days plus its February, so 731 is the last day of 2017 and 1828 the first of 2021.
     */
    private static int yearForDay(int day) {
        int year = 2016; // 2016 is leap year
        for (int lastDay = 366; day > lastDay; lastDay += 337 + daysInMonth(1, year)) year++;
        return year;
    }

    /**
     * month is zero-based, so 1 is February and 3, 5, 8 and 10 are the 30-day months.
     */
    private static int daysInMonth(int month, int year) {
        if (month == 1) {
            boolean leap = year < 1582
                    ? (year > 0 ? year : year + 1) % 4 == 0
                    : (year > 1582 && (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)));
            return leap ? 29 : 28;
        }
        if (month == 3 || month == 5 || month == 8 || month == 10) return 30;
        return 31;
    }

    // Day of the month for a day index, given the number of whole months since January 2016
    private static int dayOfMonth(int day, int monthsSince2016) {
        int elapsedDays = 0;

        for (int m = 0; m < monthsSince2016; m++) {
            elapsedDays += daysInMonth(m % 12, yearForDay(elapsedDays));
        }

        return day - elapsedDays;
    }

 @Override
    public String formatValue(float value) {
        int day = (int) value;
        int month = -1;
        int year = yearForDay(day);

        // Adds whole month lengths until the total reaches day, so month ends on the month holding
        // day. For day 31, one pass gives January with total 31 and stops. For day 32 a second
        // pass gives February.
        for (int i = 0; i < day; ) {
            if (++month >= 12) month = 0;
            i += daysInMonth(month, yearForDay(i));
        }

        month = Math.max(month, 0);
        String monthText = months[month % months.length];
        String yearText = String.valueOf(year);

    if (chart.getVisibleXRange() > 30 * 6) {
        return monthText + " " + yearText;
    } else {
        // For day 32: month 1 and year 2016 give one elapsed month of 31 days, so the day of month
        // is 1 and the label is "1st Feb".
        int dayOfMonth = dayOfMonth(day, month + (year - 2016) * 12);
        String append;

        // Only 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd", so 11, 12 and 13 get "th".
        switch (dayOfMonth) {
            case 1:
            case 21:
            case 31:
                append = "st";
                break;
            case 2:
            case 22:
                append = "nd";
                break;
            case 3:
            case 23:
                append = "rd";
                break;
            default:
                append = "th";
                break;
        }

        // Day 0 runs no loop passes and gives day of month 0, so it gets an empty label.
        if (dayOfMonth == 0) {
            return "";
        } else {
            return dayOfMonth + append + " " + monthText;
        }
    }
}
}
