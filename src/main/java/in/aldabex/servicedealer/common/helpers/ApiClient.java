/*
 * Wraps AppUtils.openConnection so that callers always get an ApiResponse back: the real status
 * and body on a reply, or a set status and text on a failure. The context is used only for the
 * time-out text.
 */
package in.aldabex.servicedealer.common.helpers;

import android.content.Context;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.models.ApiResponse;

/**
 * Sends one JSON request and gives back its status and body; it never throws. A time-out is
 * status 504 with the time-out text, any other failure status 400 with its message.
 */
public class ApiClient {
    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public ApiResponse sendRequest(String url, String token, String method, JSONObject body) {
        ApiResponse response = new ApiResponse();
        HttpURLConnection connection = null;
        try {
            // The body is serialised only when one is given, so a GET passes null and sends no
            // body.
            connection = (HttpURLConnection) AppUtils.openConnection(method, url, token,
                    "application/json; charset=UTF-8", body == null ? null : AppUtils.toRequestBody(body));
            response.statusCode = connection.getResponseCode();
            // Only 200 counts as success; any other code reads the error stream, and a missing one
            // becomes an empty body through readStream.
            response.body = AppUtils.readStream(response.statusCode == 200
                    ? connection.getInputStream() : connection.getErrorStream());
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            response.statusCode = 504;
            response.body = context.getString(R.string.connection_timeout);
        } catch (IOException e) {
            response.statusCode = 400;
            // A null exception message becomes the text "null".
            response.body = String.valueOf(e.getMessage());
        } finally {
            // Runs on every path; connection stays null when openConnection threw before
            // returning.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
}
