/*
 * Shows one category's parts by delegating every adapter call to a FilteredAdapter built over the
 * same list. That adapter's row clicks are forwarded to PartClickListener.addFilteredPartToCart,
 * so this class adds no views or state of its own.
 */
package in.aldabex.servicedealer.spareParts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The parts of one category, in the rows of the part-number search (FilteredAdapter); a tap on a
 * row's card adds that part to the cart.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter {

    /**
     * Does the actual row inflating and binding; the three overrides below only forward to it.
     */
    private final FilteredAdapter rows;

    public interface PartClickListener {
        void addFilteredPartToCart(int position);
    }

    public SearchResultsAdapter(Context context, ArrayList<SparePartsListModel> items, final PartClickListener listener) {
        rows = new FilteredAdapter(context, items, new FilteredAdapter.FilteredClickListener() {
            @Override
            public void onFilteredItemClick(int position) {
                // Forwards FilteredAdapter's position unchanged, so it indexes the list given to
                // the constructor.
                listener.addFilteredPartToCart(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return rows.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        rows.onBindViewHolder(holder, position);
    }
}
