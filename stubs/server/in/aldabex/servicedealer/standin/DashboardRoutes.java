/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class DashboardRoutes {
    private DashboardRoutes() {
    }

    static void register(StubServer s) {
    }
}
