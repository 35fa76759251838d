/*
 * Maps a notification type string to the screen that opens inside HomeActivity's container.
 * Service-request types open ServiceRequestFragment with argument "0", "1" or "3". Event types
 * open EventDetailsFragment for serviceId. Feedback types open the detail screen when the id is
 * usable, otherwise the notification list. Matched types add their screen on top and push it to
 * the back stack, so the back key returns to the current screen. Any other type replaces the
 * container with HomeFragment and does not record the change.
 */
package in.aldabex.servicedealer.notification;

import android.content.Context;
import android.support.v4.app.Fragment;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.events.EventDetailsFragment;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.homeScreen.HomeFragment;
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;

public final class NotificationNavigator {
    /**
     * context must be a HomeActivity, or each cast throws ClassCastException. A null type throws
     * NullPointerException, because a switch on a String calls hashCode.
     */
    public static void openTarget(Context context, String type, String notificationId, String serviceId, String heading) {
        Fragment myFragment;


        switch (type) {
            case "pdi_create":
            case "installation_create":
            case "service_create":
                // The same argument goes to all three create types; the reschedule and close
                // groups below use "1" and "3".
                myFragment = ServiceRequestFragment.newInstance("0");
                ((HomeActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, myFragment).addToBackStack(ServiceRequestFragment.class.getName()).commit();
                break;

            case "installation_reschedule":
            case "sr_reschedule":
                myFragment = ServiceRequestFragment.newInstance("1");
                ((HomeActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, myFragment).addToBackStack(ServiceRequestFragment.class.getName()).commit();
                break;

            case "pdi_close":
            case "installation_close":
            case "service_close":
                myFragment = ServiceRequestFragment.newInstance("3");
                ((HomeActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, myFragment).addToBackStack(ServiceRequestFragment.class.getName()).commit();
                break;

            case "assign_event":
            case "event_submission":
                // serviceId is passed on without any check, and notificationId is not used in this
                // branch.
                myFragment = EventDetailsFragment.newInstance(serviceId);
                ((HomeActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, myFragment).addToBackStack(EventDetailsFragment.class.getName()).commit();
                break;

            case "sr_feedback_good":
            case "sr_feedback_bad":
                // The id counts as usable only when it is non-null, non-empty and not "null" in
                // any case; otherwise the full notification list opens instead.
                if (!"".equalsIgnoreCase(notificationId) && !"null".equalsIgnoreCase(notificationId) && notificationId != null) {
                    myFragment = NotificationDetailFragment.newInstance(notificationId, heading);
                    ((HomeActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, myFragment).addToBackStack(NotificationDetailFragment.class.getName()).commit();
                } else {
                    myFragment = new NotificationFragment();
                    ((HomeActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, myFragment).addToBackStack(NotificationFragment.class.getName()).commit();
                }
                break;

            default:
                // Unknown types use replace without addToBackStack, so the back key does not undo
                // this switch to the home screen.
                myFragment = new HomeFragment();
                ((HomeActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.container, myFragment).commit();
        }
    }
}
