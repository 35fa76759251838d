/*
 * Holds one to-do entry of an event: its id, name, required and attachment values held as ints,
 * submission status, selected attachments and submission details, and can be passed between
 * Android components as a Parcelable. The Parcel constructor reads its values in the same order
 * and types that writeToParcel writes them, and CREATOR rebuilds instances. Getters and setters
 * pass values through unchanged.
 */
package in.aldabex.servicedealer.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Todo_items implements Parcelable {
    private int todo_item_id;
    private String todo_name;
    private ArrayList<String> attachmentSelected;
    private int todo_required;
    private int todo_attachment;
    private int submission_status;
    private ArrayList<SubmissionDetail> submission_detail;

    /**
     * The order here is list, name, submission status, item id, attachment, required; it must
     * match writeToParcel line for line, since four ints in a row would otherwise swap values with
     * no error.
     */
    protected Todo_items(Parcel in) {
        // createStringArrayList is the counterpart of writeStringList and returns null when a null
        // list was written.
        attachmentSelected = in.createStringArrayList();
        todo_name = in.readString();
        submission_status = in.readInt();
        todo_item_id = in.readInt();
        todo_attachment = in.readInt();
        todo_required = in.readInt();
    }

    public ArrayList<String> getAttachmentSelected() {
        return attachmentSelected;
    }

    public void setAttachmentSelected(ArrayList<String> attachmentSelected) {
        this.attachmentSelected = attachmentSelected;
    }

    public ArrayList<SubmissionDetail> getSubmission_detail() {
        return submission_detail;
    }

    public void setSubmission_detail(ArrayList<SubmissionDetail> submission_detail) {
        this.submission_detail = submission_detail;
    }

    /**
     * The platform calls createFromParcel for each entry and newArray when it needs an array of
     * entries.
     */
    public static final Creator<Todo_items> CREATOR = new Creator<Todo_items>() {
        @Override
        public Todo_items createFromParcel(Parcel in) {
            return new Todo_items(in);
        }

        @Override
        public Todo_items[] newArray(int size) {
            return new Todo_items[size];
        }
    };

    public String getTodo_name() {
        return todo_name;
    }

    public void setTodo_name(String todo_name) {
        this.todo_name = todo_name;
    }

    public int getTodo_item_id() {
        return todo_item_id;
    }

    public void setTodo_item_id(int todo_item_id) {
        this.todo_item_id = todo_item_id;
    }

    public int getTodo_required() {
        return todo_required;
    }

    public void setTodo_required(int todo_required) {
        this.todo_required = todo_required;
    }

    public int getTodo_attachment() {
        return todo_attachment;
    }

    public void setTodo_attachment(int todo_attachment) {
        this.todo_attachment = todo_attachment;
    }

    public int getSubmission_status() {
        return submission_status;
    }

    public void setSubmission_status(int submission_status) {
        this.submission_status = submission_status;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(attachmentSelected);
        dest.writeString(todo_name);
        dest.writeInt(submission_status);
        dest.writeInt(todo_item_id);
        dest.writeInt(todo_attachment);
        dest.writeInt(todo_required);
    }
}
