/*
 * Lists part categories by name and reports taps through CategoryClickListener. It keeps only the
 * list and the listener; the listener gets the row position and must look the category up in the
 * same list this adapter shows.
 */
package in.aldabex.servicedealer.spareParts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

import java.util.ArrayList;

/**
 * The part categories in the stock list's filter sheet; a tap filters the list by that category.
 */
public final class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * May be null: getItemCount then reports 0 rows instead of failing.
     */
    private ArrayList<SparePartCategoryModel> items;
    CategoryClickListener listener;

    public interface CategoryClickListener {
        /**
         * Receives the row position, not the category.
         */
        void onCategorySelected(int position);
    }

    /**
     * The context parameter is not stored; rows inflate from the parent's context.
     */
    public CategoryAdapter(Context context, ArrayList<SparePartCategoryModel> items, CategoryClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spare_parts_category_list_item, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        viewHolder.nameText.setText(items.get(position).getName());
        // The position captured at bind time is what the listener receives.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategorySelected(position);
            }
        });
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public CategoryViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.categoryNameTextView);
        }
    }
}
