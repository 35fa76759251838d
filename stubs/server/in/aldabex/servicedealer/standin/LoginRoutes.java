/*
 * Stand-in API routes of one area (see StubServer): the dealer's sign-in. The OTP sign-in issues a random 4-digit
 * OTP per mobile number and prints it (the SMS it would travel by is a device), then checks it once; the password
 * sign-in gives a customer token for a username and password, and customers/me the profile of that token.
 */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class LoginRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> otps = new HashMap<>();

    private LoginRoutes() {
    }

    /** The OTP last issued for a mobile number and not yet used, or null: what the SMS would carry. */
    public static synchronized String issuedOtp(String mobileNumber) {
        return otps.get(mobileNumber);
    }

    private static JSONObject dealer(String field, String value) throws Exception {
        JSONArray dealers = StubServer.dealers();
        for (int i = 0; i < dealers.length(); i++) {
            if (dealers.getJSONObject(i).getString(field).equals(value)) {
                return dealers.getJSONObject(i);
            }
        }
        return null;
    }

    static void register(StubServer s) {
        synchronized (LoginRoutes.class) {
            otps.clear();
        }
        s.route("POST", "V1/etc-send-otp", req -> {
            req.admin();
            JSONObject body = req.json();
            String mobile = body.optString("mobile_number").trim();
            JSONObject dealer = dealer("mobile_number", mobile);
            if (dealer == null) {
                return StubServer.fail(404, "This mobile number is not registered with us.");
            }
            if (dealer.getInt("group_id") != body.optInt("group_id")) {
                return StubServer.raw(200, new JSONArray().put(new JSONObject().put("status", 0)
                        .put("group_id", String.valueOf(dealer.getInt("group_id")))
                        .put("message", "This mobile number does not belong to a dealer.")).toString());
            }
            String otp = String.format("%04d", RANDOM.nextInt(10000));
            synchronized (LoginRoutes.class) {
                otps.put(mobile, otp);
            }
            System.out.println("stand-in: OTP for " + mobile + " is " + otp);
            return StubServer.ok(new JSONObject().put("message", "OTP sent to " + mobile + ".")
                    .put("customer_id", dealer.getString("customer_id"))
                    .put("group_id", String.valueOf(dealer.getInt("group_id"))));
        });
        s.route("POST", "V1/etc-token", req -> {
            req.admin();
            JSONObject body = req.json();
            String mobile = body.optString("mobile_number");
            JSONObject dealer = dealer("mobile_number", mobile);
            String issued = issuedOtp(mobile);
            if (dealer == null || issued == null) {
                return StubServer.fail(400, "Please request an OTP first.");
            }
            if (body.has("customer_id") && !dealer.getString("customer_id").equals(body.getString("customer_id"))) {
                return StubServer.fail(400, "The customer does not match this mobile number.");
            }
            if (!issued.equals(body.optString("otp"))) {
                return StubServer.fail(400, "The OTP you entered is incorrect.");
            }
            synchronized (LoginRoutes.class) {
                otps.remove(mobile);
            }
            return StubServer.ok(new JSONObject().put("message", "Signed in.")
                    .put("customer_id", dealer.getString("customer_id"))
                    .put("mobile_number", mobile)
                    .put("email", dealer.getString("email"))
                    .put("token", s.signIn(dealer))
                    .put("firstname", dealer.getString("firstname"))
                    .put("lastname", dealer.getString("lastname"))
                    .put("profile_picture", dealer.getString("profile_picture")));
        });
        s.route("POST", "V1/integration/customer/token", req -> {
            JSONObject body = req.json();
            JSONObject dealer = dealer("username", body.optString("username"));
            if (dealer == null || !dealer.getString("password").equals(body.optString("password"))) {
                return StubServer.fail(401, "The account sign-in was incorrect. Please check your username and password.");
            }
            return StubServer.raw(200, JSONObject.quote(s.signIn(dealer)));
        });
        s.route("GET", "V1/customers/me", req -> {
            JSONObject dealer = req.customer();
            return StubServer.raw(200, new JSONObject().put("id", dealer.getInt("id"))
                    .put("group_id", dealer.getInt("group_id"))
                    .put("firstname", dealer.getString("firstname"))
                    .put("lastname", dealer.getString("lastname"))
                    .put("email", dealer.getString("email")).toString());
        });
    }
}
