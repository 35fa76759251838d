/*
 * A read-only holder with no setters, so its fields change only when the reply is deserialized
 * into it.
 */
package in.aldabex.servicedealer.enquiry;

import in.aldabex.servicedealer.common.models.IdValueModel;

import java.util.ArrayList;

/**
 * One page of the generated-enquiry-list reply: the enquiries, the statuses to filter by, and the
 * page count. The lists are never null.
 */
public class EnquiryListModel {
    private int status, pages, total;
    private String message;
    /**
     * Starts as an empty list, so callers get a list to iterate even when the reply leaves the key
     * out.
     */
    private ArrayList<EnquiryModel> data = new ArrayList<>();
    private ArrayList<IdValueModel> statuses = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<EnquiryModel> getData() {
        return data;
    }

    public ArrayList<IdValueModel> getStatuses() {
        return statuses;
    }
}
