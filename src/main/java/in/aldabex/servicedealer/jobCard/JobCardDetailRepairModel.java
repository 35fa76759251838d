/*
 * Holds the head of an open repair card as seven strings passed between screens in a Parcel: date,
 * request type, service and coupon numbers, current and last meter readings, and fuel level. Meter
 * readings stay text, so comparing the current reading with the last one needs parsing.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The head of an open repair job card (jobcard_detail). fuel_level is the index of the fuel spinner, as text.
 */
public class JobCardDetailRepairModel implements Parcelable {
    private String job_card_date, service_request_type_str, service_no, coupon_number, meter_reading, last_meter_reading, fuel_level;

    public JobCardDetailRepairModel() {
    }

    /**
     * Reads back in writeToParcel's order, job_card_date first and fuel_level seventh; both lists
     * must change together, or every later value lands in the wrong field.
     */
    protected JobCardDetailRepairModel(Parcel in) {
        job_card_date = in.readString();
        service_request_type_str = in.readString();
        service_no = in.readString();
        coupon_number = in.readString();
        meter_reading = in.readString();
        last_meter_reading = in.readString();
        fuel_level = in.readString();
    }

    /**
     * Rebuilds the model when Android unparcels it, for instance from a Bundle argument.
     */
    public static final Creator<JobCardDetailRepairModel> CREATOR = new Creator<JobCardDetailRepairModel>() {
        @Override
        public JobCardDetailRepairModel createFromParcel(Parcel in) {
            return new JobCardDetailRepairModel(in);
        }

        @Override
        public JobCardDetailRepairModel[] newArray(int size) {
            return new JobCardDetailRepairModel[size];
        }
    };

    public String getJob_card_date() {
        return job_card_date;
    }

    public String getService_request_type_str() {
        return service_request_type_str;
    }

    public String getService_no() {
        return service_no;
    }

    public String getCoupon_number() {
        return coupon_number;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public String getLast_meter_reading() {
        return last_meter_reading;
    }

    public String getFuel_level() {
        return fuel_level;
    }

    @Override
    public int describeContents() {
        // Strings only, so there are no file descriptors to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_card_date);
        dest.writeString(service_request_type_str);
        dest.writeString(service_no);
        dest.writeString(coupon_number);
        dest.writeString(meter_reading);
        dest.writeString(last_meter_reading);
        dest.writeString(fuel_level);
    }
}
