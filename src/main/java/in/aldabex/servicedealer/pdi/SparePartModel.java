/*
 * Holds one spare-part cart line as six strings and carries it between components as a Parcelable.
 * CREATOR rebuilds single instances through the Parcel constructor and makes typed arrays for the
 * framework.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;
import android.os.Parcelable;

public class SparePartModel implements Parcelable {

    private String cart_id;
    private String image;
    private String part_number;
    private String part_name;
    /**
     * Quantity and price are stored as strings and never parsed here.
     */
    private String qty;
    private String price;

    public SparePartModel() {}

    public SparePartModel(String cart_id, String image, String part_number, String part_name, String qty, String price) {
        this.cart_id = cart_id;
        this.image = image;
        this.part_number = part_number;
        this.part_name = part_name;
        this.qty = qty;
        this.price = price;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both places together.
     */
    protected SparePartModel(Parcel in) {
        cart_id = in.readString();
        image = in.readString();
        part_number = in.readString();
        part_name = in.readString();
        qty = in.readString();
        price = in.readString();
    }

    public static final Creator<SparePartModel> CREATOR = new Creator<SparePartModel>() {
        @Override
        public SparePartModel createFromParcel(Parcel in) {
            return new SparePartModel(in);
        }

        @Override
        public SparePartModel[] newArray(int size) {
            return new SparePartModel[size];
        }
    };

    public String getcart_id() {
        return cart_id;
    }

    public void setcart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public String getimage() {
        return image;
    }

    public void setimage(String image) {
        this.image = image;
    }

    public String getpart_number() {
        return part_number;
    }

    public void setpart_number(String part_number) {
        this.part_number = part_number;
    }

    public String getpart_name() {
        return part_name;
    }

    public void setpart_name(String part_name) {
        this.part_name = part_name;
    }

    public String getqty() {
        return qty;
    }

    public void setqty(String qty) {
        this.qty = qty;
    }

    public String getprice() {
        return price;
    }

    public void setprice(String price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The flags argument is not used; each field is written as a plain string, and null values are
     * allowed.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cart_id);
        parcel.writeString(image);
        parcel.writeString(part_number);
        parcel.writeString(part_name);
        parcel.writeString(qty);
        parcel.writeString(price);
    }
}
