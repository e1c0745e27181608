/*
 * Handles the Play Services SMS Retriever broadcast: on success it cuts a six-character code out
 * of the message and rebroadcasts it in-app as "sms_code" with extra "key_sms_code", and on
 * timeout it only logs.
 */
package com.evrevia.olelo.signup.step1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import app.core.Logger;

public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * For "Your code: 123456", the colon is at 9, so index is 11 and the result is "123456". The
     * character right after the colon is skipped without checking that it is a space, and a
     * message too short for six characters yields null.
     */
    public static String extractSmsCode(String msg) {
        if (msg == null)
            return null;

        final int index = msg.indexOf(":") + 2;

        // The code is the six characters following ": "; a missing colon yields index 1
        if (index > 1 && index + 6 <= msg.length()) {
            return msg.substring(index, index + 6);
        }
        else {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("onReceive");
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Status codes other than success and timeout are ignored.
            switch(status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Logger.d("SMS received");

                    // The code can be null, and it is still broadcast, so listeners must handle a
                    // null extra.
                    String code = extractSmsCode(message);

                    Intent codeIntent = new Intent("sms_code");
                    codeIntent.putExtra("key_sms_code", code);
                    // LocalBroadcastManager delivers only to receivers registered in this app
                    // process.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(codeIntent);

                break;
                case CommonStatusCodes.TIMEOUT:
                    Logger.d("TIMEOUT");
                    // Waiting for SMS timed out
                break;
            }
        }
    }
}
