/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(StubServer s) {
    }
}
