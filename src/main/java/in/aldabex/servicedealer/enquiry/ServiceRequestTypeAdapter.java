/*
 * Lists service request types in a RecyclerView, one row per IdValueModel showing its value, and
 * colours red the row whose id matches selectedId, compared as text ignoring case. A tap on a
 * row's container reports that row's adapter position to the OnTypeSelectedListener given at
 * construction; the adapter itself does not change selectedId. Since each position has its own
 * view type, the red colour set for one position is not carried into a row at another position.
 */
package in.aldabex.servicedealer.enquiry;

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

public final class ServiceRequestTypeAdapter extends RecyclerView.Adapter {

    private ArrayList<IdValueModel> items;
    private Context context;
    String selectedId;

    public interface OnTypeSelectedListener {
        void onTypeSelected(int position);
    }

    OnTypeSelectedListener listener;

    public ServiceRequestTypeAdapter(Context context, ArrayList<IdValueModel> items, String selectedId, OnTypeSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // A null list yields zero rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_request_type_list_item, parent, false);
        return new RequestTypeViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RequestTypeViewHolder viewHolder = (RequestTypeViewHolder) holder;
        // Appending "" turns the value into text whatever its type; a null value shows as the text
        // "null".
        viewHolder.title.setText(items.get(position).getValue() + "");
        // The id is turned into text the same way before the case-insensitive compare, so
        // selectedId "7" matches an id of 7. Only the matching row gets a colour set here.
        if (selectedId.equalsIgnoreCase(items.get(position).getId() + "")) {
            viewHolder.title.setTextColor(Color.RED);
        }
    }

    // every position gets its own view type, so rows are not recycled across positions
    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    final class RequestTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        LinearLayout container;

        public RequestTypeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.serviceRequestTypeItemTextView);
            container = view.findViewById(R.id.requestTypeItem);
            container.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.requestTypeItem:
                    // getAdapterPosition gives the row's current position in the adapter at the
                    // moment of the tap.
                    listener.onTypeSelected(getAdapterPosition());
                    break;
            }
        }
    }
}
