/*
 * Posts the device id and the push token in the background, then on the main thread sets the
 * is_firebase_token_updated flag when the reply confirms it. MyFirebaseMessagingService sets that
 * flag back to false on a new token. A failed or unexpected reply leaves the flag unset.
 */
package in.aldabex.servicedealer.common.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import in.aldabex.servicedealer.common.models.ApiResponse;

/**
 * Sends the device's push token for the signed-in dealer, with the device id that the logout
 * names, and marks it as sent.
 */
public class FirebaseTokenUpdateTask extends AsyncTask<Void, Void, ApiResponse> {
    private final Context context;
    private final String firebaseToken;

    public FirebaseTokenUpdateTask(Context context, String firebaseToken) {
        this.context = context;
        this.firebaseToken = firebaseToken;
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        JSONObject body = new JSONObject();
        try {
            // ANDROID_ID identifies this device to the server alongside the token.
            body.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            body.put("token", firebaseToken);
        } catch (JSONException e) {
            AppUtils.logDebug();
        }
        // The language segment comes from the preference ConfigLoadTask saves, so that task must
        // have stored it first.
        String url = "https://www.service-app.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/etc/push-token";
        return new ApiClient(context).sendRequest(url, AppUtils.getToken("customertoken"), "POST", body);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        try {
            // String.valueOf turns a null body into the text null. That parses to JSONObject.NULL
            // rather than an array, so the check fails without an exception.
            Object json = new JSONTokener(String.valueOf(response.body)).nextValue();
            // Success needs all three: status 200, an array reply, and a status of 1 in its first
            // object. optInt gives 0 when that key is missing.
            if (response.statusCode == 200 && json instanceof JSONArray
                    && ((JSONArray) json).getJSONObject(0).optInt("status") == 1) {
                AppUtils.saveBooleanPreference("is_firebase_token_updated", true);
            }
        } catch (JSONException e) {
            AppUtils.logDebug();
        }
    }
}
