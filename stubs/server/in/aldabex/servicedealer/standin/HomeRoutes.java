/*
 * Stand-in API routes of one area (see StubServer): the home screen's figures, computed for the signed-in dealer
 * from stubs/data/home.json and the dealer's unread notifications, the device's push-token registration, and the
 * logout that ends the session and drops the device's push token.
 */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class HomeRoutes {
    /** Push tokens by dealer id and device id ("101/device"). */
    private static final Map<String, String> pushTokens = new HashMap<>();
    private static final String[] CRITICAL = {"service_request", "job_card", "event"};
    private static final String[] CRITICAL_KEYS = {"service_request", "job_card", "events"};
    private static final String[] UPDATES = {"service_request", "job_card", "enquiry", "event", "spare_part", "catalogue", "training"};
    private static final String[] UPDATE_KEYS = {"service_request", "job_card", "enquires", "events", "spare_parts", "catalogue", "training"};

    private HomeRoutes() {
    }

    /** The push token registered for a dealer's device, or null. */
    public static synchronized String pushToken(int dealerId, String deviceId) {
        return pushTokens.get(dealerId + "/" + deviceId);
    }

    static void register(StubServer s) {
        synchronized (HomeRoutes.class) {
            pushTokens.clear();
        }
        JSONObject data = StubServer.data("home");
        s.route("GET", "V1/etc/home-activity", req -> {
            int dealer = req.customer().getInt("id");
            JSONArray items = data.getJSONArray("items");
            JSONObject critical = new JSONObject(), updates = new JSONObject();
            for (int k = 0; k < CRITICAL.length; k++) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.getInt("dealer") == dealer && item.getString("kind").equals(CRITICAL[k]) && item.getBoolean("critical")) {
                        list.put(new JSONObject().put("title", item.getString("title")).putOpt("event_id", item.opt("event_id")));
                    }
                }
                critical.put(CRITICAL_KEYS[k], new JSONObject().put("list", list));
            }
            for (int k = 0; k < UPDATES.length; k++) {
                int count = 0;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.getInt("dealer") == dealer && item.getString("kind").equals(UPDATES[k]) && item.getBoolean("new")) {
                        count++;
                    }
                }
                updates.put(UPDATE_KEYS[k], count);
            }
            JSONObject offer = new JSONObject();
            JSONArray offers = data.getJSONArray("special_offers");
            for (int i = 0; i < offers.length() && !offer.has("image"); i++) {
                JSONArray dealers = offers.getJSONObject(i).getJSONArray("dealers");
                for (int j = 0; j < dealers.length(); j++) {
                    if (dealers.getInt(j) == dealer) {
                        offer.put("image", s.url(offers.getJSONObject(i).getString("image")));
                    }
                }
            }
            JSONArray trainings = new JSONArray(data.getJSONArray("trainings").toString());
            for (int i = 0; i < trainings.length(); i++) {
                trainings.getJSONObject(i).put("image", s.url(trainings.getJSONObject(i).getString("image")));
            }
            return StubServer.ok(new JSONObject()
                    .put("notification_count", NotificationRoutes.unread(dealer))
                    .put("critical_list", critical)
                    .put("trainings", trainings)
                    .put("special_offer", offer)
                    .put("updates", updates));
        });
        s.route("POST", "V1/etc/push-token", req -> {
            JSONObject dealer = req.customer(), body = req.json();
            if (body.optString("token").isEmpty() || body.optString("device_id").isEmpty()) {
                return StubServer.fail(400, "The device id and the token are required.");
            }
            synchronized (HomeRoutes.class) {
                pushTokens.put(dealer.getInt("id") + "/" + body.getString("device_id"), body.getString("token"));
            }
            return StubServer.ok(new JSONObject().put("message", "Push token saved."));
        });
        s.route("GET", "V1/etc/profile-logout/([^/]+)/([^/]+)", req -> {
            JSONObject dealer = req.customer();
            synchronized (HomeRoutes.class) {
                pushTokens.remove(dealer.getInt("id") + "/" + req.group(1));
            }
            s.signOut(req.token);
            return StubServer.ok(new JSONObject().put("message", "You have been logged out."));
        });
    }
}
