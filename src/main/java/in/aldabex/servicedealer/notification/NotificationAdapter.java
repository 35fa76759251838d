/*
 * Binds a list of notification records to card rows in a RecyclerView and hands row taps and
 * per-row menu choices to a listener supplied by the owner. onCreateViewHolder inflates a row, and
 * its holder looks up the child views once and reports taps by the holder's current adapter
 * position. onBindViewHolder fills the title, body and formatted date, tints the card by read
 * state, and wires the dot icon to a popup menu. The list is held by reference, so the adapter and
 * its owner share it: marking an item read changes that record in place before the listener is
 * told.
 */
package in.aldabex.servicedealer.notification;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.DateFormatter;
import in.aldabex.servicedealer.common.helpers.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Names used by reflection in the icon step below; if the popup class declares no field with
     * this name, the loop matches nothing and the menu opens without icons.
     */
    static String popupFieldName = "mPopup", forceShowIconMethodName = "setForceShowIcon";
    /**
     * Shared with the caller and read live by getItemCount, so whoever adds or removes items must
     * also notify the adapter.
     */
    ArrayList<NotificationModel> notifications;
    Context context;
    OnNotificationActionListener listener;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> notifications, OnNotificationActionListener listener) {
        this.notifications = notifications;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);

        return new NotificationViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(final NotificationViewHolder holder, final int position) {

        // Each text is set only when it is non-null, non-empty and not the word "null" in any
        // case. Otherwise the row keeps whatever text the recycled view last showed.
        if (!"".equalsIgnoreCase(notifications.get(position).getTitle()) && !"null".equalsIgnoreCase(notifications.get(position).getTitle()) && notifications.get(position).getTitle() != null) {
            holder.titleView.setText("" + notifications.get(position).getTitle());
        }

        if (!"".equalsIgnoreCase(notifications.get(position).getBody()) && !"null".equalsIgnoreCase(notifications.get(position).getBody()) && notifications.get(position).getBody() != null) {
            holder.descriptionView.setText("" + notifications.get(position).getBody());
        }

        // created_at is turned into a timestamp by AppUtils.getTimestamp, then into display text
        // by DateFormatter. A null or "null" result leaves the date view as it was.
        if (!"".equalsIgnoreCase(notifications.get(position).getCreated_at()) && !"null".equalsIgnoreCase(notifications.get(position).getCreated_at()) && notifications.get(position).getCreated_at() != null) {
            Long timeStamp = AppUtils.getTimestamp("" + notifications.get(position).getCreated_at());
            String time = DateFormatter.formatDate(context, timeStamp);
            if (!"null".equalsIgnoreCase(time) && time != null) holder.dateView.setText(time);
        }

        // Read state is the string "1". Any other value, null included, counts as unread and gets
        // the grey tint.
        if ("1".equalsIgnoreCase(notifications.get(position).getIs_read())) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.screen_background));
        } else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.on_select_grey));
        }

        // A new PopupMenu is built on every tap, anchored to this row's dot icon.
        holder.dotIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, holder.dotIconView);
                // Force the popup to show the menu icons
                try {
                    // Finds the popup's private helper among its declared fields and calls its
                    // boolean setter by name. Any failure is only printed, and the menu still
                    // opens.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if (popupFieldName.equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(forceShowIconMethodName, boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.menu_notification_item, popup.getMenu());

                // Already-read items get the mark-read entry disabled, so that action only fires
                // for unread ones.
                if ("1".equalsIgnoreCase(notifications.get(position).getIs_read())) {
                    popup.getMenu().findItem(R.id.ic_mark_view).setEnabled(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // position is the final value captured when this row was last bound, not
                        // getAdapterPosition.
                        switch (item.getItemId()) {
                            case R.id.ic_mark_view:
                                // The shared record is updated before the listener runs, so the
                                // listener already sees it as read. The action name sent is
                                // "READE".
                                notifications.get(position).setIs_read("1");
                                listener.onItemAction(position, "READE");
                                break;

                            case R.id.ic_delete:
                                // Delete only notifies; the adapter itself does not remove the
                                // item from the list.
                                listener.onItemAction(position, "DELETE");
                                break;
                        }
                        // Returning true consumes every menu click, including ids not matched
                        // above.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public final int getItemCount() {
        return notifications.size();
    }

    /**
     * The owner implements this: onItemClick for row taps, and onItemAction with "READE" or
     * "DELETE" from the menu.
     */
    public interface OnNotificationActionListener {
        void onItemClick(int pos);

        void onItemAction(int pos, String actionType);
    }

    /**
     * Field initialisers run after super(itemView) has set itemView, so these lookups see the
     * inflated row.
     */
    public final class NotificationViewHolder extends RecyclerView.ViewHolder {
        CardView cardView = this.itemView.findViewById(R.id.notificationItemCardView);

        ImageView dotIconView = this.itemView.findViewById(R.id.dotIconImageView);

        TextView titleView = this.itemView.findViewById(R.id.notificationTitle), descriptionView = this.itemView.findViewById(R.id.notificationDescriptionTextView), dateIconView = this.itemView.findViewById(R.id.notificationDateIconTextView), dateView = this.itemView.findViewById(R.id.notificationDateTextView);

        public NotificationViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                    // removed, and that value is passed on unchanged.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

}
