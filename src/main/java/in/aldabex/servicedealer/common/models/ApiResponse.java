package in.aldabex.servicedealer.common.models;

/**
 * The HTTP status and the body text of one request.
 */
public class ApiResponse {
    public Integer statusCode;
    public String body;
}
