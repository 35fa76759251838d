/* Stand-in API routes: the app's configuration, which the sign-in screens load first (see StubServer). */
package in.aldabex.servicedealer.standin;

import org.json.JSONObject;

final class ConfigRoutes {
    private ConfigRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", "V1/etc-config", request -> {
            JSONObject config = new JSONObject(StubServer.data("dealers").getJSONObject("config").toString());
            return StubServer.ok(config.put("admin_token", s.adminToken()));
        });
    }
}
