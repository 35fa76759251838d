/*
 * Gson model holding a status, a message and an array of Events.
 */
package in.aldabex.servicedealer.events;

import com.google.gson.annotations.SerializedName;

public class EventsResponse {
    @SerializedName("status")
    int status;
    @SerializedName("message")
    String message;
    @SerializedName("events")
    Events[] events;
}
