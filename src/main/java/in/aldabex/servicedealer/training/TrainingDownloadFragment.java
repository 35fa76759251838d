/*
 * Exposes a static receiver that other screens can read and unregister; the class itself registers
 * nothing and builds no view.
 */
package in.aldabex.servicedealer.training;

import android.content.BroadcastReceiver;
import android.support.v4.app.Fragment;

/**
 * The training download screen, to which the home screen forwards permission results and whose
 * download receiver it unregisters on exit.
 */
public class TrainingDownloadFragment extends Fragment {
    /**
     * Static, so it is shared by all instances, outlives each one and starts null.
     */
    public static BroadcastReceiver downloadReceiver;
}
