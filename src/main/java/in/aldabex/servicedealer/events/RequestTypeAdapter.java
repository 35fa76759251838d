/*
 * Lists the request types from a page response as rows in the filter sheet. It colors red the row
 * whose id matches the current filter and reports a tapped row's position to the listener, which
 * the fragment uses to look up the type id.
 */
package in.aldabex.servicedealer.events;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.models.IdValueModel;

import java.util.ArrayList;

final class RequestTypeAdapter extends RecyclerView.Adapter<RequestTypeAdapter.RequestTypeViewHolder> {
    private ArrayList<IdValueModel> items;
    private Context context;
    RequestTypeClickListener listener;
    String selectedRequestId;

    public RequestTypeAdapter(Context context, ArrayList<IdValueModel> items, String selectedRequestId, RequestTypeClickListener listener) {
        this.context = context;
        this.items = items;
        this.selectedRequestId = selectedRequestId;
        this.listener = listener;
    }

    @Override
    public RequestTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_request_type_list_item, parent, false);
        return new RequestTypeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RequestTypeViewHolder holder, final int position) {
        holder.textView.setText("" + items.get(position).getValue());
        // The numeric id is turned into text with "" + and compared ignoring case, so "3" matches
        // id 3.
        if (selectedRequestId.equalsIgnoreCase("" + items.get(position).getId()))
            holder.textView.setTextColor(Color.RED);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position, and a red row's color stays with that row.
        return position;
    }

    public interface RequestTypeClickListener {
        public void onItemSelected(int position);
    }

    final class RequestTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        LinearLayout itemLayout;

        public RequestTypeViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.serviceRequestTypeItemTextView);
            itemLayout = view.findViewById(R.id.requestTypeItem);
            // Clicks are taken on the row layout, so the switch in onClick matches on that
            // layout's id.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.requestTypeItem:
                    listener.onItemSelected(getAdapterPosition());
                    break;
            }
        }
    }
}
