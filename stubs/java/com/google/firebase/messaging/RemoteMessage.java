/*
 * STAND-IN for Firebase Cloud Messaging's message (firebase-messaging), which no registry here serves: the
 * key-value data that a push message carries, as its Bundle holds it. Only the members the app's messaging
 * service calls.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data: each string value of its Bundle under its key. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Unlike Firebase's getData, reserved keys such as from and collapse_key stay in.
            if (bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }
}
