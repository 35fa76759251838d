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

/**
 * The parts of one category; a tap on a row's card adds that part to the cart.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter {

    private ArrayList<SparePartsListModel> items;
    PartClickListener listener;

    public interface PartClickListener {
        void addFilteredPartToCart(int position);
    }

    public SearchResultsAdapter(Context context, ArrayList<SparePartsListModel> items, PartClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spare_parts_filtered_list_item, parent, false);
        return new ResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ResultViewHolder viewHolder = (ResultViewHolder) holder;
        SparePartsListModel part = items.get(position);
        viewHolder.serialNumberText.setText(part.getPart_number());
        viewHolder.nameText.setText(part.getPart_name());
        viewHolder.warrantyText.setText(part.getWarranty());
        viewHolder.priceText.setText("\u20B9 " + part.getPrice());
        if (part.getImage() != null && !"".equals(part.getImage()) && !"null".equalsIgnoreCase(part.getImage())) {
            Picasso.get().load(part.getImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(viewHolder.productImage, null);
        }
        viewHolder.productCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addFilteredPartToCart(position);
            }
        });
    }

    public final class ResultViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        CardView productCard;
        TextView priceText, serialNumberText, nameText, warrantyText;

        public ResultViewHolder(View v) {
            super(v);
            productCard = (CardView) v.findViewById(R.id.addToCartLayout);
            productImage = v.findViewById(R.id.filteredSparePartImage);
            serialNumberText = v.findViewById(R.id.filteredSparePartSerialNumber);
            nameText = v.findViewById(R.id.filteredSparePartName);
            priceText = v.findViewById(R.id.filteredSparePartPrice);
            warrantyText = v.findViewById(R.id.filteredSparePartWarranty);
        }
    }
}
