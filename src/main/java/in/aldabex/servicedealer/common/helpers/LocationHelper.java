/*
 * Takes a position at once from the last known fix of the GPS or network provider, then registers
 * itself for further fixes. Those fixes arrive on the main thread and overwrite the stored
 * coordinates. Callers read canGetLocation and the two getters after construction.
 */
package in.aldabex.servicedealer.common.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Reads the device's position from the GPS or the network provider. canGetLocation is false when
 * neither provider is switched on; the coordinates stay 0.0 until a fix is known. Each helper
 * also asks the enabled providers for a fresh fix, so that a later helper finds one; with
 * keepUpdating it keeps listening instead of taking a single fix.
 */
public class LocationHelper implements LocationListener {
    public boolean canGetLocation;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public LocationHelper(Context context, boolean keepUpdating) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, so its last fix wins when both providers have one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager == null || !manager.isProviderEnabled(provider)) {
                continue;
            }
            // Set as soon as a provider is enabled, even if the permission is missing and no fix
            // is then read.
            canGetLocation = true;
            try {
                Location last = manager.getLastKnownLocation(provider);
                // The 0.0 pair means no fix yet, so a network last-known fix never replaces one
                // already taken from GPS.
                if (last != null && latitude == 0.0 && longitude == 0.0) {
                    onLocationChanged(last);
                }
                if (keepUpdating) {
                    // Zero time and zero distance ask for every update the provider gives. These
                    // are delivered on the main looper, so the fields change on the main thread.
                    manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                } else {
                    manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // Without the location permission no fix is read; the caller asks for it.
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called both directly for the last known fix and by the provider for new ones, so each
        // call overwrites the previous coordinates.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
