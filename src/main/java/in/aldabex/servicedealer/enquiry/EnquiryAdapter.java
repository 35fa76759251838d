/*
 * Inflates one row per enquiry, showing its number through the enquiry_number string and its
 * mobile number. The view holder sets both click handlers once, when it is created. Each handler
 * reads getAdapterPosition at click time, so it reports the row's current place rather than the
 * place it was bound at.
 */
package in.aldabex.servicedealer.enquiry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

import java.util.ArrayList;

/**
 * Binds EnquiryModel entries to enquiry_list_item rows. A tap on the row opens the enquiry and a
 * tap on the call button calls the customer; both report the position to the listener. The list
 * is held by reference, not copied.
 */
public final class EnquiryAdapter extends RecyclerView.Adapter<EnquiryAdapter.EnquiryViewHolder> {

    private final Context context;
    private final ArrayList<EnquiryModel> enquiries;
    private final EnquiryClickListener listener;

    public interface EnquiryClickListener {
        void onCallClicked(int position);

        void onEnquiryClicked(int position);
    }

    public EnquiryAdapter(Context context, ArrayList<EnquiryModel> enquiries, EnquiryClickListener listener) {
        this.context = context;
        this.enquiries = enquiries;
        this.listener = listener;
    }

    @Override
    public EnquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent's context picks up the list's theme; the stored context serves
        // only the string lookup below.
        return new EnquiryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EnquiryViewHolder holder, int position) {
        EnquiryModel enquiry = enquiries.get(position);
        // getId fills the placeholder of enquiry_number, so the resource decides the wording
        // around the number.
        holder.idView.setText(context.getString(R.string.enquiry_number, enquiry.getId()));
        // A null mobile number shows as empty text, so a recycled row never keeps the number of
        // the enquiry it showed before.
        holder.mobileView.setText(enquiry.getMobile_number() != null ? enquiry.getMobile_number() : "");
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    public final class EnquiryViewHolder extends RecyclerView.ViewHolder {
        TextView idView, mobileView, callView;

        public EnquiryViewHolder(View itemView) {
            super(itemView);
            idView = itemView.findViewById(R.id.enquiryIdTextView);
            mobileView = itemView.findViewById(R.id.enquiryMobileTextView);
            callView = itemView.findViewById(R.id.enquiryCallTextView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEnquiryClicked(getAdapterPosition());
                }
            });
            callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call button's own listener consumes its click, so a tap there does not
                    // also open the enquiry. The position may be NO_POSITION while the row is
                    // being removed.
                    listener.onCallClicked(getAdapterPosition());
                }
            });
        }
    }
}
