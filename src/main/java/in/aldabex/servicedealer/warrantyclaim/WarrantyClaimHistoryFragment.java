/*
 * Builds the claim-history screen from fragment_warranty_claim_history alone, with no data loading
 * or listeners.
 */
package in.aldabex.servicedealer.warrantyclaim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.aldabex.servicedealer.R;

/**
 * The claim-history screen that the drawer's claims group opens: its title only.
 */
public class WarrantyClaimHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false the returned view is not yet in the container; the fragment
        // manager adds it.
        return inflater.inflate(R.layout.fragment_warranty_claim_history, container, false);
    }
}
