/*
 * A read-only holder with no setters; both fields stay null unless a deserializer writes them
 * directly.
 */
package in.aldabex.servicedealer.common.models;

/**
 * One id/value pair of a filter list sent by the server (event, enquiry and job card statuses).
 * Both are kept as text: a numeric id arrives as "1", the form the screens compare and send.
 */
public class IdValueModel {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
