/*
 * Incoming-call screen on top of the base activity. It answers calls that arrive with an intent
 * action and formats how the caller is shown. On API level 29 or higher, an intent with a
 * non-empty action becomes an answer broadcast to NotificationBroadcastReceiver. In onCreate this
 * also finishes the screen, while an intent arriving through onNewIntent sends the broadcast but
 * keeps the screen open. Otherwise the name view gets phone-number formatting, and onResume
 * decides what the number view shows.
 */
package com.evrevia.olelo;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.AddressFormatter;
import app.core.Logger;

import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Address;
import org.linphone.mediastream.Version;
import org.linphone.notifications.NotificationBroadcastReceiver;

public class OleloCallIncomingActivity extends CallIncomingActivity {

    /**
     * Returns true only when it sent the answer broadcast. The NOTIFICATION_ID extra from the
     * incoming intent is passed on unchanged.
     */
    public final boolean handleAnswerIntent(Intent intent) {
        String action = intent.getAction();
        Logger.info("IntentAction: %s", action);
        // On older versions, or with a null or empty action, nothing is sent and false is
        // returned.
        if (Version.sdkAboveOrEqual(29) && !TextUtils.isEmpty(action)) {
            Intent answerIntent = new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
            answerIntent.setAction("org.linphone.ANSWER_CALL_ACTION");
            answerIntent.putExtra("NOTIFICATION_ID", intent.getStringExtra("NOTIFICATION_ID"));
            sendBroadcast(answerIntent);
            return true;
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // keep screen on, show when locked, turn screen on and dismiss keyguard
            getWindow().addFlags(6815872);
        } catch (Exception e) {
            Logger.logException(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());
        if (handleAnswerIntent(getIntent())) {
            finish();
        } else {
            this.contactNameView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAnswerIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.incomingCall != null) {
            Address remote = this.incomingCall.getRemoteAddress();
            String currentText = this.contactNameView.getText().toString();
            // If the name view already holds a phone number, the number view is cleared.
            // Otherwise it shows the formatted remote username at 20 sp.
            if (!TextUtils.isEmpty(currentText) && Patterns.PHONE.matcher(currentText).matches()) {
                this.contactNumberView.setText("");
            } else {
                String displayName = AddressFormatter.formatUsername(remote.getUsername());
                this.contactNumberView.setText(displayName);
                this.contactNumberView.setTextSize(20.0f);
            }
        }
    }
}
