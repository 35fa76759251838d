/*
 * Shows the cart as a list where each row has a product image, part number, name, price and an
 * editable quantity with decrease, increase, update and delete controls. The adapter reads and
 * writes the caller's list directly. The decrease and increase buttons change an item's qty string
 * in place and then redraw every row. The delete and update clicks are passed to the
 * CartActionListener with the row position, so the caller does the actual removal or saving.
 */
package in.aldabex.servicedealer.spareParts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.aldabex.servicedealer.R;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter {

    private static final String TAG = "CartAdapter";
    /**
     * This is the caller's own list, not a copy, so quantity changes made here are visible to the
     * caller without any other step.
     */
    private ArrayList<SparePartsCartItemModel> items;

    private Context context;

    private CartActionListener listener;

    /**
     * The clicked view is passed along so that one implementation can tell a delete from an update
     * by comparing view.getId() with R.id.deleteItem or R.id.btn_update.
     */
    public interface CartActionListener {
        void onItemAction(int position, View v);
    }

    public CartAdapter(Context context, ArrayList<SparePartsCartItemModel> items, CartActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override

    public int getItemCount() {
        // There is no null check, so the constructor must be given a non-null list.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spare_parts_order_list_item, parent, false);
        return new CartViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartViewHolder viewHolder = (CartViewHolder) holder;

        // The null test comes last, which works because "".equalsIgnoreCase(null) returns false.
        // The literal text "null" in any case also counts as missing. The else branch cancels any
        // pending load so that a recycled row cannot later show the previous item's image.
        if (!"".equalsIgnoreCase(items.get(position).getImage()) && !"null".equalsIgnoreCase(items.get(position).getImage()) && items.get(position).getImage() != null){
            Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(viewHolder.productImage,null);
        } else {
            Picasso.get().cancelRequest(viewHolder.productImage);
            viewHolder.productImage.setImageResource(R.drawable.placeholder);
        }

        if (!"".equalsIgnoreCase(items.get(position).getPart_number()) && !"null".equalsIgnoreCase(items.get(position).getPart_number()) && items.get(position).getPart_number() != null)
        {
            viewHolder.serialNumberText.setText(items.get(position).getPart_number());
        } else {
            viewHolder.serialNumberText.setText("");
        }

        if (!"".equalsIgnoreCase(items.get(position).getPart_name()) && !"null".equalsIgnoreCase(items.get(position).getPart_name()) && items.get(position).getPart_name() != null)
        {
            viewHolder.nameText.setText(items.get(position).getPart_name());
        } else {
            viewHolder.nameText.setText("");
        }
        if (!"".equalsIgnoreCase(items.get(position).getPrice()) && !"null".equalsIgnoreCase(items.get(position).getPrice()) && items.get(position).getPrice() != null)
        {
            viewHolder.priceText.setText("\u20B9" + items.get(position).getPrice());
        } else {
            viewHolder.priceText.setText("");
        }
        if (!"".equalsIgnoreCase(items.get(position).getQty()) && !"null".equalsIgnoreCase(items.get(position).getQty()) && items.get(position).getQty() != null)
        {
            // Starts at 1 so that unparseable text such as "abc" shows as 1 with decrease
            // disabled, while "3" shows 3 with decrease enabled.
            Integer quantity = 1;
            try {
                quantity = Integer.parseInt(items.get(position).getQty());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (quantity > 1) {
                viewHolder.decreaseButton.setEnabled(true);
            } else {
                viewHolder.decreaseButton.setEnabled(false);
            }
            viewHolder.quantityEdit.setText(String.valueOf(quantity));

        } else {
            // A missing quantity leaves the field blank and blocks decreasing, but the increase
            // button is still active.
            viewHolder.decreaseButton.setEnabled(false);
            viewHolder.quantityEdit.setText("");
        }
        // The tag holds the raw qty string at bind time, so an update handler can read the current
        // quantity from the clicked view.
        viewHolder.updateButton.setTag(items.get(position).getQty());
    }

    public final  class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView productImage, deleteButton;
        TextView priceText, serialNumberText, nameText, increaseButton, decreaseButton, updateButton;
        EditText quantityEdit;

        public CartViewHolder(View v) {
            super(v);
            productImage = v.findViewById(R.id.orderSparePartImageView);
            deleteButton = v.findViewById(R.id.deleteItem);
            priceText = v.findViewById(R.id.orederSparePartPrice);
            serialNumberText = v.findViewById(R.id.orederSpareSerialNumber);
            nameText = v.findViewById(R.id.orederSpareNameTextView);
            decreaseButton = v.findViewById(R.id.decreaseQuantity);
            quantityEdit = v.findViewById(R.id.numberOfQuantityTextView);
            increaseButton = v.findViewById(R.id.increaseQuantity);
            updateButton = v.findViewById(R.id.btn_update);
            updateButton.setOnClickListener(this);
            decreaseButton.setOnClickListener(this);
            increaseButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            // If parsing fails, this stays 1, so increase turns an unparseable qty into "2" and
            // decrease does nothing.
            Integer tempQuantity = 1;
            switch (view.getId()) {
                case R.id.decreaseQuantity:
                    try {
                        tempQuantity = Integer.parseInt(items.get(position).getQty());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The quantity never goes below 1: "2" becomes "1", while "1" stays as it is
                    // and nothing is redrawn.
                    if (tempQuantity > 1) {
                        int decrease = tempQuantity - 1;
                        items.get(position).setQty(String.valueOf(decrease));
                        // tell the adapter's observers that the data changed
                        CartAdapter.this.notifyDataSetChanged();
                    }

                    break;
                case R.id.increaseQuantity:
                    try {
                        tempQuantity = Integer.parseInt(items.get(position).getQty());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A qty of "0" or a negative value is never increased; "5" becomes "6".
                    if (tempQuantity > 0) {
                        int increase = tempQuantity + 1;
                        items.get(position).setQty(String.valueOf(increase));
                        // tell the adapter's observers that the data changed
                        CartAdapter.this.notifyDataSetChanged();
                    }
                    break;

                // These two actions only forward the position and view; the listener decides what
                // happens.
                case R.id.deleteItem: case R.id.btn_update:
                    listener.onItemAction(getAdapterPosition(),view);
                    break;
            }
        }
    }

}
