/*
 * Inflates dashboard_detail_list_item rows for the detail records, reading the Result fields
 * directly because they have no getters. The rows take no clicks, and the list is held by
 * reference.
 */
package in.aldabex.servicedealer.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;

import java.util.List;

/**
 * The records under the detail chart: name, date and value, in the order the server sorted them.
 */
public final class DashboardDetailAdapter extends RecyclerView.Adapter<DashboardDetailAdapter.ViewHolder> {

    private final Context context;
    private final List<DashBoardDetailListModel.Result> items;
    /**
     * Shared across all rows and built with an empty suffix, like the average formatter of the
     * summary list.
     */
    private final SuffixValueFormatter valueFormatter = new SuffixValueFormatter("");

    public DashboardDetailAdapter(Context context, List<DashBoardDetailListModel.Result> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dashboard_detail_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DashBoardDetailListModel.Result item = items.get(position);
        holder.name.setText(item.name);
        // The record's date is read with the yyyy-MM-dd pattern and rewritten by
        // AppUtils.formatDate into dd-MM-yyyy for display.
        holder.date.setText(AppUtils.formatDate(item.date, "yyyy-MM-dd", "dd-MM-yyyy"));
        // value is a float from the reply. Gson leaves it at 0 when the key is missing, so such a
        // record still shows a number.
        holder.value.setText(valueFormatter.formatValue(item.value));
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;
        final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.dashboardDetailName);
            date = itemView.findViewById(R.id.dashboardDetailDate);
            value = itemView.findViewById(R.id.dashboardDetailValue);
        }
    }
}
