/*
 * A plain holder with public boxed fields. Any field the sender did not set stays null, and
 * comparing a null Integer with an int throws NullPointerException.
 */
package in.aldabex.servicedealer.common.models;

/**
 * The HTTP status and the body text of one request. ApiClient fills statusCode and body; the screens
 * that send their own requests keep them under the other names they use.
 */
public class ApiResponse {
    public Integer statusCode;
    public String body;
    public Integer code;
    public Integer responseCode;
    public Integer httpStatusCode;
    public String response;
    public String responseBody;
    public String responseData;
    public String message;
}
