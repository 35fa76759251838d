/*
 * Carries one event with its status, dates, rate, attachments and to-do items, and can be passed
 * between Android components as a Parcelable. The Parcel constructor reads the values in exactly
 * the order and types that writeToParcel writes them, and CREATOR is how the platform rebuilds
 * instances from a parcel. Getters and setters expose each field unchanged.
 */
package in.aldabex.servicedealer.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The only constructor takes a Parcel and is protected, so code outside the package and subclasses
 * gets instances through CREATOR.
 */
public class Events implements Parcelable {
    private int event_status;
    private String end_date;
    private String short_description;
    private String event_id;
    private String start_date;
    private String event_name;
    private String event_rate;
    private String[] attachments;
    private ArrayList<Todo_items> todo_items;

    /**
     * Each read must match the type and position of the write in writeToParcel; swapping two reads
     * of the same type silently puts values in the wrong fields, and a type mismatch shifts every
     * read after it.
     */
    protected Events(Parcel in) {
        event_status = in.readInt();
        end_date = in.readString();
        short_description = in.readString();
        event_id = in.readString();
        // createStringArray is the counterpart of writeStringArray and returns null when a null
        // array was written, so attachments may be null after unparceling.
        attachments = in.createStringArray();
        start_date = in.readString();
        event_name = in.readString();
        event_rate = in.readString();
    }

    public int getEvent_status() {
        return event_status;
    }

    public void setEvent_status(int event_status) {
        this.event_status = event_status;
    }

    public ArrayList<Todo_items> getTodo_items() {
        return todo_items;
    }

    public void setTodo_items(ArrayList<Todo_items> todo_items) {
        this.todo_items = todo_items;
    }

    /**
     * The platform calls createFromParcel to rebuild one event and newArray to size arrays when
     * unparceling several events.
     */
    public static final Creator<Events> CREATOR = new Creator<Events>() {
        @Override
        public Events createFromParcel(Parcel in) {
            return new Events(in);
        }

        @Override
        public Events[] newArray(int size) {
            return new Events[size];
        }
    };

    public String getEnd_date() {
        return end_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public String[] getAttachments() {
        return attachments;
    }

    public String getEvent_name() {
        return event_name;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getEvent_rate() {
        return event_rate;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setAttachments(String[] attachments) {
        this.attachments = attachments;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEvent_rate(String event_rate) {
        this.event_rate = event_rate;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(event_status);
        dest.writeString(end_date);
        dest.writeString(short_description);
        dest.writeString(event_id);
        dest.writeStringArray(attachments);
        dest.writeString(start_date);
        dest.writeString(event_name);
        dest.writeString(event_rate);
    }
}
