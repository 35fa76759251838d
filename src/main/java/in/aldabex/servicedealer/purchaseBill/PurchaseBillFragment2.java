/*
 * Shows the purchase-bill list layout as is; onCreateView only inflates it and attaches nothing.
 */
package in.aldabex.servicedealer.purchaseBill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.aldabex.servicedealer.R;

/**
 * The purchase-bill screen that the drawer opens: its title only.
 */
public class PurchaseBillFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, as the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_purchase_bill_list, container, false);
    }
}
