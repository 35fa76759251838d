/*
 * Gathers static helpers shared by every screen, all reaching Android through the application
 * context instead of taking one. Preferences live in one private file: reads default to an empty
 * string or false, writes use apply, and logout removes only the session keys. Requests are opened
 * here and read by ApiClient: a system property can redirect the URL, a bearer token and JSON
 * headers are added, and the caller owns the returned connection. A 401 reply ends in
 * handleUnauthorized, which chooses between reloading the configuration and sending the user back
 * to sign-in. The last block forwards alternative names to these helpers.
 */
package in.aldabex.servicedealer.common.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.login.RequestOtpActivity;

/**
 * The app's shared helpers: preferences, network, messages, requests, dates and images.
 */
public final class AppUtils {
    private static final String PREFERENCES = "servicedealer";
    /** The API setting: a base URL (scheme, host, port) that every request is sent to, keeping its path from /rest/ on. */
    public static final String API_SETTING = "servicedealer.api";
    private static final String[] SESSION_KEYS = {"customertoken", "firstname", "lastname", "emailid", "groupid",
            "cust_id", "profile_picture", "customer_mobile_number", "mobileNo", "is_firebase_token_updated"};

    /**
     * Private: the class holds only static members and is never instantiated.
     */
    private AppUtils() {
    }

    /** The debug log; it writes nothing. */
    public static void logDebug() {
    }

    /**
     * Helpers that take no Context use this one; they need the Application's onCreate to have run,
     * or getAppContext fails on its null instance.
     */
    private static Context context() {
        return EscortDealerApplication.getAppContext();
    }

    /**
     * Every call names the same private file, and Android hands back one cached SharedPreferences
     * object per name, so reads see earlier writes at once.
     */
    private static SharedPreferences preferences() {
        return context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline; a
        // network that is still connecting also gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static String getPreference(String key) {
        // An absent key gives an empty string, never null, so callers can concatenate the result,
        // as the certificate request does with the language.
        return preferences().getString(key, "");
    }

    /** A stored token, as the server sent it. */
    public static String getToken(String key) {
        return getPreference(key);
    }

    public static boolean getBooleanPreference(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void savePreference(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getPreference already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public static void saveIntPreference(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void saveBooleanPreference(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /** Logout: drops the signed-in dealer's values and keeps the app's configuration. */
    public static void clearSession() {
        // Only the keys in SESSION_KEYS are removed, in one batched edit; every other value, such
        // as the language preference that requests read, stays.
        SharedPreferences.Editor editor = preferences().edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * The server refused the token stored under prefKey: it is dropped and the user is told. A
     * customer token sends the user back to the sign-in; the admin token is loaded again.
     */
    public static void handleUnauthorized(View anchor, String prefKey, Context context) {
        // The rejected key is removed first, even when it is not one of SESSION_KEYS, as with
        // admin_token.
        preferences().edit().remove(prefKey).apply();
        String message = context.getString(R.string.session_expired);
        // A Snackbar needs a view to attach to; without one, for example when a screen found no
        // drawer layout, a toast carries the same message.
        if (anchor != null) {
            Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).show();
        } else {
            showMessage(context, message);
        }
        // Only the exact key "admin_token" takes the reload branch; any other key, including
        // "customertoken", is handled as a signed-in dealer's token.
        if ("admin_token".equals(prefKey)) {
            new ConfigLoadTask(context).execute();
        } else {
            clearSession();
            Intent intent = new Intent(context, RequestOtpActivity.class);
            // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK finishes the
            // existing task's activities, so Back cannot return to screens that needed the old
            // session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /** Where a request goes: the API setting, when it is set, takes the place of the host. */
    public static String apiUrl(String url) {
        // The base comes from a JVM system property, not from the preferences; with none set,
        // every URL is used as given.
        String base = System.getProperty(API_SETTING);
        // indexOf finds the first "/rest/": with base B, a URL ending in
        // "/rest/en/V1/job-card/installation/7" becomes B + "/rest/en/V1/job-card/installation/7",
        // dropping the original scheme and host. A URL without "/rest/" is never changed.
        int rest = url.indexOf("/rest/");
        if (base == null || base.isEmpty() || rest < 0) {
            return url;
        }
        return base + url.substring(rest);
    }

    /** Opens a request and sends its body; the caller reads the status and the stream. */
    public static URLConnection openConnection(String method, String url, String token, String contentType,
                                               String body) throws IOException {
        // Opening does not connect yet; the connection is made when the body is written or when
        // the caller asks for the response code.
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl(url)).openConnection();
        connection.setRequestMethod(method);
        // Ten seconds each for connecting and for waiting on data; going past either throws the
        // time-outs that ApiClient turns into status 504.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Accept", "application/json");
        // A null token sends no Authorization header; any other value is sent after "Bearer ".
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            // setDoOutput has to be set before getOutputStream is requested. The body goes out as
            // UTF-8 bytes, and the stream is closed before the connection is returned, so the
            // caller only reads.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    public static String toRequestBody(JSONObject json) {
        return json.toString();
    }

    public static String readStream(InputStream in) throws IOException {
        // A null stream, which getErrorStream gives when there is no error body, reads as an empty
        // string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Copies 4096 bytes at a time until the end of the stream, then decodes all the collected
        // bytes as UTF-8 at once, so a multi-byte character split across two reads still decodes
        // correctly.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The token of a reply that is a bare JSON string. */
    public static String parseToken(String body) {
        // Trims surrounding whitespace, then removes every double quote wherever it stands: a body
        // of "\"ab12\"\n" gives ab12.
        return body.trim().replace("\"", "");
    }

    /** A token is stored as the server sends it. */
    public static String encode(String token) {
        return token;
    }

    /** Reads an image file scaled down to about the given size. */
    public static Bitmap compressImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both halved sizes still reach the target. For a 4000x3000 file
        // with a 1000x750 target: 2000x1500 passes (2), 1000x750 passes (4), 500x375 fails, so it
        // decodes at 1/4, about 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // When the file cannot be decoded the bounds stay -1, the loop never runs, the sample
        // stays 1, and decodeFile returns null.
        return BitmapFactory.decodeFile(path, options);
    }

    /** A JPEG of the image, Base64-encoded. */
    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100; NO_WRAP leaves out line breaks, so the text fits into a JSON field as
        // one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A date written in one pattern, rewritten in another; the text as it came when it does not parse. */
    public static String formatDate(String date, String inputFormat, String outputFormat) {
        // Both patterns use English month and day names whatever the device language. parse may
        // ignore trailing characters, so "yyyy-MM-dd" also accepts text with a time after it. A
        // null date ends in the NullPointerException catch and comes back as null.
        try {
            return new SimpleDateFormat(outputFormat, Locale.ENGLISH)
                    .format(new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** The time of a "yyyy-MM-dd HH:mm:ss" date, in milliseconds. */
    public static Long getTimestamp(String date) {
        try {
            // Parsed in the device's default time zone, so the same text gives different instants
            // on devices set to different zones; text that does not match gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static String getUrlSuffix() {
        return "";
    }

    public static boolean isCameraAvailable(FragmentActivity activity) {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera, not only a back one.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isExternalStorageAvailable() {
        // Only full read-write mounting counts; storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Opens a downloaded file in the app that shows its type. */
    public static void openFile(String path) {
        File file = new File(path);
        // an address on the server (an event's attachment) goes to the viewer as it is
        Uri uri = path.startsWith("http://") || path.startsWith("https://") ? Uri.parse(path)
                : FileProvider.getUriForFile(context(), context().getPackageName() + ".fileprovider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type);
        // Read permission lets the viewer open the content URI, and NEW_TASK is needed because an
        // application context, not an Activity, starts it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(context(), context().getString(R.string.no_app_to_open));
        }
    }

    // The same behaviours under the other names that the screens call them by.

    public static void logSeparator() {
        logDebug();
    }

    public static void log() {
        logDebug();
    }

    public static void debugLog() {
        logDebug();
    }

    public static boolean isInternetAvailable() {
        return isNetworkAvailable();
    }

    public static void showToast(Context context, String message) {
        showMessage(context, message);
    }

    /**
     * These read aliases all end in getPreference, some through getToken, so each returns an empty
     * string for a missing key.
     */
    public static String getStringPreference(String key) {
        return getPreference(key);
    }

    public static String getTokenPreference(String key) {
        return getToken(key);
    }

    public static String getSecurePreference(String key) {
        return getToken(key);
    }

    public static String getSavedToken(String key) {
        return getToken(key);
    }

    public static String getStoredValue(String key) {
        return getToken(key);
    }

    public static String getSessionValue(String key) {
        return getToken(key);
    }

    public static String getSavedValue(String key) {
        return getToken(key);
    }

    public static String readPreference(String key) {
        return getToken(key);
    }

    public static void saveStringPreference(String key, String value) {
        savePreference(key, value);
    }

    /**
     * Every three-argument alias below runs the whole of handleUnauthorized: key removal, the
     * message, and either the configuration reload or the sign-in redirect.
     */
    public static void onUnauthorized(View anchor, String prefKey, Context context) {
        handleUnauthorized(anchor, prefKey, context);
    }

    public static void handleSessionExpired(View anchor, String prefKey, Context context) {
        handleUnauthorized(anchor, prefKey, context);
    }

    /**
     * Although named for clearing, this also shows the expiry message and redirects to sign-in for
     * any key other than "admin_token".
     */
    public static void clearPreference(View anchor, String prefKey, Context context) {
        handleUnauthorized(anchor, prefKey, context);
    }

    /**
     * Unlike the no-argument clearSession, this one first removes prefKey and shows the expiry
     * message, and for "admin_token" it removes no session keys at all.
     */
    public static void clearSession(View anchor, String prefKey, Context context) {
        handleUnauthorized(anchor, prefKey, context);
    }

    public static void expireToken(View anchor, String prefKey, Context context) {
        handleUnauthorized(anchor, prefKey, context);
    }

    /**
     * Both aliases return json.toString() through toRequestBody.
     */
    public static String createRequestBody(JSONObject json) {
        return toRequestBody(json);
    }

    public static String jsonToString(JSONObject json) {
        return toRequestBody(json);
    }
}
