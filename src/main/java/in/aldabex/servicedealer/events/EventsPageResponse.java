/*
 * Gson model for one page of events: status and message, total and pages counts, the events on
 * this page, and event statuses as id and value pairs.
 */
package in.aldabex.servicedealer.events;

import com.google.gson.annotations.SerializedName;

import in.aldabex.servicedealer.common.models.IdValueModel;

import java.io.Serializable;
import java.util.ArrayList;

public class EventsPageResponse implements Serializable {

    @SerializedName("status")
    int status;
    @SerializedName("message")
    String message;
    @SerializedName("total")
    int total;
    @SerializedName("pages")
    int pages;
    @SerializedName("events")
    ArrayList<Event> events;
    @SerializedName("event_status")
    ArrayList<IdValueModel> eventStatuses;

}
