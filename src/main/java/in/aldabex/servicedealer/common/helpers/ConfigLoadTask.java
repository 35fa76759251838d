/*
 * Fetches the configuration with one GET and copies four of its fields into the app's preferences.
 * The request runs off the main thread and nothing is returned: the stored preferences are the
 * whole result, and a failed or unexpected reply leaves the earlier values in place.
 */
package in.aldabex.servicedealer.common.helpers;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import in.aldabex.servicedealer.common.models.ApiResponse;

/**
 * Loads the app's configuration before the first request: the admin token that the sign-in
 * requests carry, the language of every URL, and the dealer country's id and dialling code. It
 * works in doInBackground, so that a task started after it finds the values stored.
 */
public class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public ConfigLoadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // No token and no body are sent; the request goes out without a signed-in user.
        ApiResponse response = new ApiClient(context)
                .sendRequest("https://www.dealerapp.example/rest/V1/etc-config", null, "GET", null);
        try {
            // nextValue gives a JSONArray, a JSONObject or a plain value, so the instanceof check
            // below tells the expected array apart from anything else, such as an error object.
            Object json = new JSONTokener(response.body).nextValue();
            if (response.statusCode == 200 && json instanceof JSONArray) {
                // Only the first element is read. An empty array makes getJSONObject throw, and
                // the catch below then leaves the stored values as they were.
                JSONObject config = ((JSONArray) json).getJSONObject(0);
                AppUtils.savePreference("admin_token", config.optString("admin_token"));
                // optString returns an empty string for a missing key, except here: a missing
                // language falls back to en, so URLs built from it still have a language segment.
                AppUtils.savePreference("prefer_language", config.optString("prefer_language", "en"));
                AppUtils.savePreference("address_country_id", config.optString("address_country_id"));
                AppUtils.savePreference("country_isd_code", config.optString("country_isd_code"));
            }
        } catch (JSONException e) {
            AppUtils.logDebug();
        }
        return null;
    }
}
