/*
 * Stand-in API routes of one area (see StubServer): the events, their status worked out from their dates (0 coming
 * soon, 1 open, 2 closed), paged and filtered by it, and the dealers' to-do submissions, kept here and shown back in
 * the event's details.
 */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class EventRoutes {
    /** Submissions by dealer id and to-do id: {"comment", "attachment": [urls]}. */
    private static final Map<String, JSONObject> submissions = new HashMap<>();

    private EventRoutes() {
    }

    static void register(StubServer s) {
        submissions.clear();
        JSONObject data = StubServer.data("events");

        s.route("GET", "V1/events/self/([^/]+)/([^/]+)/([^/]+)", req -> {
            req.customer();
            String status = req.group(1);
            int page, pageSize;
            try {
                page = Integer.parseInt(req.group(2));
                pageSize = Integer.parseInt(req.group(3));
            } catch (NumberFormatException e) {
                return StubServer.fail(400, "Invalid page.");
            }
            if (page < 1 || pageSize < 1) {
                return StubServer.fail(400, "Invalid page.");
            }
            JSONArray all = data.getJSONArray("events"), matching = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject event = all.getJSONObject(i);
                if (status.equals(String.valueOf(status(event)))) {
                    matching.put(new JSONObject().put("event_id", event.getString("event_id"))
                            .put("event_name", event.getString("event_name"))
                            .put("short_description", event.getString("short_description"))
                            .put("start_date", event.getString("start_date"))
                            .put("end_date", event.getString("end_date")));
                }
            }
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, matching.length()); i++) {
                rows.put(matching.getJSONObject(i));
            }
            int total = matching.length();
            return StubServer.ok(new JSONObject()
                    .put("message", total == 0 ? "No events found." : total + " events found.")
                    .put("total", total)
                    .put("pages", (total + pageSize - 1) / pageSize)
                    .put("events", rows)
                    .put("event_status", data.getJSONArray("event_status")));
        });

        s.route("GET", "V1/events/self/([^/]+)", req -> {
            JSONObject dealer = req.customer();
            JSONObject event = new JSONObject(find(data, req.group(1)).toString());
            event.put("event_status", status(event));
            JSONArray todos = event.getJSONArray("todo_items");
            for (int i = 0; i < todos.length(); i++) {
                JSONObject todo = todos.getJSONObject(i);
                JSONObject submission = submissions.get(dealer.getInt("id") + "/" + todo.getInt("todo_item_id"));
                todo.put("submission_status", submission == null ? 0 : 1);
                todo.put("submission_detail", submission == null ? new JSONArray() : new JSONArray().put(submission));
            }
            return StubServer.ok(new JSONObject().put("message", "Event found.").put("events", new JSONArray().put(event)));
        });

        s.route("POST", "V1/events/submissions", req -> {
            JSONObject dealer = req.customer();
            JSONObject body = req.json().optJSONObject("data");
            if (body == null || body.optJSONArray("todo_items") == null || body.getJSONArray("todo_items").length() == 0) {
                return StubServer.fail(400, "Nothing to submit.");
            }
            JSONObject event = find(data, body.optString("event_id"));
            if (status(event) != 1) {
                return StubServer.fail(400, "This event is not open for submissions.");
            }
            JSONArray items = body.getJSONArray("todo_items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject todo = todo(event, item.optString("todo_item_id"));
                String key = dealer.getInt("id") + "/" + todo.getInt("todo_item_id");
                if (submissions.containsKey(key)) {
                    return StubServer.fail(400, "\"" + todo.getString("todo_name") + "\" is already submitted.");
                }
                if (item.optString("todo_item_comment").trim().isEmpty()) {
                    return StubServer.fail(400, "A comment is required.");
                }
                JSONArray images = item.optJSONArray("todo_item_attachments");
                int count = images == null ? 0 : images.length();
                if (count > 0 && todo.getInt("todo_attachment") != 1) {
                    return StubServer.fail(400, "\"" + todo.getString("todo_name") + "\" takes no images.");
                }
                if (count > 3) {
                    return StubServer.fail(400, "At most 3 images can be sent.");
                }
                JSONArray urls = new JSONArray();
                for (int j = 0; j < count; j++) {
                    byte[] image;
                    try {
                        image = Base64.getDecoder().decode(images.getString(j));
                    } catch (IllegalArgumentException e) {
                        return StubServer.fail(400, "An image could not be read.");
                    }
                    if (image.length < 3 || (image[0] & 0xff) != 0xFF || (image[1] & 0xff) != 0xD8) {
                        return StubServer.fail(400, "Images must be JPEG.");
                    }
                    String path = "media/events/" + event.getString("event_id") + "/submissions/"
                            + dealer.getInt("id") + "-" + todo.getInt("todo_item_id") + "-" + (j + 1) + ".jpg";
                    s.store(path, image);
                    urls.put(s.url(path));
                }
                submissions.put(key, new JSONObject().put("comment", item.getString("todo_item_comment")).put("attachment", urls));
            }
            return StubServer.ok(new JSONObject().put("message", "Your submission has been saved."));
        });
    }

    /** 0 before the start, 1 until the end, 2 after it. */
    private static int status(JSONObject event) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        if (now.compareTo(event.getString("start_date")) < 0) {
            return 0;
        }
        return now.compareTo(event.getString("end_date")) <= 0 ? 1 : 2;
    }

    private static JSONObject find(JSONObject data, String id) throws JSONException {
        JSONArray all = data.getJSONArray("events");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("event_id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw StubServer.fail(404, "Event not found.");
    }

    private static JSONObject todo(JSONObject event, String id) throws JSONException {
        JSONArray todos = event.getJSONArray("todo_items");
        for (int i = 0; i < todos.length(); i++) {
            if (String.valueOf(todos.getJSONObject(i).getInt("todo_item_id")).equals(id)) {
                return todos.getJSONObject(i);
            }
        }
        throw StubServer.fail(404, "To-do item not found.");
    }
}
