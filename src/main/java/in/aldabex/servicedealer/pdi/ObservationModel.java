/*
 * Holds one saved PDI observation as a numeric id plus the observed text and the action text. It
 * is parcelled field by field, with the Parcel constructor reading in the same order writeToParcel
 * writes: int id, then observe, then action. Getters are the only access.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved PDI observation: what was seen and the action taken. Posted back under the same keys.
 */
public class ObservationModel implements Parcelable {
    /**
     * An int, so an observation that never received an id reads as 0.
     */
    private int id;
    private String observe;
    private String action;

    public ObservationModel() {
    }

    /**
     * Order must stay id, observe, action to match writeToParcel; the int is read with readInt,
     * not as text.
     */
    protected ObservationModel(Parcel in) {
        id = in.readInt();
        observe = in.readString();
        action = in.readString();
    }

    public static final Creator<ObservationModel> CREATOR = new Creator<ObservationModel>() {
        @Override
        public ObservationModel createFromParcel(Parcel in) {
            return new ObservationModel(in);
        }

        @Override
        public ObservationModel[] newArray(int size) {
            return new ObservationModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getObserve() {
        return observe;
    }

    public String getAction() {
        return action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(observe);
        dest.writeString(action);
    }
}
