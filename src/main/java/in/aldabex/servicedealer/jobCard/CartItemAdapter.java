/*
 * Binds a list of cart item models to RecyclerView rows, loading each part image through Picasso
 * and filling in part number, name, quantity and price. The list is held by reference, so a caller
 * that changes it must notify the adapter. The holder hides the row's total, warranty, edit and
 * delete controls once, when it is created, so every recycled row stays read-only.
 */
package in.aldabex.servicedealer.jobCard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.pdi.JobCardCartItemModel;

import java.util.ArrayList;

/**
 * Read-only rows of cart or ordered items, drawn with the part row of the open job card.
 */
public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.CartItemViewHolder> {
    private final ArrayList<JobCardCartItemModel> items;
    private final Context context;

    public CartItemAdapter(ArrayList<JobCardCartItemModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.open_jobcard_total_items, parent, false));
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder holder, int position) {
        JobCardCartItemModel item = items.get(position);
        // Null and empty paths go to the else branch, because Picasso's load rejects an empty
        // path.
        if (item.getimage() != null && !"".equals(item.getimage())) {
            // The same drawable is used as the placeholder while the image loads and as the error
            // image if the load fails.
            Picasso.get().load(item.getimage()).placeholder(R.drawable.placeholder_escort).error(R.drawable.placeholder_escort).into(holder.image);
        } else {
            // a recycled row drops the image of the item it showed before
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.placeholder_escort);
        }
        holder.partNumber.setText(item.getpart_number());
        holder.partName.setText(item.getpart_name());
        // Label and value are joined by one space: a qty of 2 reads as the qty label followed by "
        // 2".
        holder.quantity.setText(context.getString(R.string.qty) + " " + item.getqty());
        // The rupee sign is hard-coded between the amount label and the price, so it does not
        // change with the locale.
        holder.price.setText(context.getString(R.string.amt) + " ₹ " + item.getprice());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    final class CartItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView partNumber, partName, quantity, price;

        CartItemViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.sparePartImageView);
            partNumber = view.findViewById(R.id.partSerialNumberTextView);
            partName = view.findViewById(R.id.partNameTextView);
            quantity = view.findViewById(R.id.partQuantityTextView);
            price = view.findViewById(R.id.partPriceTextView);
            // These are hidden in the constructor rather than in onBindViewHolder because binding
            // never makes them visible again, so a recycled holder keeps them hidden.
            view.findViewById(R.id.partTotalTextView).setVisibility(View.GONE);
            view.findViewById(R.id.warrantyStatusLayout).setVisibility(View.GONE);
            view.findViewById(R.id.editIcon).setVisibility(View.GONE);
            view.findViewById(R.id.deleteIcon).setVisibility(View.GONE);
        }
    }
}
