/*
 * Stand-in API routes of one area (see StubServer): the signed-in dealer's notifications, newest first and paged;
 * marking one read and clearing one change the state kept here.
 */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class NotificationRoutes {
    private static final List<JSONObject> notifications = new ArrayList<>();

    private NotificationRoutes() {
    }

    static void register(StubServer s) {
        notifications.clear();
        try {
            JSONArray all = StubServer.data("notifications").getJSONArray("notifications");
            for (int i = 0; i < all.length(); i++) {
                notifications.add(all.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        notifications.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));

        s.route("GET", "V1/notification/list/([^/]+)/([^/]+)/([^/]+)", req -> {
            JSONObject dealer = req.customer();
            long fromId;
            int page, pageSize;
            try {
                fromId = Long.parseLong(req.group(1));
                page = Integer.parseInt(req.group(2));
                pageSize = Integer.parseInt(req.group(3));
            } catch (NumberFormatException e) {
                return StubServer.fail(400, "Invalid page.");
            }
            if (page < 1 || pageSize < 1) {
                return StubServer.fail(400, "Invalid page.");
            }
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject n : notifications) {
                // fromId -1 lists from the newest; another id lists the ones older than it
                if (n.getInt("dealer_id") == dealer.getInt("id") && (fromId < 0 || Long.parseLong(n.getString("id")) < fromId)) {
                    mine.add(n);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, mine.size()); i++) {
                JSONObject n = new JSONObject(mine.get(i).toString());
                n.remove("dealer_id");
                list.put(n);
            }
            int total = mine.size();
            return StubServer.ok(new JSONObject()
                    .put("message", total == 0 ? "No notifications found." : total + " notifications found.")
                    .put("total", total)
                    .put("pages", (total + pageSize - 1) / pageSize)
                    .put("list", list));
        });

        s.route("POST", "V1/notification/mark-read", req -> {
            JSONObject n = find(req.customer(), req.json().optString("notification_id"));
            n.put("is_read", "1");
            return StubServer.ok(new JSONObject().put("message", "Notification marked as read."));
        });

        s.route("POST", "V1/notification/clear", req -> {
            notifications.remove(find(req.customer(), req.json().optString("notification_id")));
            return StubServer.ok(new JSONObject().put("message", "Notification cleared."));
        });

        s.route("GET", "V1/notification/detail/([^/]*)", req -> {
            JSONObject detail = new JSONObject(find(req.customer(), req.group(1)).toString());
            detail.remove("dealer_id");
            return StubServer.ok(new JSONObject().put("message", "Notification found.").put("detail", detail));
        });
    }

    /** The dealer's notification of that id; a 404 reply when there is none. */
    /** How many of a dealer's notifications are unread (the home screen's count). */
    static int unread(int dealerId) {
        int count = 0;
        for (JSONObject notification : notifications) {
            if (notification.optInt("dealer_id") == dealerId && "0".equals(notification.optString("is_read"))) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject find(JSONObject dealer, String id) throws JSONException {
        for (JSONObject n : notifications) {
            if (n.getString("id").equals(id) && n.getInt("dealer_id") == dealer.getInt("id")) {
                return n;
            }
        }
        throw StubServer.fail(404, "Notification not found.");
    }
}
