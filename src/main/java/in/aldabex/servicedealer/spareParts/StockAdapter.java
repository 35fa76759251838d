/*
 * Shows stock entries as cards with part number, name, a labelled quantity, stock status text and
 * an image. Every field goes through the same check, where an empty string, null or the text
 * "null" leaves the text blank or shows the placeholder image. The list may be null, and then it
 * shows no rows. Tapping a card reports the bound position to the StockClickListener.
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

import java.util.ArrayList;

public final class StockAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<SparePartsListModel> items;
    /**
     * Must be set before any card is tapped, because the click handler calls it without a null
     * check.
     */
    StockClickListener listener;

    public interface StockClickListener {
        void onItemClick(int position);
    }

    public StockAdapter(Context context, ArrayList<SparePartsListModel> items, StockClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override

    public int getItemCount() {
        // A null list is treated as empty, so binding never runs against it.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spare_parts_stock_list_item, parent, false);
        return new StockViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StockViewHolder viewHolder = (StockViewHolder) holder;
        // Null is caught by the last test, because the two equalsIgnoreCase calls on literals just
        // return false for null.
        if (!"".equalsIgnoreCase(items.get(position).getPart_number()) && !"null".equalsIgnoreCase(items.get(position).getPart_number()) && items.get(position).getPart_number() != null) {
            viewHolder.itemNumberText.setText(items.get(position).getPart_number());
        } else {
            viewHolder.itemNumberText.setText("");
        }
        if (!"".equalsIgnoreCase(items.get(position).getPart_name()) && !"null".equalsIgnoreCase(items.get(position).getPart_name()) && items.get(position).getPart_name() != null) {
            viewHolder.itemNameText.setText(items.get(position).getPart_name());
        } else {
            viewHolder.itemNameText.setText("");
        }

        if (!"".equalsIgnoreCase(items.get(position).getQty()) && !"null".equalsIgnoreCase(items.get(position).getQty()) && items.get(position).getQty() != null) {
            // The quantity is not parsed: the qty string resource, a space and the raw value are
            // joined, so "4" shows as the resource text followed by " 4".
            viewHolder.quantityText.setText(context.getResources().getString(R.string.qty) + " " + items.get(position).getQty());
        } else {
            viewHolder.quantityText.setText("");
        }
        // The status text is shown exactly as supplied. No mapping from codes to labels happens
        // here.
        if (!"".equalsIgnoreCase(items.get(position).getStock_status_str()) && !"null".equalsIgnoreCase(items.get(position).getStock_status_str()) && items.get(position).getStock_status_str() != null) {
            viewHolder.stockStatusText.setText(items.get(position).getStock_status_str());

        } else {
            viewHolder.stockStatusText.setText("");
        }
        // When there is no image, the else branch cancels any pending load, so a recycled card
        // keeps the placeholder.
        if (!"".equalsIgnoreCase(items.get(position).getImage()) && !"null".equalsIgnoreCase(items.get(position).getImage()) && items.get(position).getImage() != null) {
            Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(viewHolder.productImage, null);
        } else {
            Picasso.get().cancelRequest(viewHolder.productImage);
            viewHolder.productImage.setImageResource(R.drawable.placeholder);
        }
        // The listener keeps the position given to this bind, and the caller uses that index in
        // its own list.
        viewHolder.productCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

    }


    public final class StockViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        CardView productCard;
        TextView itemNumberText, itemNameText, quantityText, stockStatusText;


        public StockViewHolder(View v) {
            super(v);
            // The card id is addToCartLayout here as well, so spare_parts_stock_list_item must
            // contain a CardView with that id.
            productCard = v.findViewById(R.id.addToCartLayout);
            productImage = v.findViewById(R.id.stockListSparePartImageView);
            stockStatusText = v.findViewById(R.id.stockStatusTextView);
            itemNumberText = v.findViewById(R.id.itemNumberTextView);
            itemNameText = v.findViewById(R.id.itemNameTextView);
            quantityText = v.findViewById(R.id.itemQuantityTextView);
        }
    }

}
