/*
 * Carries the details of one repair job card (a tractor, a customer, a status code and several
 * text fields) and flattens them into an Android Parcel so they can move between components. The
 * nested TractorDetailModel and CustomerDetailModel are written and read first, followed by the
 * int and then the strings. writeToParcel and the Parcel constructor must keep this order
 * identical. Accessors read and replace fields with no validation.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Parcel;
import android.os.Parcelable;

public class RepairJobCardDetailModel implements  Parcelable {
    /**
     * Both nested objects begin as empty instances in a model built with the no-argument
     * constructor. Their getters return non-null until a setter or unparcelling replaces them.
     */
    private TractorDetailModel tractor_detail = new TractorDetailModel();
    private CustomerDetailModel customer_detail = new CustomerDetailModel();
    private int status;
    private String message;
    private String job_no;
    private String job_no_str;
    private String left_time;
    private String created_at;

    public RepairJobCardDetailModel() {
    }

    /**
     * Mirrors writeToParcel field by field: the two nested objects, then status, then five
     * strings. A new field needs its read inserted here at the same position as its write, or
     * every later value is read from the wrong slot.
     */
    protected RepairJobCardDetailModel(Parcel in) {
        tractor_detail = in.readParcelable(TractorDetailModel.class.getClassLoader());
        customer_detail = in.readParcelable(CustomerDetailModel.class.getClassLoader());
        status = in.readInt();
        message = in.readString();
        job_no = in.readString();
        job_no_str = in.readString();
        left_time = in.readString();
        created_at = in.readString();
    }

    public static final Creator<RepairJobCardDetailModel> CREATOR = new Creator<RepairJobCardDetailModel>() {
        @Override
        public RepairJobCardDetailModel createFromParcel(Parcel in) {
            return new RepairJobCardDetailModel(in);
        }

        @Override
        public RepairJobCardDetailModel[] newArray(int size) {
            return new RepairJobCardDetailModel[size];
        }
    };

    public String getCreated_at() {
        return created_at;
    }

    public CustomerDetailModel getCustomer_detail() {
        return customer_detail;
    }

    public String getJob_no() {
        return job_no;
    }

    public String getJob_no_str() {
        return job_no_str;
    }

    public String getLeft_time() {
        return left_time;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public TractorDetailModel getTractor_detail() {
        return tractor_detail;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCustomer_detail(CustomerDetailModel customer_detail) {
        this.customer_detail = customer_detail;
    }

    public void setJob_no(String job_no) {
        this.job_no = job_no;
    }

    public void setJob_no_str(String job_no_str) {
        this.job_no_str = job_no_str;
    }

    public void setLeft_time(String left_time) {
        this.left_time = left_time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTractor_detail(TractorDetailModel tractor_detail) {
        this.tractor_detail = tractor_detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each nested object's class name before its own fields, which is
        // why the reader must supply the matching class loader. A null nested object is written as
        // null and read back as null.
        dest.writeParcelable(tractor_detail, flags);
        dest.writeParcelable(customer_detail, flags);
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeString(job_no);
        dest.writeString(job_no_str);
        dest.writeString(left_time);
        dest.writeString(created_at);
    }
}
