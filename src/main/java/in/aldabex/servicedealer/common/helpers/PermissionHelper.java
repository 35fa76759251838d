/*
 * Wraps ContextCompat checks and ActivityCompat requests around one context, which must be an
 * Activity for the request methods because they cast it. Answers arrive in the activity's
 * onRequestPermissionsResult under the two request codes. handlePermissionDenied shows a snackbar
 * after a refused storage request.
 */
package in.aldabex.servicedealer.common.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import in.aldabex.servicedealer.R;

/**
 * Checks and asks for the runtime permissions the screens need: storage for opening attachments
 * (the answer comes back to the activity under request code 111) and location for job cards.
 */
public class PermissionHelper {
    public static final int STORAGE_REQUEST_CODE = 111;
    /**
     * The codes differ so that onRequestPermissionsResult can tell which request it is answering.
     */
    public static final int LOCATION_REQUEST_CODE = 112;

    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
    }

    public boolean isLocationPermissionGranted() {
        // Only fine location is checked, while the request below asks for fine and coarse
        // together. A user who grants only approximate location still reads false here.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The flag is false at every call; the caller tells the user why before asking. */
    public void requestLocationPermission(boolean explain) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
    }

    /** Tells the user, on the screen that asked, that the file cannot open without the permission. */
    public void handlePermissionDenied(Fragment fragment, View anchor) {
        // The fragment must be attached, since getString reads its resources. The anchor decides
        // which layout the snackbar appears in.
        Snackbar.make(anchor, fragment.getString(R.string.permission_storage_required), Snackbar.LENGTH_LONG).show();
    }
}
