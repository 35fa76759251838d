/*
 * Shows the title of a purchase bill together with the purchase order it was opened for.
 * newInstance stores both order values in the fragment arguments, and onCreateView fills them into
 * the purchase_order string.
 */
package in.aldabex.servicedealer.purchaseBill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

/**
 * The purchase bill of an order that the spare-part order screen opens after an order is placed:
 * its title and the order it is handed.
 */
public class PurchaseBillFragment extends Fragment {

    /**
     * Keeping the values in arguments lets them survive the fragment being recreated; onCreateView
     * reads them back by the keys "po_id" and "po_id_str".
     */
    public static PurchaseBillFragment newInstance(String poId, String poIdStr) {
        PurchaseBillFragment fragment = new PurchaseBillFragment();
        Bundle args = new Bundle();
        args.putString("po_id", poId);
        args.putString("po_id_str", poIdStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The purchase_order string is given po_id_str first and po_id second, so its placeholders
        // must expect them in that order.
        View view = inflater.inflate(R.layout.fragment_purchase_bill, container, false);
        ((TextView) view.findViewById(R.id.purchaseOrderTextView)).setText(getString(R.string.purchase_order,
                getArguments().getString("po_id_str"), getArguments().getString("po_id")));
        return view;
    }
}
