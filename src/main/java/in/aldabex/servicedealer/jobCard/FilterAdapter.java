/*
 * Shows status options, as id and label pairs, one per row and hands the tapped row's position to
 * a FilterClickListener, which looks the status up in the same list. The list is held by
 * reference, not copied, so the caller and the adapter share its items. The selected id is fixed
 * at construction, so a new choice needs a new adapter.
 */
package in.aldabex.servicedealer.jobCard;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.models.IdValueModel;

import java.util.ArrayList;

/**
 * The job-card statuses in the filter sheet; the status the list was fetched for is drawn in red.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private final Context context;
    private final ArrayList<IdValueModel> items;
    private final String selectedStatusId;
    private final FilterClickListener listener;

    public FilterAdapter(Context context, ArrayList<IdValueModel> items, String selectedStatusId, FilterClickListener listener) {
        this.context = context;
        this.items = items;
        this.selectedStatusId = selectedStatusId;
        this.listener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.service_request_type_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.textView.setText(items.get(position).getValue());
        // Both colours are set on every bind because rows are recycled: a view drawn red for id
        // "2" would otherwise stay red when reused for id "3". Matching is exact string equality
        // on the id.
        holder.textView.setTextColor(selectedStatusId.equals(items.get(position).getId()) ? Color.RED : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface FilterClickListener {
        void onFilterClick(int position);
    }

    final class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        FilterViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.serviceRequestTypeItemTextView);
            // The click is taken on the requestTypeItem child, not on the whole row view.
            view.findViewById(R.id.requestTypeItem).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes items at the moment of the tap; RecyclerView reports
            // NO_POSITION (-1) while a row has no settled position.
            listener.onFilterClick(getAdapterPosition());
        }
    }
}
