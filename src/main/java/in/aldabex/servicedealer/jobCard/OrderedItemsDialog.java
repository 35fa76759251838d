/*
 * Shows a dialog listing job card cart items, built entirely in the constructor. It loads the
 * layout, wires the close icon and chooses between a recycler list and a no-items message based on
 * list size.
 */
package in.aldabex.servicedealer.jobCard;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.pdi.JobCardCartItemModel;

import java.util.ArrayList;

public class OrderedItemsDialog extends Dialog {
    private static final String TAG = "o";
    private ArrayList<JobCardCartItemModel> items;
    ImageView closeButton;
    TextView noItemsTextView;
    RecyclerView itemsRecyclerView;
    Context context;


    public OrderedItemsDialog(Context context, ArrayList<JobCardCartItemModel> items) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog, so the close icon's dismiss is
        // the only exit wired here.
        setCancelable(false);
        setContentView(R.layout.dialog_ordered_item_list);

        this.context = context;
        this.items = items;

        //design layout
        closeButton = (ImageView) findViewById(R.id.closeButtonImageView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        noItemsTextView = (TextView) findViewById(R.id.noOrderedItemTextView);
        itemsRecyclerView = (RecyclerView) findViewById(R.id.recyclerOrderItemList);

        // The list must be non-null. Three items, for example, attach the adapter and show the
        // list. Zero items show the message and leave the recycler without an adapter or layout
        // manager.
        if (this.items.size() > 0) {

            CartItemAdapter adapter = new CartItemAdapter(this.items,this.context);

            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);

            itemsRecyclerView.setLayoutManager(mLayoutManager);
            itemsRecyclerView.setAdapter(adapter);

            noItemsTextView.setVisibility(View.GONE);
            itemsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noItemsTextView.setVisibility(View.VISIBLE);
            itemsRecyclerView.setVisibility(View.GONE);
        }
    }
}
