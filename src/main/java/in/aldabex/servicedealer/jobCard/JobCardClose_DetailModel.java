/*
 * Carries a job card's bill (parts total, labour and misc charges, grand total), its remarks,
 * follow-up jobs, bill and warranty-claim numbers and its closing state as eleven strings that
 * travel through a Parcel. Amounts stay as the text received, so any sum or comparison needs
 * parsing first.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The bill and closing state of a job card. status is "0" open, "1" closed, "2" cancelled;
 * job_closure_time is "yyyy-MM-dd HH:mm:ss".
 */
public class JobCardClose_DetailModel implements Parcelable {
    private String total, labour_charge, misc_charge, grand_total, status, customer_remark, etc_remark, next_jobs, workshop_bill_no, warranty_claim_no, job_closure_time;

    public JobCardClose_DetailModel() {
    }

    /**
     * Read order must mirror writeToParcel field for field, total first and job_closure_time
     * eleventh; a Parcel stores no names, so a one-field shift would hand labour_charge's value to
     * total.
     */
    protected JobCardClose_DetailModel(Parcel in) {
        total = in.readString();
        labour_charge = in.readString();
        misc_charge = in.readString();
        grand_total = in.readString();
        status = in.readString();
        customer_remark = in.readString();
        etc_remark = in.readString();
        next_jobs = in.readString();
        workshop_bill_no = in.readString();
        warranty_claim_no = in.readString();
        job_closure_time = in.readString();
    }

    /**
     * Android rebuilds the model from a Parcel or Bundle through this; it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<JobCardClose_DetailModel> CREATOR = new Creator<JobCardClose_DetailModel>() {
        @Override
        public JobCardClose_DetailModel createFromParcel(Parcel in) {
            return new JobCardClose_DetailModel(in);
        }

        @Override
        public JobCardClose_DetailModel[] newArray(int size) {
            return new JobCardClose_DetailModel[size];
        }
    };

    public String getTotal() {
        return total;
    }

    public String getLabour_charge() {
        return labour_charge;
    }

    public String getMisc_charge() {
        return misc_charge;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public String getStatus() {
        return status;
    }

    public String getCustomer_remark() {
        return customer_remark;
    }

    public String getEtc_remark() {
        return etc_remark;
    }

    public String getNext_jobs() {
        return next_jobs;
    }

    public String getWorkshop_bill_no() {
        return workshop_bill_no;
    }

    public String getWarranty_claim_no() {
        return warranty_claim_no;
    }

    public String getJob_closure_time() {
        return job_closure_time;
    }

    @Override
    public int describeContents() {
        // No file descriptors among the fields, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(total);
        dest.writeString(labour_charge);
        dest.writeString(misc_charge);
        dest.writeString(grand_total);
        dest.writeString(status);
        dest.writeString(customer_remark);
        dest.writeString(etc_remark);
        dest.writeString(next_jobs);
        dest.writeString(workshop_bill_no);
        dest.writeString(warranty_claim_no);
        dest.writeString(job_closure_time);
    }
}
