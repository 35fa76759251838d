/*
 * STAND-IN for Firebase Cloud Messaging's service (firebase-messaging), which no registry here serves. The
 * delivery of tokens and messages is the device's part and is not rebuilt: nothing here produces either. Android
 * (here a test or the start) creates the app's subclass as a Service and calls it. Only the members the app's
 * messaging service overrides.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binding gives null in this stub, whereas Firebase's real service returns its own binder.
 */
public abstract class FirebaseMessagingService extends Service {

    /** A new registration token for this device. */
    public void onNewToken(String token) {
    }

    /** A message that has reached this device. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
