package in.aldabex.servicedealer.events;

import com.google.gson.annotations.SerializedName;

public final class SubmissionDetail {
    @SerializedName("comment")
    String comment;

    @SerializedName("attachment")
    String[] attachments;
}
