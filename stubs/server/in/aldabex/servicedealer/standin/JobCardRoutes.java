/*
 * Stand-in API routes of one area (see StubServer): the dealer's job cards, filtered by status and paged; an open
 * repair or service card's details, parts, charges, auto cart and happy code; its closing. Part lines and totals are
 * computed from the parts and charges (parts in warranty cost the customer nothing), a happy code is issued per card
 * and checked, and a card's clock starts when its details are first opened. The SMS a happy code travels by is a
 * device: the stand-in prints the code it issued, and happyCode() hands it to the tests.
 */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class JobCardRoutes {
    private static final String[] MISC_TYPES = {"0", "Machine Work", "Dent/Paint", "Others"};
    private static StubServer server;
    private static JSONObject data;
    private static List<JSONObject> jobs;
    private static final Map<String, String> happyCodes = new HashMap<>();
    private static final Random random = new Random();

    private JobCardRoutes() {
    }

    /** The happy code last issued for a job card and not yet used, or null. */
    public static synchronized String happyCode(String srId) {
        return happyCodes.get(srId);
    }

    static void register(StubServer s) {
        server = s;
        try {
            data = StubServer.data("jobcards");
            jobs = new ArrayList<>();
            happyCodes.clear();
            JSONArray all = data.getJSONArray("jobs");
            for (int i = 0; i < all.length(); i++) {
                jobs.add(new JSONObject(all.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        s.route("GET", "V1/job-card/list/([^/]+)/([^/]+)/([^/]+)", req -> {
            int dealerId = req.customer().getInt("id");
            String status = req.group(1);
            int page = number(req.group(2)), pageSize = number(req.group(3));
            if (page < 1 || pageSize < 1) {
                return StubServer.fail(400, "Invalid page.");
            }
            List<JSONObject> matching = new ArrayList<>();
            for (JSONObject job : jobs) {
                if (job.getInt("dealer_id") == dealerId && ("-1".equals(status) || status.equals(job.getString("job_status")))) {
                    matching.add(job);
                }
            }
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, matching.size()); i++) {
                JSONObject job = matching.get(i);
                rows.put(new JSONObject().put("sr_id", job.getString("sr_id"))
                        .put("job_no_str", "JC-" + job.getString("job_no"))
                        .put("customer_name", job.getJSONObject("customer_detail").optString("customer_name"))
                        .put("service_request_type", job.getString("service_request_type"))
                        .put("service_request_type_str", typeName(job))
                        .put("job_status", job.getString("job_status"))
                        .put("job_status_str", statusName(job.getString("job_status")))
                        .put("created_at", job.getString("created_at"))
                        .put("scheduled_for", job.optString("scheduled_for")));
            }
            int total = matching.size();
            return StubServer.ok(new JSONObject()
                    .put("message", total == 0 ? "No job cards found." : total + " job cards found.")
                    .put("total", total)
                    .put("pages", (total + pageSize - 1) / pageSize)
                    .put("statuses", data.getJSONArray("statuses"))
                    .put("jobs", rows));
        });

        s.route("GET", "V1/job-card/view/([^/]+)", req -> {
            JSONObject job = job(req, req.group(1));
            return StubServer.ok(new JSONObject().put("message", "").put("created_at", job.getString("created_at"))
                    .put("detail", main(job).put("status", 1))
                    .put("open_jobcard", open(job).put("status", 1))
                    .put("close_jobcard", close(job).put("status", 1)));
        });

        s.route("GET", "V1/job-card/main/([^/]+)/([^/]+)/([^/]+)", req -> {
            JSONObject job = openJob(req, req.group(1));
            if (!job.has("opened_at")) {
                job.put("opened_at", format("yyyy-MM-dd HH:mm:ss", new Date()));
            }
            return StubServer.ok(main(job).put("message", ""));
        });

        s.route("POST", "V1/job-card/update-main", req -> {
            JSONObject in = req.json().getJSONObject("data");
            JSONObject job = openJob(req, in.optString("sr_id"));
            String serial = in.optString("serial_number").trim(), engine = in.optString("engine_number").trim();
            if (serial.isEmpty() || engine.isEmpty()) {
                return StubServer.fail(400, "The serial and engine numbers are required.");
            }
            job.getJSONObject("tractor_detail").put("registration_no", in.optString("registration_number").trim())
                    .put("serial_number", serial).put("engine_number", engine);
            return StubServer.ok(new JSONObject().put("message", "Tractor details saved."));
        });

        s.route("GET", "V1/job-card/open/([^/]+)", req ->
                StubServer.ok(open(openJob(req, req.group(1))).put("message", "")));

        s.route("POST", "V1/open-jobcard/update", req -> {
            JSONObject in = req.json().getJSONObject("data");
            JSONObject job = openJob(req, in.optString("sr_id"));
            JSONObject card = in.optJSONObject("jobcard"), partsData = in.optJSONObject("parts_data");
            if (card != null) {
                String meter = card.optString("meter_reading").trim(), fuel = card.optString("fuel_level", "0");
                if (amount(meter) < 0 || number(fuel) < 0 || number(fuel) > 4) {
                    return StubServer.fail(400, "Invalid meter reading or fuel level.");
                }
                job.getJSONObject("jobcard_detail").put("meter_reading", meter).put("fuel_level", fuel);
            }
            if (partsData != null && partsData.has("parts")) {
                JSONArray parts = partsData.getJSONArray("parts");
                for (int i = 0; i < parts.length(); i++) {
                    savePart(job, parts.getJSONObject(i));
                }
            } else if (partsData != null) {
                double labour = amount(partsData.optString("labour_charge"));
                String type = partsData.optString("misc_charge_type", "0");
                if (!java.util.Arrays.asList(MISC_TYPES).contains(type)) {
                    return StubServer.fail(400, "Invalid charge type.");
                }
                double misc = "0".equals(type) ? 0 : amount(partsData.optString("misc_charge"));
                job.getJSONObject("others").put("labour_charge", money(labour))
                        .put("labour_charge_comment", partsData.optString("labour_charge_comment"))
                        .put("misc_charge", money(misc)).put("misc_charge_type", type)
                        .put("misc_charge_comment", "0".equals(type) ? "" : partsData.optString("misc_charge_comment"));
            }
            return StubServer.ok(open(job).put("message", "Job card updated."));
        });

        s.route("POST", "V1/service-remove-job-part", req -> {
            JSONObject in = req.json();
            JSONObject job = openJob(req, in.optString("srid"));
            JSONArray parts = job.getJSONArray("parts");
            for (int i = 0; i < parts.length(); i++) {
                if (parts.getJSONObject(i).getString("part_id").equals(in.optString("job_part_id"))) {
                    parts.remove(i);
                    return StubServer.ok(open(job).put("message", "Part removed."));
                }
            }
            return StubServer.fail(404, "The part is not on this job card.");
        });

        s.route("POST", "V1/spare-parts/auto-cart-place-order", req -> {
            int dealerId = req.customer().getInt("id");
            String cartId = req.json().optString("cartId");
            for (JSONObject job : jobs) {
                JSONObject cart = job.optJSONObject("cart");
                if (job.getInt("dealer_id") == dealerId && cart != null && cart.getString("cart_id").equals(cartId)) {
                    JSONArray items = cart.getJSONArray("items");
                    if (items.length() == 0) {
                        return StubServer.fail(400, "The cart is empty.");
                    }
                    for (int i = 0; i < items.length(); i++) {
                        job.getJSONArray("ordered_items").put(items.getJSONObject(i));
                    }
                    job.put("cart", JSONObject.NULL);
                    return StubServer.ok(new JSONObject().put("message", "Order placed for " + items.length() + " items."));
                }
            }
            return StubServer.fail(404, "Cart not found.");
        });

        s.route("POST", "V1/jobcard/share-happy-code", req -> {
            String srId = req.json().optString("srId");
            JSONObject job = openJob(req, srId);
            if ("1".equals(job.optString("otp_verified"))) {
                return StubServer.fail(400, "The happy code is already verified.");
            }
            if (job.getJSONArray("parts").length() == 0 && totals(job)[3] == 0) {
                return StubServer.fail(400, "Add parts or charges before sharing the happy code.");
            }
            String code = String.format(Locale.US, "%04d", random.nextInt(10000));
            synchronized (JobCardRoutes.class) {
                happyCodes.put(srId, code);
            }
            System.out.println("stand-in: happy code for job card " + srId + " sent to "
                    + job.getJSONObject("customer_detail").optString("mobile_number") + ": " + code);
            return StubServer.ok(new JSONObject().put("message", "The happy code was sent to the customer."));
        });

        s.route("POST", "V1/jobcard/verify-happy-code", req -> {
            JSONObject in = req.json();
            String srId = in.optString("srId");
            JSONObject job = openJob(req, srId);
            String code = happyCode(srId);
            if (code == null) {
                return StubServer.fail(400, "Share the happy code with the customer first.");
            }
            if (!code.equals(in.optString("otp"))) {
                return StubServer.fail(400, "Invalid happy code.");
            }
            synchronized (JobCardRoutes.class) {
                happyCodes.remove(srId);
            }
            job.put("otp_verified", "1");
            return StubServer.ok(new JSONObject().put("message", "Happy code verified."));
        });

        s.route("GET", "V1/job-card/close/([^/]+)", req -> {
            JSONObject job = job(req, req.group(1));
            return StubServer.ok(close(job).put("message", "Grand total: ₹ " + money(totals(job)[3])));
        });

        s.route("POST", "V1/close-jobcart/close", req -> {
            JSONObject in = req.json().getJSONObject("data");
            JSONObject job = openJob(req, in.optString("sr_id"));
            String status = in.optString("status");
            if (!"0".equals(status) && !"1".equals(status) && !"2".equals(status)) {
                return StubServer.fail(400, "Invalid status.");
            }
            if ("1".equals(status) && !"1".equals(job.optString("otp_verified"))) {
                return StubServer.fail(400, "Verify the happy code with the customer before closing the job card.");
            }
            JSONObject closing = job.getJSONObject("close").put("status", status)
                    .put("etc_remark", in.optString("etc_remark")).put("next_jobs", in.optString("next_jobs"))
                    .put("lat", in.optString("lat")).put("long", in.optString("long"));
            job.put("job_status", status);
            if ("1".equals(status)) {
                closing.put("job_closure_time", format("yyyy-MM-dd HH:mm:ss", new Date()));
            }
            String[] messages = {"Job card saved.", "Job card closed.", "Job card cancelled."};
            return StubServer.ok(new JSONObject().put("message", messages[Integer.parseInt(status)]));
        });
    }

    /** Sets the status a card shows in the list, for a card that another area's routes close. */
    static void setStatus(String srId, String status) throws JSONException {
        for (JSONObject job : jobs) {
            if (job.getString("sr_id").equals(srId)) {
                job.put("job_status", status);
            }
        }
    }

    /** The signed-in dealer's job card of that id; a 404 reply otherwise. */
    private static JSONObject job(StubServer.Request req, String srId) throws JSONException {
        int dealerId = req.customer().getInt("id");
        for (JSONObject job : jobs) {
            if (job.getString("sr_id").equals(srId) && job.getInt("dealer_id") == dealerId) {
                return job;
            }
        }
        throw StubServer.fail(404, "Job card not found.");
    }

    /** As job(), for the requests that change a card: it must still be open. */
    private static JSONObject openJob(StubServer.Request req, String srId) throws JSONException {
        JSONObject job = job(req, srId);
        if (!"0".equals(job.getString("job_status"))) {
            throw StubServer.fail(400, "This job card is no longer open.");
        }
        return job;
    }

    private static JSONObject main(JSONObject job) throws JSONException {
        return new JSONObject().put("job_no", job.getString("job_no")).put("job_no_str", "JC-" + job.getString("job_no"))
                .put("left_time", leftTime(job)).put("created_at", job.getString("created_at"))
                .put("tractor_detail", job.optJSONObject("tractor_detail"))
                .put("customer_detail", job.getJSONObject("customer_detail"));
    }

    private static JSONObject open(JSONObject job) throws JSONException {
        JSONArray items = new JSONArray(), parts = job.getJSONArray("parts");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = new JSONObject(parts.getJSONObject(i).toString());
            items.put(part.put("sub_total", money(amount(part.getString("qty")) * amount(part.getString("price"))))
                    .put("part_image", server.url(part.optString("part_image"))));
        }
        double[] totals = totals(job);
        JSONObject others = new JSONObject(job.getJSONObject("others").toString())
                .put("total", money(totals[0])).put("grand_total", money(totals[3]));
        JSONObject cartDetail = new JSONObject().put("cart_id", "").put("cart_items", new JSONArray())
                .put("price_detail", new JSONObject().put("sub_total", "0.00").put("total", "0.00"));
        JSONObject cart = job.optJSONObject("cart");
        if (cart != null) {
            double sum = 0;
            JSONArray cartItems = cart.getJSONArray("items");
            for (int i = 0; i < cartItems.length(); i++) {
                JSONObject item = cartItems.getJSONObject(i);
                sum += amount(item.getString("qty")) * amount(item.getString("price"));
            }
            cartDetail.put("cart_id", cart.getString("cart_id")).put("cart_items", cartItems)
                    .put("price_detail", new JSONObject().put("sub_total", money(sum)).put("total", money(sum)));
        }
        JSONObject detail = new JSONObject(job.getJSONObject("jobcard_detail").toString())
                .put("service_request_type_str", typeName(job));
        return new JSONObject().put("error", "").put("otp_verified", job.optString("otp_verified", "0"))
                .put("jobcard_detail", detail)
                .put("job_parts", new JSONObject().put("item", items).put("others", others))
                .put("cart_detail", cartDetail).put("ordered_items", job.getJSONArray("ordered_items"));
    }

    private static JSONObject close(JSONObject job) throws JSONException {
        double[] totals = totals(job);
        JSONObject details = new JSONObject(job.getJSONObject("close").toString())
                .put("total", money(totals[0])).put("labour_charge", money(totals[1]))
                .put("misc_charge", money(totals[2])).put("grand_total", money(totals[3]));
        return new JSONObject().put("details", details);
    }

    /** The parts the customer pays for, the labour charge, the other charge and their sum. */
    private static double[] totals(JSONObject job) throws JSONException {
        double parts = 0;
        JSONArray items = job.getJSONArray("parts");
        for (int i = 0; i < items.length(); i++) {
            JSONObject part = items.getJSONObject(i);
            if (!"1".equals(part.optString("in_warranty"))) {
                parts += amount(part.getString("qty")) * amount(part.getString("price"));
            }
        }
        JSONObject others = job.getJSONObject("others");
        double labour = amount(others.optString("labour_charge")), misc = amount(others.optString("misc_charge"));
        return new double[]{parts, labour, misc, parts + labour + misc};
    }

    /** Adds a part by its catalogue number (again: one more of it), an "OTHER" part, or changes a part's line. */
    private static void savePart(JSONObject job, JSONObject in) throws JSONException {
        String number = in.optString("part_number").trim();
        if (number.isEmpty()) {
            throw StubServer.fail(400, "A part number is required.");
        }
        JSONArray parts = job.getJSONArray("parts");
        JSONObject part = null;
        int nextId = 1;
        for (int i = 0; i < parts.length(); i++) {
            nextId = Math.max(nextId, parts.getJSONObject(i).getInt("part_id") + 1);
            if (parts.getJSONObject(i).getString("part_number").equalsIgnoreCase(number)) {
                part = parts.getJSONObject(i);
            }
        }
        boolean added = part == null, other = number.startsWith("OTHER");
        if (added && other) {
            if (in.optString("part_name").trim().isEmpty() || !in.has("qty") || !in.has("price")) {
                throw StubServer.fail(400, "An other part needs its name, quantity and price.");
            }
            part = new JSONObject().put("part_number", number).put("part_name", "").put("qty", "0").put("price", "0")
                    .put("is_editable", "1").put("part_image", "");
        } else if (added) {
            JSONArray catalogue = data.getJSONArray("catalogue");
            for (int i = 0; i < catalogue.length() && part == null; i++) {
                if (catalogue.getJSONObject(i).getString("part_number").equalsIgnoreCase(number)) {
                    part = new JSONObject(catalogue.getJSONObject(i).toString()).put("qty", "0").put("is_editable", "0");
                }
            }
            if (part == null) {
                throw StubServer.fail(404, "Part " + number + " is not in the catalogue.");
            }
        }
        int qty = in.has("qty") ? number(in.getString("qty")) : number(part.getString("qty")) + 1;
        double price = in.has("price") ? amount(in.getString("price")) : amount(part.getString("price"));
        if (qty < 1) {
            throw StubServer.fail(400, "The quantity must be at least 1.");
        }
        if (price <= 0) {
            throw StubServer.fail(400, "Invalid price.");
        }
        part.put("qty", String.valueOf(qty)).put("price", money(price));
        if ("1".equals(part.getString("is_editable")) && !in.optString("part_name").trim().isEmpty()) {
            part.put("part_name", in.getString("part_name").trim());
        }
        part.put("in_warranty", "1".equals(in.optString("in_warranty", part.optString("in_warranty", "0"))) ? "1" : "0");
        if (added) {
            parts.put(part.put("part_id", String.valueOf(nextId)));
        }
    }

    /** Time left of the card's limit since it was first opened, "HH:MM:SS"; "00:00:00" once it has run out. */
    private static String leftTime(JSONObject job) throws JSONException {
        if (!job.has("time_limit") || !job.has("opened_at")) {
            return job.has("time_limit") ? job.getString("time_limit") : "";
        }
        String[] limit = job.getString("time_limit").split(":");
        long limitSeconds = Long.parseLong(limit[0]) * 3600 + Long.parseLong(limit[1]) * 60 + Long.parseLong(limit[2]);
        long opened;
        try {
            opened = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(job.getString("opened_at")).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        long left = Math.max(0, limitSeconds - (System.currentTimeMillis() - opened) / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60);
    }

    private static String typeName(JSONObject job) throws JSONException {
        return data.getJSONObject("request_types").optString(job.getString("service_request_type"));
    }

    private static String statusName(String status) throws JSONException {
        JSONArray statuses = data.getJSONArray("statuses");
        for (int i = 0; i < statuses.length(); i++) {
            if (statuses.getJSONObject(i).getString("id").equals(status)) {
                return statuses.getJSONObject(i).getString("value");
            }
        }
        return "";
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw StubServer.fail(400, "Invalid number: " + text);
        }
    }

    /** An amount of money; empty is none. */
    private static double amount(String text) {
        if (text == null || text.trim().isEmpty() || "null".equals(text.trim())) {
            return 0;
        }
        try {
            double value = Double.parseDouble(text.trim());
            if (value < 0) {
                throw StubServer.fail(400, "Invalid amount: " + text);
            }
            return value;
        } catch (NumberFormatException e) {
            throw StubServer.fail(400, "Invalid amount: " + text);
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
