/*
 * One notification record holding id, title, body, creation time and read flag, all as strings,
 * plus a nested data object with a type and a type id. Both classes implement Parcelable, so
 * records can be written to a Parcel and rebuilt through their CREATOR fields. In each class,
 * writeToParcel and the protected Parcel constructor share one field order, and that order is what
 * makes the round trip work.
 */
package in.aldabex.servicedealer.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationModel implements Parcelable {

    /**
     * Nested payload holding two strings; it is written and read in the order type, then type_id.
     */
    public static class NotificationDataModel implements Parcelable {
        private String type, type_id;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.type_id);
        }

        public NotificationDataModel() {
        }

        protected NotificationDataModel(Parcel in) {
            this.type = in.readString();
            this.type_id = in.readString();
        }

        public static final Parcelable.Creator<NotificationDataModel> CREATOR = new Parcelable.Creator<NotificationDataModel>() {
            @Override
            public NotificationDataModel createFromParcel(Parcel source) {
                return new NotificationDataModel(source);
            }

            @Override
            public NotificationDataModel[] newArray(int size) {
                return new NotificationDataModel[size];
            }
        };
    }

    /**
     * Starts as an empty nested object, so getData is non-null until it is set or read as null.
     */
    private NotificationDataModel data = new NotificationDataModel();
    /**
     * Kept exactly as received. The adapter treats is_read "1" as read and any other value as
     * unread, and created_at is converted to a timestamp only at display time.
     */
    private String id, title, body, created_at, is_read;


    public NotificationDataModel getData() {
        return data;
    }

    public void setData(NotificationDataModel data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is data, id, title, body, created_at, is_read, and the Parcel constructor
        // reads in this same sequence; adding a field means adding it at the same point in both.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.created_at);
        dest.writeString(this.is_read);
    }

    public NotificationModel() {
    }

    protected NotificationModel(Parcel in) {
        // The nested object is found through NotificationDataModel's class loader and CREATOR. If
        // it was written as null, data becomes null.
        this.data = in.readParcelable(NotificationDataModel.class.getClassLoader());
        this.id = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.created_at = in.readString();
        this.is_read = in.readString();
    }

    public static final Parcelable.Creator<NotificationModel> CREATOR = new Parcelable.Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel source) {
            return new NotificationModel(source);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
}
