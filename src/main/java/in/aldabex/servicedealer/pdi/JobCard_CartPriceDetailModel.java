/*
 * Holds sub_total and total as text and parcels them as two strings, sub_total first; the
 * constructor and writeToParcel must keep that order, or the two amounts would be swapped without
 * any error.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The totals of a job card's auto cart.
 */
public class JobCard_CartPriceDetailModel implements Parcelable {
    private String sub_total, total;

    public JobCard_CartPriceDetailModel() {
    }

    protected JobCard_CartPriceDetailModel(Parcel in) {
        sub_total = in.readString();
        total = in.readString();
    }

    /**
     * JobCardCartDetailModel reads this class back with readParcelable, which finds this CREATOR
     * through the class loader it is given.
     */
    public static final Creator<JobCard_CartPriceDetailModel> CREATOR = new Creator<JobCard_CartPriceDetailModel>() {
        @Override
        public JobCard_CartPriceDetailModel createFromParcel(Parcel in) {
            return new JobCard_CartPriceDetailModel(in);
        }

        @Override
        public JobCard_CartPriceDetailModel[] newArray(int size) {
            return new JobCard_CartPriceDetailModel[size];
        }
    };

    public String getSub_total() {
        return sub_total;
    }

    public String getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sub_total);
        dest.writeString(total);
    }
}
