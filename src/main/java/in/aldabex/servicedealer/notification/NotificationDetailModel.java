/*
 * Parcelable wrapper holding one NotificationModel under detail, plus a status and a message.
 * writeToParcel and the Parcel constructor must use the same order: detail, status, then message.
 * CREATOR rebuilds instances through that constructor.
 */
package in.aldabex.servicedealer.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationDetailModel implements Parcelable {
    /**
     * Starts as an empty record, so getDetail is non-null unless it is set to null or read back as
     * null from a parcel.
     */
    public NotificationModel detail = new NotificationModel();
    private int status;
    private String message;

    public NotificationModel getDetail() {
        return detail;
    }

    public void setDetail(NotificationModel detail) {
        this.detail = detail;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.detail, flags);
        dest.writeInt(this.status);
        dest.writeString(this.message);
    }

    public NotificationDetailModel() {
    }

    protected NotificationDetailModel(Parcel in) {
        // readParcelable uses NotificationModel's class loader to find its CREATOR. A detail
        // written as null comes back null.
        this.detail = in.readParcelable(NotificationModel.class.getClassLoader());
        this.status = in.readInt();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<NotificationDetailModel> CREATOR = new Parcelable.Creator<NotificationDetailModel>() {
        @Override
        public NotificationDetailModel createFromParcel(Parcel source) {
            return new NotificationDetailModel(source);
        }

        @Override
        public NotificationDetailModel[] newArray(int size) {
            return new NotificationDetailModel[size];
        }
    };
}
