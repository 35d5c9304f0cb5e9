/*
 * Joins the parts of an incoming SMS and passes the whole text to one listener kept in a static
 * field. bindListener replaces any earlier listener. A message that arrives while no listener is
 * bound is read and then dropped.
 */
package com.priretra.video.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives SMS_RECEIVED and hands the message body to the bound listener.
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * Static, so it is not tied to any single receiver object; binding null stops delivery.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        // A long SMS arrives as several parts; appending them in order rebuilds the full body.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        if (mListener != null) {
            mListener.messageReceived(body.toString());
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    public interface SmsListener {
        void messageReceived(String messageText);
    }
}
