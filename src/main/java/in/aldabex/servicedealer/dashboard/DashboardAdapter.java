/*
 * Inflates dashboard_list_item rows and fills each with a summary row's title, count and formatted
 * average. The list is held by reference, and the click listener receives only a position, so the
 * screen looks the row up in its own list.
 */
package in.aldabex.servicedealer.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

import java.util.List;

/**
 * Summary rows of the dashboard; a tap hands the row's position to the listener.
 */
public final class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    private final Context context;
    private final ItemClickListener listener;
    private final List<DashBoardResultModel> items;
    /**
     * One formatter, built with an empty suffix, serves every row instead of a new one per bind.
     */
    private final SuffixValueFormatter avgFormatter = new SuffixValueFormatter("");

    public DashboardAdapter(Context context, ItemClickListener listener, List<DashBoardResultModel> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dashboard_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DashBoardResultModel item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.count.setText(String.valueOf(item.getCount()));
        // The formatted average goes into the dashboard_average string resource, which supplies
        // the text around it.
        holder.avg.setText(context.getString(R.string.dashboard_average, avgFormatter.formatValue(item.getAvg())));
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;
        final TextView avg;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.dashboardItemTitle);
            count = itemView.findViewById(R.id.dashboardItemCount);
            avg = itemView.findViewById(R.id.dashboardItemAverage);
            // getAdapterPosition gives the row's current place even after moves, or NO_POSITION
            // while the row is being removed, and that value goes to the listener as it is.
            itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
        }
    }
}
