/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class SparePartRoutes {
    private SparePartRoutes() {
    }

    static void register(StubServer s) {
    }
}
