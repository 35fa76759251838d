/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class EventRoutes {
    private EventRoutes() {
    }

    static void register(StubServer s) {
    }
}
