/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class NotificationRoutes {
    private NotificationRoutes() {
    }

    static void register(StubServer s) {
    }
}
