/*
 * Stand-in API routes of one area (see StubServer): the dealer's PDI cards (their details, observations, parts, cart
 * and ordered items) and installation cards (their certificate: photos, the 22 checks, the customer's OTP). Saved
 * observations replace the card's list; part lines and totals are computed (parts in warranty cost nothing); an
 * installation OTP is issued per card and checked, and completing needs the OTP, the four photos and every check.
 * The SMS an OTP travels by is a device: the stand-in prints the code it issued, and installationOtp() hands it to
 * the tests.
 */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class PdiRoutes {
    private static final String[] PHOTOS = {"image_first", "image_second", "signed_do", "rto_receipt"};
    private static List<JSONObject> pdiCards, installationCards;
    private static final Map<String, String> otps = new HashMap<>();
    private static final Random random = new Random();

    private PdiRoutes() {
    }

    /** The installation OTP last issued for a card and not yet used, or null. */
    public static synchronized String installationOtp(String srId) {
        return otps.get(srId);
    }

    static void register(StubServer s) {
        try {
            JSONObject data = StubServer.data("pdi");
            pdiCards = copy(data.getJSONArray("pdi_cards"));
            installationCards = copy(data.getJSONArray("installation_cards"));
            otps.clear();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        s.route("GET", "V1/job-card/pdi/([^/]+)", req -> {
            JSONObject card = card(pdiCards, req, req.group(1));
            JSONObject reply = new JSONObject().put("message", "").put("id", card.getString("sr_id"))
                    .put("current_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("pdi_data", card.get("pdi_data")).put("observations", card.getJSONArray("observations"))
                    .put("ordered_items", card.getJSONArray("ordered_items"));
            for (String key : new String[]{"dealer_code", "dealer_name", "engine_number", "serial_number", "model"}) {
                reply.put(key, card.getString(key));
            }
            return StubServer.ok(reply.put("job_parts", parts(card)).put("cart_detail", cart(card)));
        });

        s.route("POST", "V1/service-request-pdi", req -> {
            JSONObject in = req.json();
            JSONObject card = card(pdiCards, req, in.optString("srid"));
            if (!"0".equals(card.getString("job_status"))) {
                return StubServer.fail(400, "The PDI of this job card is already done.");
            }
            JSONObject sent = in.optJSONObject("observations");
            JSONArray rows = sent == null ? null : sent.optJSONArray("observation");
            if (rows == null || rows.length() == 0) {
                return StubServer.fail(400, "Add at least one observation.");
            }
            JSONArray saved = card.getJSONArray("observations"), kept = new JSONArray();
            int nextId = 1;
            for (int i = 0; i < saved.length(); i++) {
                nextId = Math.max(nextId, saved.getJSONObject(i).getInt("id") + 1);
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String observe = row.optString("observe").trim(), action = row.optString("action").trim();
                if (observe.isEmpty() || action.isEmpty()) {
                    return StubServer.fail(400, "Each observation needs what was seen and the action taken.");
                }
                int id = row.optInt("id", 0);
                if (id != 0 && !has(saved, id)) {
                    return StubServer.fail(400, "Observation " + id + " is not on this job card.");
                }
                kept.put(new JSONObject().put("id", id == 0 ? nextId++ : id).put("observe", observe).put("action", action));
            }
            card.put("observations", kept).put("need_replace", sent.optInt("need_replace") == 1 ? 1 : 0);
            return StubServer.ok(new JSONObject().put("message", "Observations saved."));
        });

        s.route("GET", "V1/job-card/installation/([^/]+)", req -> {
            JSONObject card = card(installationCards, req, req.group(1));
            JSONObject jobCard = new JSONObject(card.toString());
            jobCard.remove("options");
            for (String photo : PHOTOS) {
                jobCard.put(photo, s.url(card.getString(photo)));
            }
            for (int i = 1; i <= 22; i++) {
                jobCard.put("option_" + i, String.valueOf(card.getString("options").charAt(i - 1)));
            }
            return StubServer.ok(new JSONObject().put("message", "").put("job_card_data", jobCard));
        });

        s.route("POST", "V1/send-installation-otp", req -> {
            String srId = req.json().optString("srid");
            JSONObject card = editable(req, srId);
            String code = String.format(Locale.US, "%04d", random.nextInt(10000));
            synchronized (PdiRoutes.class) {
                otps.put(srId, code);
            }
            System.out.println("stand-in: installation OTP for job card " + srId + " sent to "
                    + card.optString("customer_mobile") + ": " + code);
            return StubServer.ok(new JSONObject().put("message", "The OTP was sent to the customer."));
        });

        s.route("POST", "V1/verify-installation-otp", req -> {
            JSONObject in = req.json();
            String srId = in.optString("srid");
            JSONObject card = editable(req, srId);
            String code = installationOtp(srId);
            if (code == null) {
                return StubServer.fail(400, "Send the OTP to the customer first.");
            }
            if (!code.equals(in.optString("otp"))) {
                return StubServer.fail(400, "Invalid OTP.");
            }
            synchronized (PdiRoutes.class) {
                otps.remove(srId);
            }
            card.put("otp_verified", "1");
            return StubServer.ok(new JSONObject().put("message", "OTP verified."));
        });

        s.route("POST", "V1/service-request-installation", req -> {
            JSONObject in = req.json().optJSONObject("service_request_installation");
            if (in == null) {
                return StubServer.fail(400, "The installation details are missing.");
            }
            JSONObject card = editable(req, in.optString("srid"));
            if (!card.getString("id").equals(in.optString("job_no"))) {
                return StubServer.fail(400, "The job number does not match this job card.");
            }
            Map<String, byte[]> photos = new HashMap<>();
            for (String photo : PHOTOS) {
                if (in.has(photo)) {
                    byte[] jpeg;
                    try {
                        jpeg = Base64.getMimeDecoder().decode(in.getString(photo));
                    } catch (IllegalArgumentException e) {
                        jpeg = new byte[0];
                    }
                    if (jpeg.length < 2 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
                        return StubServer.fail(400, "The photo " + photo + " is not a JPEG image.");
                    }
                    photos.put(photo, jpeg);
                }
            }
            StringBuilder options = new StringBuilder();
            for (int i = 1; i <= 22; i++) {
                options.append(in.optBoolean("option_" + i) ? '1' : '0');
            }
            boolean complete = in.has("editable_sd") && in.optInt("editable_sd", 1) == 0;
            if (complete) {
                if (!"1".equals(card.getString("otp_verified"))) {
                    return StubServer.fail(400, "Verify the customer's OTP before completing the installation.");
                }
                for (String photo : PHOTOS) {
                    if (!photos.containsKey(photo) && card.getString(photo).isEmpty()) {
                        return StubServer.fail(400, "All four photos are needed to complete the installation.");
                    }
                }
                if (options.indexOf("0") >= 0) {
                    return StubServer.fail(400, "All the installation points must be confirmed.");
                }
            }
            for (Map.Entry<String, byte[]> photo : photos.entrySet()) {
                String path = "media/installation/" + card.getString("sr_id") + "/" + photo.getKey() + ".jpg";
                s.store(path, photo.getValue());
                card.put(photo.getKey(), path);
            }
            card.put("options", options.toString()).put("lat", in.optDouble("lat", 0)).put("long", in.optDouble("long", 0));
            if (complete) {
                card.put("editable_sd", "0").put("job_status", "1");
                JobCardRoutes.setStatus(card.getString("sr_id"), "1");
            }
            return StubServer.ok(new JSONObject().put("message",
                    complete ? "Installation completed." : "Installation certificate saved."));
        });
    }

    private static List<JSONObject> copy(JSONArray all) throws JSONException {
        List<JSONObject> cards = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            cards.add(new JSONObject(all.getJSONObject(i).toString()));
        }
        return cards;
    }

    /** The signed-in dealer's card of that id; a 404 reply otherwise. */
    private static JSONObject card(List<JSONObject> cards, StubServer.Request req, String srId) throws JSONException {
        int dealerId = req.customer().getInt("id");
        for (JSONObject card : cards) {
            if (card.getString("sr_id").equals(srId) && card.getInt("dealer_id") == dealerId) {
                return card;
            }
        }
        throw StubServer.fail(404, "Job card not found.");
    }

    /** An installation card whose certificate can still be changed. */
    private static JSONObject editable(StubServer.Request req, String srId) throws JSONException {
        JSONObject card = card(installationCards, req, srId);
        if ("0".equals(card.getString("editable_sd"))) {
            throw StubServer.fail(400, "The installation of this job card is already complete.");
        }
        return card;
    }

    private static boolean has(JSONArray observations, int id) throws JSONException {
        for (int i = 0; i < observations.length(); i++) {
            if (observations.getJSONObject(i).getInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    /** The card's part lines and charges; parts in warranty cost the customer nothing. */
    private static JSONObject parts(JSONObject card) throws JSONException {
        JSONArray items = new JSONArray(), parts = card.getJSONArray("parts");
        double total = 0;
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = new JSONObject(parts.getJSONObject(i).toString());
            double line = "1".equals(part.getString("in_warranty")) ? 0
                    : Double.parseDouble(part.getString("qty")) * Double.parseDouble(part.getString("price"));
            total += line;
            items.put(part.put("sub_total", money(line)).put("is_editable", "0"));
        }
        double labour = Double.parseDouble(card.getString("labour_charge"));
        double misc = Double.parseDouble(card.getString("misc_charge"));
        JSONObject others = new JSONObject().put("labour_charge", money(labour)).put("labour_charge_comment", "")
                .put("misc_charge", money(misc)).put("misc_charge_type", "0").put("misc_charge_comment", "")
                .put("total", money(total)).put("grand_total", money(total + labour + misc));
        return new JSONObject().put("item", items).put("others", others);
    }

    private static JSONObject cart(JSONObject card) throws JSONException {
        JSONObject cart = card.optJSONObject("cart");
        JSONArray items = cart == null ? new JSONArray() : cart.getJSONArray("items");
        double sum = 0;
        for (int i = 0; i < items.length(); i++) {
            sum += Double.parseDouble(items.getJSONObject(i).getString("qty"))
                    * Double.parseDouble(items.getJSONObject(i).getString("price"));
        }
        return new JSONObject().put("cart_id", cart == null ? "" : cart.getString("cart_id")).put("cart_items", items)
                .put("price_detail", new JSONObject().put("sub_total", money(sum)).put("total", money(sum)));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
