/*
 * Gson reads the status and a list of records, each with a name, a date string and a float value.
 * The Result fields are package-private and have no getters, so DashboardDetailAdapter reads them
 * directly. A missing key leaves 0 or null.
 */
package in.aldabex.servicedealer.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of etc/dashboard/inner-column: the records behind one month or day.
 */
public class DashBoardDetailListModel {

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
        @SerializedName("name")
        String name;
        @SerializedName("date")
        String date;
        @SerializedName("value")
        float value;
    }
}
