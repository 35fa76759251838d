/*
 * Binds each JobCardItemModel to a row showing job number, customer, request type, status and
 * created date, all in the server's display form. A tap goes from the row's holder to
 * JobCardClickListener as a position, which the caller maps back into the list it passed. The
 * adapter holds that list by reference and never copies it, so changes the caller makes show once
 * it notifies the adapter.
 */
package in.aldabex.servicedealer.jobCard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

import java.util.ArrayList;

/**
 * Rows of the job-card list; a tap on a row reports its position to the listener.
 */
public class JobCardAdapter extends RecyclerView.Adapter<JobCardAdapter.JobCardViewHolder> {
    private final Context context;
    private final ArrayList<JobCardItemModel> items;
    private final JobCardClickListener listener;

    public JobCardAdapter(Context context, ArrayList<JobCardItemModel> items, JobCardClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public JobCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JobCardViewHolder(LayoutInflater.from(context).inflate(R.layout.job_card_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(JobCardViewHolder holder, int position) {
        // Only the _str display fields are shown; the raw codes sr_id, service_request_type and
        // job_status are left for the caller to read after a tap.
        JobCardItemModel item = items.get(position);
        holder.jobNumber.setText(item.getJob_no_str());
        holder.customerName.setText(item.getCustomer_name());
        holder.jobType.setText(item.getService_request_type_str());
        holder.jobStatus.setText(item.getJob_status_str());
        holder.jobDate.setText(item.getCreated_at());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface JobCardClickListener {
        void onJobCardClick(int position);
    }

    final class JobCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView jobNumber, customerName, jobType, jobStatus, jobDate;

        JobCardViewHolder(View view) {
            super(view);
            jobNumber = view.findViewById(R.id.jobNumberTextView);
            customerName = view.findViewById(R.id.customerNameTextView);
            jobType = view.findViewById(R.id.jobTypeTextView);
            jobStatus = view.findViewById(R.id.jobStatusTextView);
            jobDate = view.findViewById(R.id.jobDateTextView);
            // The listener is on the whole row, so a tap anywhere in it counts.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onJobCardClick(getAdapterPosition());
        }
    }
}
