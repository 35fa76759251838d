/*
 * A callback the verification screen registers through MySMSBroadcastReceiver.setOtpListener.
 */
package in.aldabex.servicedealer.common.helpers;

/**
 * Receives the text of an SMS that the SMS Retriever delivered to MySMSBroadcastReceiver.
 */
public interface OtpReceivedListener {
    void onOtpReceived(String message);
}
