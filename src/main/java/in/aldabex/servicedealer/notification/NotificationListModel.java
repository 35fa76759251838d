/*
 * Parcelable wrapper for one page of notification records, plus status, message, page count and
 * total. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * rebuilds instances through that constructor.
 */
package in.aldabex.servicedealer.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NotificationListModel implements Parcelable {
    private int status, pages, total;
    private String message;
    /**
     * Starts empty rather than null, so a freshly built model can be iterated at once.
     */
    private ArrayList<NotificationModel> list = new ArrayList<>();

    public ArrayList<NotificationModel> getList() {
        return list;
    }

    public void setList(ArrayList<NotificationModel> list) {
        this.list = list;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is list, status, message, pages, total; the constructor below reads in exactly
        // this sequence, so changing one means changing the other.
        dest.writeTypedList(this.list);
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeInt(this.pages);
        dest.writeInt(this.total);
    }

    public NotificationListModel() {
    }

    protected NotificationListModel(Parcel in) {
        // Each element is rebuilt with NotificationModel.CREATOR. A list written as null comes
        // back as null here, not as an empty list.
        this.list = in.createTypedArrayList(NotificationModel.CREATOR);
        this.status = in.readInt();
        this.message = in.readString();
        this.pages = in.readInt();
        this.total = in.readInt();
    }

    public static final Parcelable.Creator<NotificationListModel> CREATOR = new Parcelable.Creator<NotificationListModel>() {
        @Override
        public NotificationListModel createFromParcel(Parcel source) {
            return new NotificationListModel(source);
        }

        @Override
        public NotificationListModel[] newArray(int size) {
            return new NotificationListModel[size];
        }
    };
}
