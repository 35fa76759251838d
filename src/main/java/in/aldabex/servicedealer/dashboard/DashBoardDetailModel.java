/*
 * Gson maps each JSON key onto the field named in its @SerializedName, so the fields can be
 * renamed without changing the keys. A missing key leaves a number at 0 and the list or month name
 * null, so an absent status reads as 0.
 */
package in.aldabex.servicedealer.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of etc/dashboard/inner: one row per month (or per day) of the period, with the average
 * value of that month or day.
 */
public class DashBoardDetailModel {

    @SerializedName("status")
    int status;
    @SerializedName("result")
    List<Result> result;

    public int getStatus() {
        return status;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("year")
        int year;
        @SerializedName("month_id")
        int month_id;
        /**
         * date is parsed as an int here, while DashBoardDetailListModel keeps its date as text; a
         * non-numeric value here makes Gson throw.
         */
        @SerializedName("date")
        int date;
        @SerializedName("month")
        String month;
        @SerializedName("avg")
        float avg;

        public int getYear() {
            return year;
        }

        public int getMonth_id() {
            return month_id;
        }

        public int getDate() {
            return date;
        }

        public String getMonth() {
            return month;
        }

        public float getAvg() {
            return avg;
        }
    }
}
