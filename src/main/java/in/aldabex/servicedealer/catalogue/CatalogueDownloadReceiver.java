/*
 * Shares one receiver reference through a static field, which stays null until some code assigns
 * it.
 */
package in.aldabex.servicedealer.catalogue;

import android.content.BroadcastReceiver;

/**
 * Holds the catalogue's download receiver, which the home screen unregisters on exit.
 */
public final class CatalogueDownloadReceiver {
    public static BroadcastReceiver receiver;
}
