/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StubServer s) {
    }
}
