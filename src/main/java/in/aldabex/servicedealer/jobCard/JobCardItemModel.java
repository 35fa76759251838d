/*
 * Holds one job card as the list shows it, each value a string, with type and status both as a raw
 * code and as display text in the _str fields. JobCardAdapter shows the display forms and
 * created_at. There are no setters, and any field left unset reads as null.
 */
package in.aldabex.servicedealer.jobCard;

/**
 * One row of the job-card list. job_status is "0" open, "1" done, anything else cancelled;
 * service_request_type is "1" PDI, "2" installation, "3" repair, "4" service.
 */
public class JobCardItemModel {
    private String sr_id, job_no_str, customer_name, service_request_type, service_request_type_str, job_status,
            job_status_str, created_at, scheduled_for;

    public String getSr_id() {
        return sr_id;
    }

    public String getJob_no_str() {
        return job_no_str;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getService_request_type() {
        return service_request_type;
    }

    public String getService_request_type_str() {
        return service_request_type_str;
    }

    public String getJob_status() {
        return job_status;
    }

    public String getJob_status_str() {
        return job_status_str;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getScheduled_for() {
        return scheduled_for;
    }
}
