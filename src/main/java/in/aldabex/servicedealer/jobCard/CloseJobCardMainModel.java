/*
 * Carries the close reply between screens as a Parcelable. writeToParcel writes status, message
 * and details in that order, and the Parcel constructor reads them back in the same order; the two
 * must stay in step.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reply of job-card/close, and the close part of a closed card's view.
 */
public class CloseJobCardMainModel implements Parcelable {
    private int status;
    private String message;
    /**
     * Starts as an empty details object for deserialization, but a parcel that was written with
     * null details reads back as null.
     */
    private JobCardClose_DetailModel details = new JobCardClose_DetailModel();

    public CloseJobCardMainModel() {
    }

    protected CloseJobCardMainModel(Parcel in) {
        status = in.readInt();
        message = in.readString();
        // Uses the details class's own loader so that readParcelable can find its CREATOR.
        details = in.readParcelable(JobCardClose_DetailModel.class.getClassLoader());
    }

    public static final Creator<CloseJobCardMainModel> CREATOR = new Creator<CloseJobCardMainModel>() {
        @Override
        public CloseJobCardMainModel createFromParcel(Parcel in) {
            return new CloseJobCardMainModel(in);
        }

        @Override
        public CloseJobCardMainModel[] newArray(int size) {
            return new CloseJobCardMainModel[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JobCardClose_DetailModel getDetails() {
        return details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeParcelable(details, flags);
    }
}
