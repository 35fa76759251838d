/*
 * Holds one part of a job card as nine text values and carries it between Android components as a
 * Parcel. The protected Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR hands that constructor to the framework. Nothing here computes on the
 * values; readers such as PartsFragment take them through the getters and format them for display.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part on a job card, as the server lists it under job_parts.item. All values are text.
 */
public class JobPartItemModel implements Parcelable {
    /**
     * Quantities, prices and flags stay strings as received: qty, price and sub_total are only
     * printed, and in_warranty is compared with "1" and "0" by PartsFragment.
     */
    private String part_id, part_number, part_name, qty, price, sub_total, in_warranty, is_editable, part_image;

    public JobPartItemModel() {
    }

    /**
     * Parcel data has no keys, so this read order must match writeToParcel field for field;
     * swapping two reads would put, for example, the price into qty without any error.
     */
    protected JobPartItemModel(Parcel in) {
        part_id = in.readString();
        part_number = in.readString();
        part_name = in.readString();
        qty = in.readString();
        price = in.readString();
        sub_total = in.readString();
        in_warranty = in.readString();
        is_editable = in.readString();
        part_image = in.readString();
    }

    public static final Creator<JobPartItemModel> CREATOR = new Creator<JobPartItemModel>() {
        @Override
        public JobPartItemModel createFromParcel(Parcel in) {
            return new JobPartItemModel(in);
        }

        @Override
        public JobPartItemModel[] newArray(int size) {
            return new JobPartItemModel[size];
        }
    };

    public String getPart_id() {
        return part_id;
    }

    public String getPart_number() {
        return part_number;
    }

    public String getPart_name() {
        return part_name;
    }

    public String getQty() {
        return qty;
    }

    public String getPrice() {
        return price;
    }

    public String getSub_total() {
        return sub_total;
    }

    public String getIn_warranty() {
        return in_warranty;
    }

    public String getIs_editable() {
        return is_editable;
    }

    public String getPart_image() {
        return part_image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null strings and readString gives them back as null, so a
        // part the server sent without an image still has a null part_image after unparcelling.
        dest.writeString(part_id);
        dest.writeString(part_number);
        dest.writeString(part_name);
        dest.writeString(qty);
        dest.writeString(price);
        dest.writeString(sub_total);
        dest.writeString(in_warranty);
        dest.writeString(is_editable);
        dest.writeString(part_image);
    }
}
