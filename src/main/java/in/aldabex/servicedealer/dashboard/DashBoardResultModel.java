/*
 * A read-only holder filled by Gson through @SerializedName. count and avg default to 0 when their
 * keys are missing, and avg is what the dashboard list formats for display.
 */
package in.aldabex.servicedealer.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * One summary row: the figure's key (sent as the detail's type), its title, how many records the
 * period holds and their average value.
 */
public class DashBoardResultModel {

    @SerializedName("key")
    String key;
    @SerializedName("title")
    String title;
    @SerializedName("count")
    int count;
    @SerializedName("avg")
    float avg;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public float getAvg() {
        return avg;
    }
}
