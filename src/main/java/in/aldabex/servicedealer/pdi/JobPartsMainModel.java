/*
 * Groups a job card's part rows with its charges and totals and parcels them as one unit.
 * writeToParcel writes the typed list first and the charges second, and the Parcel constructor
 * reads them back in that order. PartsFragment receives this object under the "jobParts" argument
 * and draws both halves.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The parts of a job card (item) and its charges and totals (others).
 */
public class JobPartsMainModel implements Parcelable {
    /**
     * Both defaults mean an instance built with the no-argument constructor always returns a
     * non-null list and charges object.
     */
    private ArrayList<JobPartItemModel> item = new ArrayList<>();
    private JobPartOtherModel others = new JobPartOtherModel();

    public JobPartsMainModel() {
    }

    /**
     * Replaces the defaults; if null was written for either field, the matching getter returns
     * null afterwards, which is why PartsFragment checks getOthers() before reading totals.
     */
    protected JobPartsMainModel(Parcel in) {
        item = in.createTypedArrayList(JobPartItemModel.CREATOR);
        others = in.readParcelable(JobPartOtherModel.class.getClassLoader());
    }

    public static final Creator<JobPartsMainModel> CREATOR = new Creator<JobPartsMainModel>() {
        @Override
        public JobPartsMainModel createFromParcel(Parcel in) {
            return new JobPartsMainModel(in);
        }

        @Override
        public JobPartsMainModel[] newArray(int size) {
            return new JobPartsMainModel[size];
        }
    };

    public ArrayList<JobPartItemModel> getItem() {
        return item;
    }

    public JobPartOtherModel getOthers() {
        return others;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first and the charges second, matching the read order in the Parcel
        // constructor.
        dest.writeTypedList(item);
        dest.writeParcelable(others, flags);
    }
}
