/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class PdiRoutes {
    private PdiRoutes() {
    }

    static void register(StubServer s) {
    }
}
