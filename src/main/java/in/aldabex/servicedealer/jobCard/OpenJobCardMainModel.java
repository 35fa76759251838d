/*
 * Holds one job card bundle (an int status, three strings, three nested Parcelable objects and a
 * list of cart items) and lets the whole tree pass between Android components as a Parcel.
 * writeToParcel flattens the fields in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must always change together. Getters and
 * setters read and replace fields directly, with no copying or checks.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Parcel;
import android.os.Parcelable;

import in.aldabex.servicedealer.pdi.JobCardCartDetailModel;
import in.aldabex.servicedealer.pdi.JobCardCartItemModel;
import in.aldabex.servicedealer.pdi.JobPartsMainModel;

import java.util.ArrayList;

public class OpenJobCardMainModel implements Parcelable {
    private int status;
    private String message;
    private String error;
    private String otp_verified;

    /**
     * The three nested objects start as empty instances, so a model built with the no-argument
     * constructor returns non-null from their getters. After unparcelling they hold whatever was
     * written, which is null if null was written.
     */
    public JobCardDetailRepairModel jobcard_detail = new JobCardDetailRepairModel();
    public JobPartsMainModel job_parts = new JobPartsMainModel();
    public JobCardCartDetailModel cart_detail = new JobCardCartDetailModel();
    /**
     * Also starts empty. getOrdered_items hands out this same list, so changes made through it
     * show up in the model and in any later parcel.
     */
    private ArrayList<JobCardCartItemModel> ordered_items = new ArrayList<>();

    public OpenJobCardMainModel() {}

    /**
     * Reads each value in exactly the order writeToParcel writes it. A mismatch would shift every
     * later read and corrupt or crash the unparcel. Each nested type's class loader is passed so
     * that its own CREATOR can be found.
     */
    protected OpenJobCardMainModel(Parcel in) {
        status = in.readInt();
        message = in.readString();
        error = in.readString();
        otp_verified = in.readString();
        jobcard_detail = in.readParcelable(JobCardDetailRepairModel.class.getClassLoader());
        job_parts = in.readParcelable(JobPartsMainModel.class.getClassLoader());
        cart_detail = in.readParcelable(JobCardCartDetailModel.class.getClassLoader());
        // Uses the item type's CREATOR rather than a class loader because the list was written
        // with writeTypedList, which stores no class names. A list written as null comes back as
        // null here.
        ordered_items = in.createTypedArrayList(JobCardCartItemModel.CREATOR);
    }

    public static final Creator<OpenJobCardMainModel> CREATOR = new Creator<OpenJobCardMainModel>() {
        @Override
        public OpenJobCardMainModel createFromParcel(Parcel in) {
            return new OpenJobCardMainModel(in);
        }

        @Override
        public OpenJobCardMainModel[] newArray(int size) {
            return new OpenJobCardMainModel[size];
        }
    };

    public JobCardCartDetailModel getCart_detail() {
        return cart_detail;
    }

    public String getError() {
        return error;
    }

    public JobPartsMainModel getJob_parts() {
        return job_parts;
    }

    public JobCardDetailRepairModel getJobcard_detail() {
        return jobcard_detail;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<JobCardCartItemModel> getOrdered_items() {
        return ordered_items;
    }

    public String getOtp_verified() {
        return otp_verified;
    }

    public int getStatus() {
        return status;
    }

    public void setCart_detail(JobCardCartDetailModel cart_detail) {
        this.cart_detail = cart_detail;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setJob_parts(JobPartsMainModel job_parts) {
        this.job_parts = job_parts;
    }

    public void setJobcard_detail(JobCardDetailRepairModel jobcard_detail) {
        this.jobcard_detail = jobcard_detail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrdered_items(ArrayList<JobCardCartItemModel> ordered_items) {
        this.ordered_items = ordered_items;
    }

    public void setOtp_verified(String otp_verified) {
        this.otp_verified = otp_verified;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeString(error);
        dest.writeString(otp_verified);
        dest.writeParcelable(jobcard_detail, flags);
        dest.writeParcelable(job_parts, flags);
        dest.writeParcelable(cart_detail, flags);
        dest.writeTypedList(ordered_items);
    }
}
