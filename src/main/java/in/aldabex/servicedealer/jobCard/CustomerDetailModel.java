/*
 * Carries a customer's twelve text fields between screens as a Parcelable, so the customer can be
 * put in a Bundle and rebuilt on the other side. The Parcel constructor and writeToParcel form one
 * pair: values are written and read back by position only, with no names, so each field must sit
 * at the same slot in both.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The customer of a job card, as the server sends it under customer_detail. All values are text.
 */
public class CustomerDetailModel implements Parcelable {
    /**
     * There are only getters, so after construction or unparcelling a value never changes; a field
     * the sender left unset stays null and comes back as null through writeString and readString.
     */
    private String mobile_number, customer_name, father_name, alternative_mobile, dob, email_id, state, district, tehsil, village, address, post_code;

    /**
     * Without a Parcel, all twelve fields start null.
     */
    public CustomerDetailModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, mobile_number first and post_code twelfth;
     * adding a field to one list but not the other shifts every later value, so the value written
     * as district would be read into state.
     */
    protected CustomerDetailModel(Parcel in) {
        mobile_number = in.readString();
        customer_name = in.readString();
        father_name = in.readString();
        alternative_mobile = in.readString();
        dob = in.readString();
        email_id = in.readString();
        state = in.readString();
        district = in.readString();
        tehsil = in.readString();
        village = in.readString();
        address = in.readString();
        post_code = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, including inside a Bundle; the
     * Parcelable contract requires the name CREATOR.
     */
    public static final Creator<CustomerDetailModel> CREATOR = new Creator<CustomerDetailModel>() {
        @Override
        public CustomerDetailModel createFromParcel(Parcel in) {
            return new CustomerDetailModel(in);
        }

        @Override
        public CustomerDetailModel[] newArray(int size) {
            return new CustomerDetailModel[size];
        }
    };

    public String getMobile_number() {
        return mobile_number;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getAlternative_mobile() {
        return alternative_mobile;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail_id() {
        return email_id;
    }

    public String getState() {
        return state;
    }

    public String getDistrict() {
        return district;
    }

    public String getTehsil() {
        return tehsil;
    }

    public String getVillage() {
        return village;
    }

    public String getAddress() {
        return address;
    }

    public String getPost_code() {
        return post_code;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields are strings only, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile_number);
        dest.writeString(customer_name);
        dest.writeString(father_name);
        dest.writeString(alternative_mobile);
        dest.writeString(dob);
        dest.writeString(email_id);
        dest.writeString(state);
        dest.writeString(district);
        dest.writeString(tehsil);
        dest.writeString(village);
        dest.writeString(address);
        dest.writeString(post_code);
    }
}
