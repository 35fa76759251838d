/*
 * Carries one installation job card as 42 plain strings from the certificate request screen to the
 * certificate screen inside a Bundle. The request screen builds it through JsonParser, and the
 * certificate screen reads it back only through the getters. The Parcel constructor and
 * writeToParcel form a matched pair that copies every field in one fixed order. CREATOR lets the
 * platform rebuild the object whenever the Bundle holding it is restored.
 */
package in.aldabex.servicedealer.certificateScreens;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The installation job card that the certificate screen shows: the tractor's details, the four
 * photo URLs, the 22 checks ("0"/"1"), whether the OTP is verified and whether it can still be
 * edited (editable_sd "0" locks it).
 */
public class InstallationJobCardDetailModel implements Parcelable {
    /**
     * Every field is a String, even the flags and the checks, so values keep the text form they
     * arrive in. Nothing is converted or validated here, and any field can be null when it was
     * never set.
     */
    private String id, customer_name, model, serial_number, engine_number, chassis_number;
    private String fip_no, tyre_make_n_no, alternator_make_and_no, front_l, front_r, battery_make_and_no;
    private String rear_l, rear_r, otp_verified, image_first, image_second, signed_do;
    private String rto_receipt, option_1, option_2, option_3, option_4, option_5;
    private String option_6, option_7, option_8, option_9, option_10, option_11;
    private String option_12, option_13, option_14, option_15, option_16, option_17;
    /**
     * editable_sd is the last field in both the read order and the write order; a new field has to
     * be added at the same position in both lists.
     */
    private String option_18, option_19, option_20, option_21, option_22, editable_sd;

    /**
     * Leaves every field null; there is no setter, so within this class only the Parcel
     * constructor assigns values.
     */
    public InstallationJobCardDetailModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel carries no keys, so
     * swapping two lines would quietly move, for example, the engine number into the serial
     * number.
     */
    protected InstallationJobCardDetailModel(Parcel in) {
        id = in.readString();
        customer_name = in.readString();
        model = in.readString();
        serial_number = in.readString();
        engine_number = in.readString();
        chassis_number = in.readString();
        fip_no = in.readString();
        tyre_make_n_no = in.readString();
        alternator_make_and_no = in.readString();
        front_l = in.readString();
        front_r = in.readString();
        battery_make_and_no = in.readString();
        rear_l = in.readString();
        rear_r = in.readString();
        otp_verified = in.readString();
        image_first = in.readString();
        image_second = in.readString();
        signed_do = in.readString();
        rto_receipt = in.readString();
        // option_1 through option_22 sit between rto_receipt and editable_sd; the count must match
        // on both sides, or every later read shifts by one field.
        option_1 = in.readString();
        option_2 = in.readString();
        option_3 = in.readString();
        option_4 = in.readString();
        option_5 = in.readString();
        option_6 = in.readString();
        option_7 = in.readString();
        option_8 = in.readString();
        option_9 = in.readString();
        option_10 = in.readString();
        option_11 = in.readString();
        option_12 = in.readString();
        option_13 = in.readString();
        option_14 = in.readString();
        option_15 = in.readString();
        option_16 = in.readString();
        option_17 = in.readString();
        option_18 = in.readString();
        option_19 = in.readString();
        option_20 = in.readString();
        option_21 = in.readString();
        option_22 = in.readString();
        // Null strings round-trip as null, because Parcel.writeString and readString both accept
        // and return null.
        editable_sd = in.readString();
    }

    /**
     * The platform looks up this static field by the name CREATOR when unparcelling; without it,
     * getParcelable cannot rebuild this type from a Bundle.
     */
    public static final Creator<InstallationJobCardDetailModel> CREATOR = new Creator<InstallationJobCardDetailModel>() {
        @Override
        public InstallationJobCardDetailModel createFromParcel(Parcel in) {
            return new InstallationJobCardDetailModel(in);
        }

        @Override
        public InstallationJobCardDetailModel[] newArray(int size) {
            return new InstallationJobCardDetailModel[size];
        }
    };

    /**
     * The getters return the stored text unchanged, with no parsing and no default; a caller that
     * needs a number or a boolean converts the value and handles null itself.
     */
    public String getId() {
        return id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getModel() {
        return model;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getEngine_number() {
        return engine_number;
    }

    public String getChassis_number() {
        return chassis_number;
    }

    public String getFip_no() {
        return fip_no;
    }

    public String getTyre_make_n_no() {
        return tyre_make_n_no;
    }

    public String getAlternator_make_and_no() {
        return alternator_make_and_no;
    }

    public String getFront_l() {
        return front_l;
    }

    public String getFront_r() {
        return front_r;
    }

    public String getBattery_make_and_no() {
        return battery_make_and_no;
    }

    public String getRear_l() {
        return rear_l;
    }

    public String getRear_r() {
        return rear_r;
    }

    /**
     * Returned as raw text, just like the checks; comparing against a value is left to the caller.
     */
    public String getOtp_verified() {
        return otp_verified;
    }

    public String getImage_first() {
        return image_first;
    }

    public String getImage_second() {
        return image_second;
    }

    public String getSigned_do() {
        return signed_do;
    }

    public String getRto_receipt() {
        return rto_receipt;
    }

    public String getOption_1() {
        return option_1;
    }

    public String getOption_2() {
        return option_2;
    }

    public String getOption_3() {
        return option_3;
    }

    public String getOption_4() {
        return option_4;
    }

    public String getOption_5() {
        return option_5;
    }

    public String getOption_6() {
        return option_6;
    }

    public String getOption_7() {
        return option_7;
    }

    public String getOption_8() {
        return option_8;
    }

    public String getOption_9() {
        return option_9;
    }

    public String getOption_10() {
        return option_10;
    }

    public String getOption_11() {
        return option_11;
    }

    public String getOption_12() {
        return option_12;
    }

    public String getOption_13() {
        return option_13;
    }

    public String getOption_14() {
        return option_14;
    }

    public String getOption_15() {
        return option_15;
    }

    public String getOption_16() {
        return option_16;
    }

    public String getOption_17() {
        return option_17;
    }

    public String getOption_18() {
        return option_18;
    }

    public String getOption_19() {
        return option_19;
    }

    public String getOption_20() {
        return option_20;
    }

    public String getOption_21() {
        return option_21;
    }

    public String getOption_22() {
        return option_22;
    }

    public String getEditable_sd() {
        return editable_sd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the 42 strings in the constructor's read order, id first and editable_sd last.
        dest.writeString(id);
        dest.writeString(customer_name);
        dest.writeString(model);
        dest.writeString(serial_number);
        dest.writeString(engine_number);
        dest.writeString(chassis_number);
        dest.writeString(fip_no);
        dest.writeString(tyre_make_n_no);
        dest.writeString(alternator_make_and_no);
        dest.writeString(front_l);
        dest.writeString(front_r);
        dest.writeString(battery_make_and_no);
        dest.writeString(rear_l);
        dest.writeString(rear_r);
        dest.writeString(otp_verified);
        dest.writeString(image_first);
        dest.writeString(image_second);
        dest.writeString(signed_do);
        dest.writeString(rto_receipt);
        dest.writeString(option_1);
        dest.writeString(option_2);
        dest.writeString(option_3);
        dest.writeString(option_4);
        dest.writeString(option_5);
        dest.writeString(option_6);
        dest.writeString(option_7);
        dest.writeString(option_8);
        dest.writeString(option_9);
        dest.writeString(option_10);
        dest.writeString(option_11);
        dest.writeString(option_12);
        dest.writeString(option_13);
        dest.writeString(option_14);
        dest.writeString(option_15);
        dest.writeString(option_16);
        dest.writeString(option_17);
        dest.writeString(option_18);
        dest.writeString(option_19);
        dest.writeString(option_20);
        dest.writeString(option_21);
        dest.writeString(option_22);
        dest.writeString(editable_sd);
    }
}
