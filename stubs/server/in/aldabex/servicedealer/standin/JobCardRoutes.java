/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class JobCardRoutes {
    private JobCardRoutes() {
    }

    static void register(StubServer s) {
    }
}
