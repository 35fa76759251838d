/*
 * Shows a list of spare parts, such as search or filter results, as cards with part number, name,
 * warranty, price and image. Each field is shown only when it holds a real value; an empty string,
 * null or the text "null" blanks the field or shows the placeholder image. Tapping a card sends
 * the bound row position to the FilteredClickListener, which looks the part up in its own list.
 */
package in.aldabex.servicedealer.spareParts;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.util.ArrayList;

public final class FilteredAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<SparePartsListModel> items;
    /**
     * Receives card taps. It must be non-null before any card is tapped, because onClick calls it
     * without a check.
     */
    FilteredClickListener listener;
    LoadingDialog widgetHelper;


    public interface FilteredClickListener {
        void onFilteredItemClick(int position);
    }

    public FilteredAdapter(Context context, ArrayList<SparePartsListModel> items, FilteredClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        widgetHelper = new LoadingDialog(context);
    }

    @Override

    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called and never indexes it.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spare_parts_filtered_list_item, parent, false);
        return new FilteredViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FilteredViewHolder viewHolder = (FilteredViewHolder) holder;

        // "".equalsIgnoreCase(null) and "null".equalsIgnoreCase(null) both return false, so a null
        // value reaches the final != null test without throwing.
        if (!"".equalsIgnoreCase(items.get(position).getPart_number()) && !"null".equalsIgnoreCase(items.get(position).getPart_number()) && items.get(position).getPart_number() != null) {
            viewHolder.serialNumberText.setText(items.get(position).getPart_number());
        } else {
            viewHolder.serialNumberText.setText("");
        }
        if (!"".equalsIgnoreCase(items.get(position).getPart_name()) && !"null".equalsIgnoreCase(items.get(position).getPart_name()) && items.get(position).getPart_name() != null) {
            viewHolder.nameText.setText(items.get(position).getPart_name());
        } else {
            viewHolder.nameText.setText("");
        }
        if (!"".equalsIgnoreCase(items.get(position).getWarranty()) && !"null".equalsIgnoreCase(items.get(position).getWarranty()) && items.get(position).getWarranty() != null) {
            viewHolder.warrantyText.setText(items.get(position).getWarranty());

        } else {
            viewHolder.warrantyText.setText("");
        }
        if (!"".equalsIgnoreCase(items.get(position).getPrice()) && !"null".equalsIgnoreCase(items.get(position).getPrice()) && items.get(position).getPrice() != null) {
            viewHolder.priceText.setText("\u20B9 " + items.get(position).getPrice());
        } else {
            viewHolder.priceText.setText("");
        }

        // Cancelling in the else branch stops an image request from the row's earlier item from
        // replacing the placeholder after the view is reused.
        if (!"".equalsIgnoreCase(items.get(position).getImage()) && !"null".equalsIgnoreCase(items.get(position).getImage()) && items.get(position).getImage() != null) {
            Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(viewHolder.productImage, null);
        } else {
            Picasso.get().cancelRequest(viewHolder.productImage);
            viewHolder.productImage.setImageResource(R.drawable.placeholder);
        }
        // A new listener is set on every bind and keeps the position this row was bound with. The
        // callback gets that index, not a position looked up at tap time.
        viewHolder.productCard.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onFilteredItemClick(position);
            }
        });

    }


    public final class FilteredViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        CardView productCard;

        TextView priceText, serialNumberText, nameText, warrantyText;


        public FilteredViewHolder(View v) {
            super(v);
            // The card uses the addToCartLayout id, so this layout must define a CardView with
            // that id or the click setup in onBindViewHolder will fail.
            productCard = v.findViewById(R.id.addToCartLayout);
            productImage = v.findViewById(R.id.filteredSparePartImage);
            serialNumberText = v.findViewById(R.id.filteredSparePartSerialNumber);
            nameText = v.findViewById(R.id.filteredSparePartName);
            priceText = v.findViewById(R.id.filteredSparePartPrice);
            warrantyText = v.findViewById(R.id.filteredSparePartWarranty);

        }
    }

}
