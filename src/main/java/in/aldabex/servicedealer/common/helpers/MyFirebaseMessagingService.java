/*
 * Stores each new push token and clears the sent flag, and turns each incoming data message into a
 * notification. Tapping the notification brings HomeActivity to the front with the message's type
 * and type_id as extras. The title and body come from the same data map.
 */
package in.aldabex.servicedealer.common.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.homeScreen.HomeActivity;

/**
 * The app's push messaging: a new token is stored for the next upload (home screen or sign-in), and a message is
 * shown as a notification whose tap opens the home screen with the message's type and type_id.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onNewToken(String token) {
        AppUtils.savePreference("firebaseAccessToken", token);
        // Clearing the flag marks the new token as not yet sent, so a later
        // FirebaseTokenUpdateTask success can set it again.
        AppUtils.saveBooleanPreference("is_firebase_token_updated", false);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // The current time, cut to an int, serves as both the notification id and the
        // PendingIntent request code. Each message therefore gets its own notification and its own
        // extras, and two messages in the same millisecond share one.
        int id = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, HomeActivity.class).putExtra("type", data.get("type"))
                .putExtra("type_id", data.get("type_id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras if a request code repeats. Android 12 and later
        // require a mutability flag, and FLAG_IMMUTABLE keeps the intent from being changed by
        // whoever fires it.
        PendingIntent tap = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8, and creating one again with the same id does not
            // add a second.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.menu_notifications),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A missing title or body key gives null, so that line of text stays empty. Auto-cancel
        // removes the notification when it is tapped.
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(data.get("title")).setContentText(data.get("body")).setAutoCancel(true)
                .setContentIntent(tap).build());
    }
}
