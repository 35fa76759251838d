/*
 * Holds one enquiry's id and mobile number under the reply's own key names, and exposes only
 * getters.
 */
package in.aldabex.servicedealer.enquiry;

/**
 * One enquiry of the generated-enquiry-list reply (Gson field names are the JSON keys).
 */
public class EnquiryModel {
    private String id;
    private String mobile_number;

    public String getId() {
        return id;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
