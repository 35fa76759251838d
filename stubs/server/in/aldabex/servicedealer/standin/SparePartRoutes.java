/*
 * Stand-in API routes of the spare-parts area (see StubServer). The dealer's part stock, listed whole, by category or by
 * part number, in pages; the order cart (add, view, change a quantity, remove, place the order, which empties the cart
 * into a purchase order with its po id); the counter-sale cart (add by part number, view, change, remove, place the
 * sale, which takes the parts off the stock); and the state, district, tehsil and village lists. Stock, prices and
 * places come from stubs/data/spareparts.json; totals and taxes are computed.
 */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SparePartRoutes {
    private static final String PAGE = "/([^/]+)/([^/]+)";

    private static final class Line {
        final String itemId;
        final JSONObject part;
        int qty;

        Line(JSONObject part) {
            this.itemId = String.valueOf(++nextId);
            this.part = part;
        }
    }

    private static final class Cart {
        final String id = String.valueOf(++nextId);
        final List<Line> lines = new ArrayList<>();

        Line line(String itemId) {
            for (Line line : lines) {
                if (line.itemId.equals(itemId)) {
                    return line;
                }
            }
            throw StubServer.fail(404, "This item is not in the cart.");
        }

        Line lineOf(JSONObject part) {
            for (Line line : lines) {
                if (line.part == part) {
                    return line;
                }
            }
            Line line = new Line(part);
            lines.add(line);
            return line;
        }
    }

    private static StubServer server;
    private static JSONObject data;
    private static List<JSONObject> parts;
    private static Map<Integer, Cart> carts, sales;
    private static int nextId, orders;

    private SparePartRoutes() {
    }

    static void register(StubServer s) {
        server = s;
        data = StubServer.data("spareparts");
        parts = new ArrayList<>();
        carts = new HashMap<>();
        sales = new HashMap<>();
        nextId = 500;
        orders = 0;
        try {
            JSONArray all = data.getJSONArray("parts");
            for (int i = 0; i < all.length(); i++) {
                parts.add(all.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        StubServer.Handler byCategory = req -> {
            String category = req.group(1);
            List<JSONObject> matching = new ArrayList<>();
            for (JSONObject part : parts) {
                if ("-1".equals(category) || category.equals(part.getString("category_id"))) {
                    matching.add(part);
                }
            }
            return page(req, matching, "No parts found in this category.");
        };
        s.route("GET", "V1/spare-parts/stock/([^/]+)" + PAGE, byCategory);
        s.route("GET", "V1/spare-parts/filter-by-category/([^/]+)" + PAGE, byCategory);
        s.route("GET", "V1/spare-parts/search-partnumber/([^/]+)" + PAGE, req -> {
            String query = req.group(1).trim().toUpperCase(Locale.ROOT);
            List<JSONObject> matching = new ArrayList<>();
            for (JSONObject part : parts) {
                if (part.getString("part_number").toUpperCase(Locale.ROOT).contains(query)) {
                    matching.add(part);
                }
            }
            return page(req, matching, "No part number matches " + req.group(1) + ".");
        });

        s.route("POST", "V1/spare-parts/add-to-cart", req -> {
            Cart cart = cart(carts, req.customer());
            String partId = req.json().optString("partId");
            for (JSONObject part : parts) {
                if (part.getString("part_id").equals(partId)) {
                    cart.lineOf(part).qty++;
                    return StubServer.ok(new JSONObject().put("message", part.getString("part_name") + " added to the cart.")
                            .put("cart_detail", totals(cart)));
                }
            }
            return StubServer.fail(404, "Part not found.");
        });
        s.route("GET", "V1/spare-parts/view-cart", req -> {
            JSONObject dealer = req.customer();
            Cart cart = cart(carts, dealer);
            JSONObject address = new JSONObject()
                    .put("name", dealer.getString("firstname") + " " + dealer.getString("lastname"))
                    .put("address", data.getJSONObject("addresses").optString(String.valueOf(dealer.getInt("id"))));
            return StubServer.ok(new JSONObject()
                    .put("message", cart.lines.isEmpty() ? "Your cart is empty." : cart.lines.size() + " parts in the cart.")
                    .put("cart_id", cart.id).put("cart_items", items(cart)).put("address", address)
                    .put("price_detail", totals(cart)));
        });
        s.route("POST", "V1/spare-parts/update-item-qty", req -> {
            JSONObject body = req.json();
            Cart cart = ownCart(req, body.optString("cartId"));
            Line line = cart.line(body.optString("itemId"));
            int qty = quantity(body.optString("quantity"));
            if (qty < 1) {
                return refuse("The quantity must be a whole number of at least 1.");
            }
            line.qty = qty;
            return StubServer.ok(new JSONObject().put("message", "Quantity updated.").put("price_detail", totals(cart)));
        });
        s.route("POST", "V1/spare-parts/remove-cart-item", req -> {
            JSONObject body = req.json();
            Cart cart = ownCart(req, body.optString("cartId"));
            cart.lines.remove(cart.line(body.optString("itemId")));
            return StubServer.ok(new JSONObject().put("message", "Item removed from the cart."));
        });
        s.route("POST", "V1/spare-parts/place-order", req -> {
            Cart cart = ownCart(req, req.json().optString("cartId"));
            if (cart.lines.isEmpty()) {
                return refuse("Your cart is empty.");
            }
            carts.remove(req.customer().getInt("id"));
            String poId = String.valueOf(7000 + ++orders);
            return StubServer.ok(new JSONObject().put("message", "Order PO-" + poId + " placed.")
                    .put("po_id", poId).put("po_id_str", "PO-" + poId));
        });

        s.route("GET", "V1/spare-parts/view-sell-cart", req -> sellCart(cart(sales, req.customer()), "Sale cart"));
        s.route("POST", "V1/spare-parts/add-sell-product", req -> {
            Cart cart = cart(sales, req.customer());
            String number = req.json().optString("partNumber").trim();
            for (JSONObject part : parts) {
                if (part.getString("part_number").equalsIgnoreCase(number)) {
                    Line line = cart.lineOf(part);
                    if (line.qty + 1 > part.getInt("qty")) {
                        if (line.qty == 0) {
                            cart.lines.remove(line);
                        }
                        return StubServer.fail(400, "Only " + part.getInt("qty") + " of " + number + " in stock.");
                    }
                    line.qty++;
                    return sellCart(cart, part.getString("part_name") + " added.");
                }
            }
            return StubServer.fail(404, "Part number " + number + " not found.");
        });
        s.route("POST", "V1/spare-parts/update-sell-item-qty", req -> {
            JSONObject body = req.json();
            Cart cart = cart(sales, req.customer());
            Line line = cart.line(body.optString("itemId"));
            int qty = quantity(body.optString("quantity"));
            if (qty < 1 || qty > line.part.getInt("qty")) {
                return StubServer.fail(400, "The quantity must be between 1 and " + line.part.getInt("qty") + ".");
            }
            line.qty = qty;
            return sellCart(cart, "Quantity updated.");
        });
        s.route("POST", "V1/spare-parts/remove-sell-item", req -> {
            Cart cart = cart(sales, req.customer());
            cart.lines.remove(cart.line(req.json().optString("saleItemId")));
            return sellCart(cart, "Item removed.");
        });
        s.route("POST", "V1/spare-parts/sell-product/place-order", req -> {
            JSONObject dealer = req.customer();
            Cart cart = cart(sales, dealer);
            JSONObject customer = req.json().optJSONObject("data");
            if (cart.lines.isEmpty()) {
                return StubServer.fail(400, "There are no items in the cart.");
            }
            if (customer == null || !customer.optString("mobile").matches("[0-9]{10}")) {
                return StubServer.fail(400, "A 10-digit mobile number is required.");
            }
            String place = checkPlace(customer);
            if (place != null) {
                return StubServer.fail(400, place);
            }
            String total = totals(cart).getString("total");
            for (Line line : cart.lines) {
                line.part.put("qty", line.part.getInt("qty") - line.qty);
            }
            sales.remove(dealer.getInt("id"));
            return StubServer.ok(new JSONObject().put("message", "Sale of \u20B9 " + total + " placed."));
        });

        s.route("GET", "V1/m-get-states", req -> places(req, "states", "country_id"));
        s.route("GET", "V1/m-get-districts", req -> places(req, "districts", "state_id"));
        s.route("GET", "V1/m-get-tehsils", req -> places(req, "tehsils", "district_id"));
        s.route("GET", "V1/m-get-villages", req -> places(req, "villages", "tehsil_id"));
    }

    /** One page of the matching parts, with the categories and the dealer's cart summary. */
    private static StubServer.Reply page(StubServer.Request req, List<JSONObject> matching, String none)
            throws JSONException {
        Cart cart = cart(carts, req.customer());
        int page = quantity(req.group(2)), size = quantity(req.group(3));
        if (page < 1 || size < 1) {
            return StubServer.fail(400, "Invalid page.");
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, matching.size()); i++) {
            JSONObject part = matching.get(i);
            int qty = part.getInt("qty");
            rows.put(new JSONObject().put("part_id", part.getString("part_id"))
                    .put("part_number", part.getString("part_number")).put("part_name", part.getString("part_name"))
                    .put("qty", String.valueOf(qty))
                    .put("stock_status_str", qty == 0 ? "Out of stock" : qty < 5 ? "Low stock" : "In stock")
                    .put("image", server.url(part.optString("image"))).put("price", money(paise(part)))
                    .put("warranty", part.getString("warranty")));
        }
        return StubServer.ok(new JSONObject().put("message", matching.isEmpty() ? none : matching.size() + " parts found.")
                .put("total", matching.size()).put("pages", (matching.size() + size - 1) / size).put("parts", rows)
                .put("categories", data.getJSONArray("categories")).put("cart_detail", totals(cart)));
    }

    private static Cart cart(Map<Integer, Cart> carts, JSONObject dealer) throws JSONException {
        Cart cart = carts.get(dealer.getInt("id"));
        if (cart == null) {
            cart = new Cart();
            carts.put(dealer.getInt("id"), cart);
        }
        return cart;
    }

    /** The dealer's order cart, which must be the one the app names. */
    private static Cart ownCart(StubServer.Request req, String cartId) throws JSONException {
        Cart cart = cart(carts, req.customer());
        if (!cart.id.equals(cartId)) {
            throw StubServer.fail(404, "Cart not found.");
        }
        return cart;
    }

    private static StubServer.Reply sellCart(Cart cart, String message) throws JSONException {
        return StubServer.ok(new JSONObject().put("message", message).put("cart_items", items(cart))
                .put("cart_detail", totals(cart)));
    }

    private static JSONArray items(Cart cart) throws JSONException {
        JSONArray items = new JSONArray();
        for (Line line : cart.lines) {
            items.put(new JSONObject().put("cart_item_id", line.itemId).put("image", server.url(line.part.optString("image")))
                    .put("part_number", line.part.getString("part_number"))
                    .put("part_name", line.part.getString("part_name"))
                    .put("price", money(paise(line.part))).put("qty", String.valueOf(line.qty)));
        }
        return items;
    }

    /** The item count and the amounts: sub total, CGST and SGST at the data's rates (no IGST), total. */
    private static JSONObject totals(Cart cart) throws JSONException {
        long subTotal = 0;
        int count = 0;
        for (Line line : cart.lines) {
            subTotal += paise(line.part) * line.qty;
            count += line.qty;
        }
        JSONObject tax = data.getJSONObject("tax");
        long cgst = Math.round(subTotal * tax.getDouble("cgst_percent") / 100);
        long sgst = Math.round(subTotal * tax.getDouble("sgst_percent") / 100);
        return new JSONObject().put("cart_id", cart.id).put("count", count).put("sub_total", money(subTotal))
                .put("cgst", money(cgst)).put("sgst", money(sgst)).put("igst", money(0))
                .put("total", money(subTotal + cgst + sgst));
    }

    private static long paise(JSONObject part) throws JSONException {
        return Math.round(part.getDouble("price") * 100);
    }

    private static String money(long paise) {
        return String.format(Locale.ROOT, "%d.%02d", paise / 100, paise % 100);
    }

    /** A whole number, or 0 for anything else. */
    private static int quantity(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A reply the app reads as a refusal: [ {"status":0, "message":...} ]. */
    private static StubServer.Reply refuse(String message) throws JSONException {
        return StubServer.raw(200, new JSONArray().put(new JSONObject().put("status", 0).put("message", message))
                .toString());
    }

    /** The entries of one level of places under the parent id given in the query. */
    private static StubServer.Reply places(StubServer.Request req, String level, String parentKey)
            throws JSONException {
        req.customer();
        JSONArray all = data.getJSONArray(level), matching = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(parentKey).equals(req.query(parentKey))) {
                matching.put(all.getJSONObject(i));
            }
        }
        return StubServer.okArray(matching);
    }

    /** Why the chosen state, district, tehsil and village do not lie one within the other, or null when they do. */
    private static String checkPlace(JSONObject customer) throws JSONException {
        String[][] levels = {{"village", "villages", "tehsil_id"}, {"tehsil", "tehsils", "district_id"},
                {"district", "districts", "state_id"}, {"state", "states", null}};
        for (int i = 0; i < levels.length; i++) {
            String id = chosen(customer, levels[i][0]);
            for (int j = i; id != null && j < levels.length; j++) {
                JSONObject place = null;
                JSONArray all = data.getJSONArray(levels[j][1]);
                for (int k = 0; k < all.length(); k++) {
                    if (all.getJSONObject(k).getString("id").equals(id)) {
                        place = all.getJSONObject(k);
                    }
                }
                if (place == null) {
                    return "Unknown " + levels[j][0] + ".";
                }
                id = levels[j][2] == null ? null : place.getString(levels[j][2]);
                String above = j + 1 < levels.length ? chosen(customer, levels[j + 1][0]) : null;
                if (above != null && !above.equals(id)) {
                    return "The " + levels[i][0] + " is not in the chosen " + levels[j + 1][0] + ".";
                }
            }
        }
        return null;
    }

    /** A chosen place id; "" and the placeholder's "0" choose none. */
    private static String chosen(JSONObject customer, String key) {
        String id = customer.optString(key);
        return id.isEmpty() || "0".equals(id) ? null : id;
    }
}
