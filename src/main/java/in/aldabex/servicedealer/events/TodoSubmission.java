package in.aldabex.servicedealer.events;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class TodoSubmission {

    @SerializedName("toDoId")
    String todoId;

    @SerializedName("comment")
    String comment;

    @SerializedName("attachments")
    ArrayList<String> attachments;
}
