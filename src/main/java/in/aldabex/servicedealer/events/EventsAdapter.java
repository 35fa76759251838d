/*
 * Binds a list of Event objects to RecyclerView rows showing title, start and end dates, and short
 * description. A date is shown only when present, after passing through AppUtils.formatDate with
 * the stored and display patterns; otherwise the field is cleared so a reused row shows no old
 * date. Each row's views are looked up once in EventViewHolder and reused on every bind.
 */
package in.aldabex.servicedealer.events;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;

import java.util.ArrayList;

public final class EventsAdapter extends RecyclerView.Adapter {

    ArrayList<Event> items;
    Context context;

    public EventsAdapter(final Context context, final ArrayList<Event> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        EventViewHolder viewHolder = (EventViewHolder) holder;
        viewHolder.title.setText(items.get(position).eventName);

        // Dates that are null, empty or the text "null" in any case show empty. The literal-first calls
        // return false for null, so the null test coming last still works.
        if (!"".equalsIgnoreCase(items.get(position).startDate) && !"null".equalsIgnoreCase(items.get(position).startDate)
                && items.get(position).startDate != null) {
            String dateString = items.get(position).startDate;
            // The first pattern is the one the stored date is given in and the second is the
            // display form, with a 12-hour clock (hh) and an AM/PM marker (a).
            String formatted = AppUtils.formatDate(dateString, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");
            viewHolder.startDate.setText(formatted);
        } else {
            // Clearing is needed because holders are recycled: without it the row would keep the
            // date of the event it showed before.
            viewHolder.startDate.setText("");
        }
        if (!"".equalsIgnoreCase(items.get(position).endDate) && !"null".equalsIgnoreCase(items.get(position).endDate)
                && items.get(position).endDate != null) {
            String dateString = items.get(position).endDate;
            String formatted = AppUtils.formatDate(dateString, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");
            viewHolder.endDate.setText(formatted);
        } else {
            viewHolder.endDate.setText("");
        }
        viewHolder.description.setText(items.get(position).shortDescription);
    }

    public final class EventViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initialisers run after super(itemView) returns, so itemView is already set when
         * these lookups run.
         */
        TextView title = itemView.findViewById(R.id.tvEventTitle);
        TextView startDate = itemView.findViewById(R.id.tvEventStartDate);
        TextView endDate = itemView.findViewById(R.id.tvEventEndDate);
        TextView description = itemView.findViewById(R.id.tvEventDesc);

        public EventViewHolder(View itemView) {
            super(itemView);
        }
    }
}
