/*
 * Filters for the SMS Retriever action, checks the status in the extras, and on success passes the
 * message text to a listener held in a static field.
 */
package in.aldabex.servicedealer.common.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever broadcast and hands the message text to the listener the
 * verification screen set.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener serves every receiver instance. It stays set until another call
     * replaces it, and while it is null, messages are dropped.
     */
    private static OtpReceivedListener otpListener;

    public static void setOtpListener(OtpReceivedListener listener) {
        otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // Timeouts and other statuses are ignored. A missing message text arrives as an empty
        // string.
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS && otpListener != null) {
            otpListener.onOtpReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""));
        }
    }
}
