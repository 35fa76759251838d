/* Stand-in API routes of one area (see StubServer): the dealer's enquiries, filtered by status and paged. */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONObject;

final class EnquiryRoutes {
    private EnquiryRoutes() {
    }

    static void register(StubServer s) {
        JSONObject data = StubServer.data("enquiries");
        s.route("GET", "V1/customer-enquiry/generated-enquiry-list/([^/]+)/([^/]+)/([^/]+)/([^/]+)/([^/]+)", req -> {
            JSONObject dealer = req.customer();
            String status = req.group(3);
            int page, pageSize;
            try {
                page = Integer.parseInt(req.group(4));
                pageSize = Integer.parseInt(req.group(5));
            } catch (NumberFormatException e) {
                return StubServer.fail(400, "Invalid page.");
            }
            if (page < 1 || pageSize < 1) {
                return StubServer.fail(400, "Invalid page.");
            }
            JSONArray all = data.getJSONArray("enquiries"), matching = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject enquiry = all.getJSONObject(i);
                if (enquiry.getInt("dealer_id") == dealer.getInt("id")
                        && ("0".equals(status) || status.equals(enquiry.getString("status")))) {
                    matching.put(enquiry);
                }
            }
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, matching.length()); i++) {
                rows.put(matching.getJSONObject(i));
            }
            int total = matching.length();
            return StubServer.ok(new JSONObject()
                    .put("message", total == 0 ? "No enquiries found." : total + " enquiries found.")
                    .put("total", total)
                    .put("pages", (total + pageSize - 1) / pageSize)
                    .put("data", rows)
                    .put("statuses", data.getJSONArray("statuses")));
        });
    }
}
