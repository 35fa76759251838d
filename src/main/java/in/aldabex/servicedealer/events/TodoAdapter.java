package in.aldabex.servicedealer.events;

import android.content.Context;
import android.net.Uri;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import in.aldabex.servicedealer.R;

import java.io.File;
import java.util.ArrayList;

public final class TodoAdapter extends RecyclerView.Adapter<TodoAdapter.TodoViewHolder> {
    /**
     * Read at click time as well as at bind time, so submit and attach send each item's current
     * attachment selection.
     */
    ArrayList<Todo_items> todoItems;
    Context context;
    TodoActionListener listener;
    /**
     * Only 0, 1 and 2 are handled; any other value leaves the row as the layout defines it.
     */
    private int mode;

    public TodoAdapter(Context context, int mode, ArrayList<Todo_items> todoItems, TodoActionListener listener) {
        this.todoItems = todoItems;
        this.context = context;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public final int getItemCount() {
        return todoItems.size();
    }

    @Override
    public final TodoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.todo_event_details, parent, false);
        final TodoViewHolder holder = new TodoViewHolder(view);
        // The attach button starts hidden. onBindViewHolder shows it only for unsubmitted items
        // that allow attachments.
        if (mode == 1) {
            holder.saveButton.setText(context.getResources().getString(R.string.submit_string));
            holder.saveButton.setEnabled(true);
            holder.commentEdit.setEnabled(true);
            holder.saveButton.setVisibility(View.VISIBLE);
            holder.attachmentButton.setVisibility(View.GONE);
            holder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler is set once per holder, so it reads the item through
                    // getAdapterPosition at click time and follows whichever item is bound. An
                    // empty comment only shows a toast; the listener is not called.
                    TodoSubmission todoSubmission = new TodoSubmission();
                    String comment = holder.commentEdit.getText().toString();
                    if (comment.length() > 0) {
                        todoSubmission.comment = comment;
                        todoSubmission.todoId = String.valueOf(todoItems.get(holder.getAdapterPosition()).getTodo_item_id());
                        todoSubmission.attachments = todoItems.get(holder.getAdapterPosition()).getAttachmentSelected();
                        listener.onSubmitRequested(todoSubmission);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.enter_event_comment), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TodoSubmission todoSubmission = new TodoSubmission();
                    todoSubmission.todoId = String.valueOf(todoItems.get(holder.getAdapterPosition()).getTodo_item_id());
                    todoSubmission.attachments = todoItems.get(holder.getAdapterPosition()).getAttachmentSelected();
                    listener.onAttachRequested(todoSubmission);

                }
            });
        }else if (mode == 0) {
            holder.saveButton.setEnabled(false);
            holder.saveButton.setText(context.getResources().getString(R.string.coming_soon));
            holder.saveButton.setVisibility(View.VISIBLE);
            holder.saveButton.setBackground(context.getResources().getDrawable(R.drawable.button_background_disable));
        }else if (mode == 2) {
            holder.saveButton.setEnabled(false);
            holder.saveButton.setText(context.getResources().getString(R.string.event_closed));
            holder.saveButton.setBackground(context.getResources().getDrawable(R.drawable.button_background_disable));
            holder.saveButton.setVisibility(View.VISIBLE);
        }
        // Both read-only modes share this: the comment box is disabled and the attach button is
        // hidden.
        if (mode == 0 || mode == 2) {
            holder.commentEdit.setEnabled(false);
            holder.attachmentButton.setVisibility(View.GONE);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(final TodoViewHolder holder, final int position) {
        holder.todoNameView.setText(Html.fromHtml((todoItems.get(position).getTodo_required() == 1) ? todoItems.get(position).getTodo_name() + "<sup> *</sup>" : todoItems.get(position).getTodo_name()));
        // Status 1 means already submitted: both buttons are hidden and the box is disabled. Only
        // the first submission detail is shown.
        if (todoItems.get(position).getSubmission_status() == 1) {
            holder.attachmentButton.setVisibility(View.GONE); // Already submitted: hide the attachment button
            holder.saveButton.setVisibility(View.GONE);
            holder.commentEdit.setEnabled(false);
            if (todoItems.get(position).getSubmission_detail() != null && !todoItems.get(position).getSubmission_detail().isEmpty()) {
                holder.commentEdit.setText(todoItems.get(position).getSubmission_detail().get(0).comment);
                holder.attachmentLayout.removeAllViews(); //Remove previous attachments if any and this will be loaded whenever some attachment added
                // A submission without images may carry no attachment list at all.
                if (todoItems.get(position).getSubmission_detail().get(0).attachments != null) {
                    for (String att : todoItems.get(position).getSubmission_detail().get(0).attachments) {
                        // Thumbnails built with editable false have no remove icon.
                        addAttachmentView(holder.attachmentLayout, att, position, false);
                    }
                }
            } else {
                // No detail to show: clear what this holder showed for an earlier item.
                holder.commentEdit.setText("");
                holder.attachmentLayout.removeAllViews();
            }
        }else {
            // A box that showed a submitted (read-only) comment is emptied; text typed here stays.
            if (!holder.commentEdit.isEnabled())
                holder.commentEdit.setText("");
            //Files are not yet upload for this todo item
            if (mode == 1) {
                // Re-enabled because this holder may last have shown a submitted item, which
                // disabled the box.
                holder.commentEdit.setEnabled(true);
                holder.saveButton.setVisibility(View.VISIBLE); // need to display button only when Submit for Event
                if (todoItems.get(position).getTodo_attachment() == 1)
                    holder.attachmentButton.setVisibility(View.VISIBLE); // Display attachment button when the todo item allows attachments
                else
                    holder.attachmentButton.setVisibility(View.GONE);
            }
            holder.attachmentLayout.removeAllViews(); //Remove previous attachments if any and this will be loaded whenever some attachment added
            if (todoItems.get(position).getAttachmentSelected() != null && !todoItems.get(position).getAttachmentSelected().isEmpty()) {
                for (String att : todoItems.get(position).getAttachmentSelected()) {
                    // The bind-time position is captured, so a remove click reports this item and
                    // the path to onAttachmentRemoved.
                    addAttachmentView(holder.attachmentLayout, att, position, true);
                }
            }
        }
    }

    /**
     * Builds one thumbnail and adds it to the row: 220 by 220 px params with 10 px margins, and
     * the image resized to 200 by 200. The string is loaded as a local file if a file exists at
     * that path, and otherwise as a URL. The camera icon shows while loading and the placeholder
     * drawable on error.
     */
    private void addAttachmentView(LinearLayout attachmentLayout, final String url, final int position, boolean editable) {
        File file = new File(url);
        RequestCreator picasso;
        // Inflated without a parent, so the layout params are set explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_imageview, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(220, 220);
        layoutParams.setMargins(10, 10, 10, 10);
        view.setLayoutParams(layoutParams);
        ImageView imageView = view.findViewById(R.id.imageView);
        ImageView closeView = view.findViewById(R.id.ivCross);
        if (editable) {
            //Allow to remove selected attachments
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAttachmentRemoved(position, url);
                }
            });
        } else
            closeView.setVisibility(View.GONE); // Hide close icon because there is no need to remove attachments which are already uploaded.
        if (file.exists()) {
            picasso = Picasso.get().load(Uri.fromFile(file));
        } else {
            picasso = Picasso.get().load(url);
        }
        picasso.resize(200, 200).placeholder(AppCompatResources.getDrawable(context, R.drawable.camera_icon)).error(AppCompatResources.getDrawable(context, R.drawable.placeholder)).into(imageView, null);
        attachmentLayout.addView(view);
    }

    /**
     * The field initializers run after super(itemView) has set itemView, so each lookup finds its
     * view in the inflated row.
     */
    public final class TodoViewHolder extends RecyclerView.ViewHolder {
        TextView todoNameView = itemView.findViewById(R.id.tvToDoName);
        ImageView attachmentButton = itemView.findViewById(R.id.ivAttachment);
        EditText commentEdit = itemView.findViewById(R.id.etToDo);
        LinearLayout attachmentLayout = itemView.findViewById(R.id.layoutToDoAttachment);
        Button saveButton = itemView.findViewById(R.id.buttonSave);

        public TodoViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface TodoActionListener {

        void onSubmitRequested(TodoSubmission todoSubmission);

        void onAttachRequested(TodoSubmission todoSubmission);

        void onAttachmentRemoved(int itemPosition, String imagePath);
    }
}
