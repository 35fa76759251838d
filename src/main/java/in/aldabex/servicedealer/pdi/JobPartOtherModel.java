/*
 * Holds a job card's labour and miscellaneous charges, with their comments, and the total and
 * grand total the server derived, all as text. It moves between components as a Parcel: the
 * protected constructor reads the seven fields in the same order writeToParcel writes them, and
 * CREATOR exposes that constructor. PartsFragment shows total and grand_total under the parts
 * list; no arithmetic on the charges happens here.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The charges of a job card (job_parts.others) and the totals the server computes from them and
 * the parts. All values are text.
 */
public class JobPartOtherModel implements Parcelable {
    /**
     * total and grand_total come ready-made from the server; nothing in this class adds
     * labour_charge or misc_charge to them, so they can disagree with the charges only if the
     * server's figures do.
     */
    private String labour_charge, labour_charge_comment, misc_charge, misc_charge_type, misc_charge_comment, total, grand_total;

    public JobPartOtherModel() {
    }

    /**
     * Must read in the same order as writeToParcel: labour fields, then misc fields, then the two
     * totals.
     */
    protected JobPartOtherModel(Parcel in) {
        labour_charge = in.readString();
        labour_charge_comment = in.readString();
        misc_charge = in.readString();
        misc_charge_type = in.readString();
        misc_charge_comment = in.readString();
        total = in.readString();
        grand_total = in.readString();
    }

    public static final Creator<JobPartOtherModel> CREATOR = new Creator<JobPartOtherModel>() {
        @Override
        public JobPartOtherModel createFromParcel(Parcel in) {
            return new JobPartOtherModel(in);
        }

        @Override
        public JobPartOtherModel[] newArray(int size) {
            return new JobPartOtherModel[size];
        }
    };

    public String getLabour_charge() {
        return labour_charge;
    }

    public String getLabour_charge_comment() {
        return labour_charge_comment;
    }

    public String getMisc_charge() {
        return misc_charge;
    }

    public String getMisc_charge_type() {
        return misc_charge_type;
    }

    public String getMisc_charge_comment() {
        return misc_charge_comment;
    }

    public String getTotal() {
        return total;
    }

    public String getGrand_total() {
        return grand_total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field may be null; readString on the other side returns it as null rather than an
        // empty string.
        dest.writeString(labour_charge);
        dest.writeString(labour_charge_comment);
        dest.writeString(misc_charge);
        dest.writeString(misc_charge_type);
        dest.writeString(misc_charge_comment);
        dest.writeString(total);
        dest.writeString(grand_total);
    }
}
