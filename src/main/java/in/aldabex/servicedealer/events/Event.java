/*
 * Gson model for one event, mapping the JSON snake_case keys onto package-private fields that
 * EventsAdapter reads directly when binding rows.
 */
package in.aldabex.servicedealer.events;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Event implements Serializable {

    @SerializedName("end_date")
    String endDate;

    @SerializedName("short_description")
    String shortDescription;

    @SerializedName("event_id")
    String eventId;

    @SerializedName("start_date")
    String startDate;

    @SerializedName("event_name")
    String eventName;
}
