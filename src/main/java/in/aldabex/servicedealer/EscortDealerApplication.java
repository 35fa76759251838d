/*
 * Publishes the running Application through a static field set in onCreate, so code that holds no
 * Context can still reach the application context.
 */
package in.aldabex.servicedealer;

import android.app.Application;
import android.content.Context;

/**
 * The application object: keeps the one instance so that helpers without a Context can reach the
 * preferences, the network state and the toasts.
 */
public class EscortDealerApplication extends Application {
    private static EscortDealerApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static EscortDealerApplication getInstance() {
        return instance;
    }

    /**
     * Needs onCreate to have run first; until then instance is null and this call throws
     * NullPointerException.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
