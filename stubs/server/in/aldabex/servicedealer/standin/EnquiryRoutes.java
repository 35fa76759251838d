/* Stand-in API routes of one area (see StubServer). */
package in.aldabex.servicedealer.standin;

final class EnquiryRoutes {
    private EnquiryRoutes() {
    }

    static void register(StubServer s) {
    }
}
