/*
 * Adds no fields of its own; all parcelling is SparePartModel's, reached through super(in).
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;

/**
 * One item of a job card's auto cart or of its ordered items: the spare-part line of SparePartModel
 * (cart_id, image, part_number, part_name, qty, price) under the name the job-card screens use.
 */
public class JobCardCartItemModel extends SparePartModel {

    public JobCardCartItemModel() {
    }

    protected JobCardCartItemModel(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR makes unparcelled items this subclass, which the typed list in
     * JobCardCartDetailModel relies on.
     */
    public static final Creator<JobCardCartItemModel> CREATOR = new Creator<JobCardCartItemModel>() {
        @Override
        public JobCardCartItemModel createFromParcel(Parcel in) {
            return new JobCardCartItemModel(in);
        }

        @Override
        public JobCardCartItemModel[] newArray(int size) {
            return new JobCardCartItemModel[size];
        }
    };
}
