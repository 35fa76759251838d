/*
 * Builds the parts page of a PDI card from three fragment arguments: the parts with their charges,
 * the cart detail and the ordered items. Each section is drawn only when its argument is present
 * and non-empty, and is otherwise hidden or replaced by the no-parts text. Parts use the private
 * PartAdapter with the open job card's row layout, while the cart rows and the ordered-items
 * dialog reuse job-card classes, so all three look as they do on an open job card. Nothing on this
 * page changes the data.
 */
package in.aldabex.servicedealer.pdi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.jobCard.CartItemAdapter;
import in.aldabex.servicedealer.jobCard.OrderedItemsDialog;

import java.util.ArrayList;

/**
 * The parts page of a PDI card: the card's parts with their totals, the auto cart and the ordered
 * items, shown as the open job card shows them.
 */
public class PartsFragment extends Fragment {

    /**
     * The bundle must carry "jobParts", "cartDetail" and "orderedItemsList" under these exact
     * keys, since onCreateView reads them back by name.
     */
    public static Fragment newInstance(Bundle args) {
        PartsFragment fragment = new PartsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdi_parts, container, false);
        final Context context = getContext();
        Bundle args = getArguments();
        // Each lookup returns null when its key is absent; every section below checks for that
        // before use.
        JobPartsMainModel jobParts = args.getParcelable("jobParts");
        JobCardCartDetailModel cartDetail = args.getParcelable("cartDetail");
        final ArrayList<JobCardCartItemModel> orderedItems = args.getParcelableArrayList("orderedItemsList");

        // A missing parts argument becomes an empty list, so the adapter and the empty-state check
        // below still work.
        ArrayList<JobPartItemModel> parts = jobParts == null ? new ArrayList<JobPartItemModel>() : jobParts.getItem();
        RecyclerView partsRecycler = rootView.findViewById(R.id.partsRecyclerView);
        partsRecycler.setLayoutManager(new LinearLayoutManager(context));
        partsRecycler.setAdapter(new PartAdapter(parts));
        // With zero parts the no-parts text shows and the empty list stays blank; with any parts
        // the text is hidden.
        rootView.findViewById(R.id.noPartsTextView).setVisibility(parts.isEmpty() ? View.VISIBLE : View.GONE);
        TextView partsTotal = rootView.findViewById(R.id.partsTotalTextView);
        // For total "1200" and grand_total "1416" the view gets two lines: the total label with ₹
        // 1200, then the grand-total label with ₹ 1416. Without charges the view keeps whatever
        // the layout gives it.
        if (jobParts != null && jobParts.getOthers() != null) {
            partsTotal.setText(getString(R.string.total) + " ₹ " + jobParts.getOthers().getTotal() + "\n"
                    + getString(R.string.grand_total) + " ₹ " + jobParts.getOthers().getGrand_total());
        }

        // The cart shows only when it has items, with its sub total and total.
        View cartLayout = rootView.findViewById(R.id.cartLayout);
        // Relies on price_detail being present whenever cart_items has at least one entry, since
        // both amounts are read from it.
        if (cartDetail != null && cartDetail.getCart_items() != null && cartDetail.getCart_items().size() > 0) {
            RecyclerView cartRecycler = rootView.findViewById(R.id.cartRecyclerView);
            cartRecycler.setLayoutManager(new LinearLayoutManager(context));
            cartRecycler.setAdapter(new CartItemAdapter(cartDetail.getCart_items(), context));
            ((TextView) rootView.findViewById(R.id.cartTotalTextView)).setText(
                    getString(R.string.sub_total) + " ₹ " + cartDetail.getPrice_detail().getSub_total() + "\n"
                    + getString(R.string.grand_total) + " ₹ " + cartDetail.getPrice_detail().getTotal());
        } else {
            cartLayout.setVisibility(View.GONE);
        }

        View orderedItemsView = rootView.findViewById(R.id.orderedItemsTextView);
        // orderedItems is final so the click listener can capture it; the dialog is wired only
        // when there is something to list, otherwise the entry is hidden.
        if (orderedItems != null && orderedItems.size() > 0) {
            orderedItemsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the context captured when the view was created.
                    new OrderedItemsDialog(context, orderedItems).show();
                }
            });
        } else {
            orderedItemsView.setVisibility(View.GONE);
        }
        return rootView;
    }

    /** Read-only part rows, drawn with the part row of the open job card. */
    private final class PartAdapter extends RecyclerView.Adapter<PartAdapter.PartViewHolder> {
        /**
         * Holds the list from the arguments by reference; the adapter never adds or removes rows.
         */
        private final ArrayList<JobPartItemModel> items;

        PartAdapter(ArrayList<JobPartItemModel> items) {
            this.items = items;
        }

        @Override
        public PartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PartViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.open_jobcard_total_items, parent, false));
        }

        @Override
        public void onBindViewHolder(PartViewHolder holder, int position) {
            JobPartItemModel item = items.get(position);
            holder.partNumber.setText(item.getPart_number());
            holder.partName.setText(item.getPart_name());
            holder.quantity.setText(getString(R.string.qty) + " " + item.getQty());
            holder.price.setText(getString(R.string.amt) + " ₹ " + item.getPrice());
            holder.total.setText(getString(R.string.total) + " ₹ " + item.getSub_total());
            // in_warranty "1" shows the in-warranty text, "0" shows the out-of-warranty text, and
            // any other value, including null or an empty string, hides the warranty row.
            if ("1".equals(item.getIn_warranty()) || "0".equals(item.getIn_warranty())) {
                holder.warrantyLayout.setVisibility(View.VISIBLE);
                holder.warranty.setText("1".equals(item.getIn_warranty()) ? R.string.in_warranty : R.string.out_warranty);
            } else {
                holder.warrantyLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        final class PartViewHolder extends RecyclerView.ViewHolder {
            TextView partNumber, partName, quantity, price, total, warranty;
            View warrantyLayout;

            /**
             * Shares the open job card's row layout, so the edit and delete icons it includes are
             * hidden here to keep the rows read-only.
             */
            PartViewHolder(View view) {
                super(view);
                partNumber = view.findViewById(R.id.partSerialNumberTextView);
                partName = view.findViewById(R.id.partNameTextView);
                quantity = view.findViewById(R.id.partQuantityTextView);
                price = view.findViewById(R.id.partPriceTextView);
                total = view.findViewById(R.id.partTotalTextView);
                warrantyLayout = view.findViewById(R.id.warrantyStatusLayout);
                warranty = view.findViewById(R.id.warrantyStatusTextView);
                view.findViewById(R.id.editIcon).setVisibility(View.GONE);
                view.findViewById(R.id.deleteIcon).setVisibility(View.GONE);
            }
        }
    }
}
