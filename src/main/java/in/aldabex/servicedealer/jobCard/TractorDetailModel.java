/*
 * Stores seven text fields describing one tractor and moves them through an Android Parcel, so the
 * record can travel inside RepairJobCardDetailModel. Every field is a String, written and read in
 * the same fixed sequence, from registration_no to installation_date. Dates are kept as plain
 * strings with no parsing. The class is package-private, so only code in this package can create
 * or read it directly.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Parcel;
import android.os.Parcelable;

class TractorDetailModel implements Parcelable {
    /**
     * All seven fields start null in a model built with the no-argument constructor and stay null
     * until set or read from a Parcel. writeString and readString carry null through unchanged.
     */
    private String registration_no, serial_number, engine_number, warranty_upto, model, delivery_date, installation_date;

    public TractorDetailModel() {
    }

    /**
     * Reads the strings by position, so this sequence must match writeToParcel line for line.
     * Swapping two writes, such as serial_number and engine_number, would silently swap their
     * values, because both are strings and no error is raised.
     */
    protected TractorDetailModel(Parcel in) {
        registration_no = in.readString();
        serial_number = in.readString();
        engine_number = in.readString();
        warranty_upto = in.readString();
        model = in.readString();
        delivery_date = in.readString();
        installation_date = in.readString();
    }

    public static final Creator<TractorDetailModel> CREATOR = new Creator<TractorDetailModel>() {
        @Override
        public TractorDetailModel createFromParcel(Parcel in) {
            return new TractorDetailModel(in);
        }

        @Override
        public TractorDetailModel[] newArray(int size) {
            return new TractorDetailModel[size];
        }
    };

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getEngine_number() {
        return engine_number;
    }

    public String getInstallation_date() {
        return installation_date;
    }

    public String getModel() {
        return model;
    }

    public String getRegistration_no() {
        return registration_no;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getWarranty_upto() {
        return warranty_upto;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public void setEngine_number(String engine_number) {
        this.engine_number = engine_number;
    }

    public void setInstallation_date(String installation_date) {
        this.installation_date = installation_date;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRegistration_no(String registration_no) {
        this.registration_no = registration_no;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public void setWarranty_upto(String warranty_upto) {
        this.warranty_upto = warranty_upto;
    }

    /**
     * Returns zero because only strings are written and no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(registration_no);
        dest.writeString(serial_number);
        dest.writeString(engine_number);
        dest.writeString(warranty_upto);
        dest.writeString(model);
        dest.writeString(delivery_date);
        dest.writeString(installation_date);
    }
}
