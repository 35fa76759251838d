/*
 * Shows the service-request screen title and, when one was passed in, a status line. newInstance
 * stores the status under "status", and onCreateView fills the service_request_status string with
 * it; with no status the layout's own text stays.
 */
package in.aldabex.servicedealer.serviceRequest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

/**
 * The service-request screen that the home screen, the drawer and notifications open: its title
 * and the status a notification hands it.
 */
public class ServiceRequestFragment extends Fragment {

    /**
     * A null status is stored as is, and onCreateView then skips the status line.
     */
    public static ServiceRequestFragment newInstance(String status) {
        ServiceRequestFragment fragment = new ServiceRequestFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_request, container, false);
        // Checks both the bundle and the value, so a fragment created without newInstance or with
        // a null status still shows.
        if (getArguments() != null && getArguments().getString("status") != null) {
            ((TextView) view.findViewById(R.id.serviceRequestStatusTextView))
                    .setText(getString(R.string.service_request_status, getArguments().getString("status")));
        }
        return view;
    }
}
