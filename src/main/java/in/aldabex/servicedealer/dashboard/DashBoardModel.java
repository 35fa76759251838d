/*
 * The top-level reply read by Gson: the status and the list of summary rows. An absent result key
 * leaves the list null rather than empty.
 */
package in.aldabex.servicedealer.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of etc/dashboard/main: one summary row per figure over the period asked.
 */
public class DashBoardModel {

    @SerializedName("status")
    int status;
    @SerializedName("result")
    List<DashBoardResultModel> result;

    public int getStatus() {
        return status;
    }

    public List<DashBoardResultModel> getResult() {
        return result;
    }
}
