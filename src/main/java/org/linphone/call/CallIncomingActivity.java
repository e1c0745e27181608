/*
 * Incoming call screen, shown over the lock screen and kept awake. On resume it registers a call
 * listener under TAG and looks for the first call that is ringing in. It fills in the caller name,
 * avatar and address from contacts, a spam check or the address itself, and finishes if no such
 * call exists. The answer and decline buttons share the callHandled flag, so only the first action
 * after each resume takes effect. The listener closes the screen when a call ends or is released.
 * onPause removes the listener again.
 */
package org.linphone.call;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.R;

import app.core.ActivityTracker;
import app.core.AddressFormatter2;
import app.core.AnalyticsTracker;
import app.core.AvatarLoader;
import app.core.CallPendingIntents;
import androidx.core.content.ContextCompat;
import app.core.ConferenceManager;
import app.core.Contact;
import app.core.ContactsManager;
import app.core.CoreListener2;
import app.core.CoreWrapper;
import core.CoreState;
import app.core.Logger;
import app.core.SpamChecker;

import org.linphone.activities.BaseActivity;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;

public abstract class CallIncomingActivity extends BaseActivity {
    public static final String TAG = "CallIncomingActivity";

    public TextView contactNameView;
    public TextView contactNumberView;
    /**
     * Created in onCreate, added to the core in onResume and removed in onPause, both under TAG.
     */
    public CoreListener2 callListener;
    /**
     * Cleared and looked up again on every resume, and set to null once a call ends.
     */
    public Call incomingCall;
    /**
     * Ensures answer and decline act only once; reset to false on every resume.
     */
    public boolean callHandled;

    private void onAnswerClicked(View view) {
        acceptCall();
    }

    private void onDeclineClicked(View view) {
        declineCall();
    }

    public final void acceptCall() {
        if (callHandled) {
            return;
        }
        callHandled = true;
        // Unlike decline, accepting does not finish the activity. If accepting fails, a toast is
        // shown and callHandled stays true, so the buttons do nothing more until the next resume.
        if (!ConferenceManager.getInstance().acceptCall(incomingCall)) {
            Toast.makeText(this, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
        }
    }

    public final void declineCall() {
        if (callHandled) {
            return;
        }
        callHandled = true;
        // incomingCall may already be null after a call ended; the screen then just closes.
        if (incomingCall != null) {
            incomingCall.terminate();
        }
        finish();
    }

    public final void findIncomingCall() {
        CoreWrapper core = CoreWrapper.instance;
        for (Call call : core.getCalls()) {
            // The first match wins. With two ringing calls, only the one earlier in the getCalls
            // order is used.
            if (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) {
                incomingCall = call;
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.sorenson_transparent));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lets the screen appear over the lock screen and turn the display on for the ringing
        // call.
        CallPendingIntents.setShowWhenLocked(this, true);
        CallPendingIntents.setTurnScreenOn(this, true);

        setContentView(R.layout.call_incoming);

        contactNameView = findViewById(R.id.contact_name);
        contactNumberView = findViewById(R.id.contact_number);

        MaterialButton answer = findViewById(R.id.answer_button);
        MaterialButton decline = findViewById(R.id.decline_button);

        // onResume clears this result and searches again, so the call that is finally shown is
        // chosen there.
        findIncomingCall();

        answer.setOnClickListener(v -> onAnswerClicked(v));
        decline.setOnClickListener(v -> onDeclineClicked(v));

        callListener = new CoreListener2() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                // Any call reaching End or Released closes this screen, not only the incoming one,
                // because the call argument is not checked.
                if (state == Call.State.End || state == Call.State.Released) {
                    incomingCall = null;
                    finish();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());

        contactNameView = null;
        contactNumberView = null;
        incomingCall = null;
        callListener = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CoreState.isAvailable()) {
            // Back or Home ends the ringing call and closes the screen. With no call found, the
            // key gets the default handling only.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                if (incomingCall != null) {
                    incomingCall.terminate();
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Removing the listener on pause stops a hidden screen from reacting to calls; onResume
        // adds it back.
        CoreWrapper.instance.removeCoreListener(TAG);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads grantResults at the same index as permissions, so both arrays are expected to have
        // the same length.
        for (int i = 0; i < permissions.length; i++) {
            Logger.info("[Permission] " + permissions[i] + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED
                    ? "granted"
                    : "denied"));
            AnalyticsTracker.INSTANCE.logPermissionResult(permissions[i], grantResults[i]);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        CoreWrapper.instance.addCoreListener(TAG, callListener);
        // Reset so the user can answer or decline again after returning to the screen.
        callHandled = false;
        incomingCall = null;

        findIncomingCall();
        if (incomingCall == null) {
            Logger.debug("Couldn't find incoming call");
            finish();
            return;
        }

        Address address = incomingCall.getRemoteAddress();

        Contact contact = ContactsManager.getInstance().findContact(address);
        // Name priority is contact, then the spam label, then the formatted address. In the spam
        // case no avatar is set.
        if (contact != null) {
            AvatarLoader.setAvatarForContact(contact, findViewById(R.id.avatar_layout));
            contactNameView.setText(contact.getDisplayName());
        }
        else {
            if (SpamChecker.isSpam(incomingCall)) {
                contactNameView.setText(R.string.spam_caller);
            }
            else {
                String displayName = AddressFormatter2.getDisplayName(address);
                AvatarLoader.setAvatarForName(displayName, findViewById(R.id.avatar_layout));
                contactNameView.setText(displayName);
            }
        }

        // The raw URI of the remote address is shown in every case.
        contactNumberView.setText(address.asStringUriOnly());
    }

    @Override
    public void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);
    }
}
