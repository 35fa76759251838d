/*
 * Carries the cart as a Parcelable: the id as a string, the items as a typed list and the totals
 * as a nested Parcelable, read back in that same order.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The auto cart of a job card: its id, its items and their totals.
 */
public class JobCardCartDetailModel implements Parcelable {
    private String cart_id;
    private ArrayList<JobCardCartItemModel> cart_items = new ArrayList<>();
    private JobCard_CartPriceDetailModel price_detail = new JobCard_CartPriceDetailModel();

    public JobCardCartDetailModel() {
    }

    protected JobCardCartDetailModel(Parcel in) {
        cart_id = in.readString();
        // createTypedArrayList pairs with writeTypedList and uses JobCardCartItemModel.CREATOR, so
        // every item comes back as a JobCardCartItemModel.
        cart_items = in.createTypedArrayList(JobCardCartItemModel.CREATOR);
        // The class loader lets Parcel find JobCard_CartPriceDetailModel from the class name that
        // writeParcelable stores ahead of its fields.
        price_detail = in.readParcelable(JobCard_CartPriceDetailModel.class.getClassLoader());
    }

    public static final Creator<JobCardCartDetailModel> CREATOR = new Creator<JobCardCartDetailModel>() {
        @Override
        public JobCardCartDetailModel createFromParcel(Parcel in) {
            return new JobCardCartDetailModel(in);
        }

        @Override
        public JobCardCartDetailModel[] newArray(int size) {
            return new JobCardCartDetailModel[size];
        }
    };

    public String getCart_id() {
        return cart_id;
    }

    public ArrayList<JobCardCartItemModel> getCart_items() {
        return cart_items;
    }

    public JobCard_CartPriceDetailModel getPrice_detail() {
        return price_detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cart_id);
        // The order cart_id, items, price_detail must match the Parcel constructor, or the reads
        // fall out of step.
        dest.writeTypedList(cart_items);
        dest.writeParcelable(price_detail, flags);
    }
}
