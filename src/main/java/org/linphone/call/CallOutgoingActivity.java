/*
 * Outgoing call screen, shown while a dialed call is being set up. onCreate moves audio off the
 * speaker and wires the mic, speaker and hang-up buttons to onClick. It also builds a call-state
 * listener that shows a toast for errors by reason and closes the screen on Connected, End or
 * Released. onResume registers that listener under TAG and picks the first call still in an
 * outgoing setup state, finishing if there is none. It then labels the callee as the demo line,
 * voicemail, a contact or a formatted address, and enables the mic only when record-audio
 * permission is held. The audio route and mute state belong to the shared core, so these buttons
 * change call audio everywhere.
 */
package org.linphone.call;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;

import app.core.AccountManager;
import app.core.ActivityTracker;
import app.core.AddressFormatter2;
import app.core.AnalyticsTracker;
import app.core.AudioRouteController;
import app.core.AvatarLoader;
import app.core.ButtonStyler;
import androidx.core.content.ContextCompat;
import app.core.ConferenceManager;
import app.core.Contact;
import app.core.ContactsManager;
import app.core.CoreListener2;
import app.core.CoreWrapper;
import core.CoreState;
import app.core.Logger;

import org.linphone.activities.BaseActivity;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;

public abstract class CallOutgoingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "CallOutgoingActivity";

    public TextView contactNameView;
    public TextView contactNumberView;
    public TextView dtmfView;
    public MaterialButton micButton;
    public MaterialButton speakerButton;
    /**
     * Added to the core in onResume and removed in onPause under TAG, so it fires only while the
     * screen is in front.
     */
    public CoreListener2 callListener;
    /**
     * Found again on every resume. While null, hang-up and the Back key have no call to end.
     */
    public Call outgoingCall;

    /**
     * Chooses a route other than the speaker, in this order of priority: Bluetooth, then wired
     * headset, then earpiece. Nothing about hold is read or changed.
     */
    public final void toggleCallHold() {
        AudioRouteController audioRouteController = ConferenceManager.getAudioRouteController();
        if (audioRouteController.isBluetoothAudioRouteAvailable()) {
            audioRouteController.routeAudioToBluetooth();
        }
        else if (audioRouteController.isHeadsetAudioRouteAvailable()) {
            audioRouteController.routeAudioToHeadset();
        }
        else {
            audioRouteController.routeAudioToEarpiece();
        }
    }

    public final void toggleSpeaker() {
        AudioRouteController audioRouteController = ConferenceManager.getAudioRouteController();
        // Example: if the earpiece is in use, speakerOff is true and audio moves to the speaker.
        // If the speaker is in use and a headset is plugged in with no Bluetooth, audio moves to
        // the headset.
        boolean speakerOff = audioRouteController.isBluetoothAudioRouteUsed() || audioRouteController.isHeadsetAudioRouteUsed() || audioRouteController.isEarpieceAudioRouteUsed();

        if (speakerOff) {
            audioRouteController.routeAudioToSpeaker();
        }
        else {
            // Leave the speaker for the best other available route
            if (audioRouteController.isBluetoothAudioRouteAvailable()) {
                audioRouteController.routeAudioToBluetooth();
            }
            else if (audioRouteController.isHeadsetAudioRouteAvailable()) {
                audioRouteController.routeAudioToHeadset();
            }
            else {
                audioRouteController.routeAudioToEarpiece();
            }
        }

        // The button is styled from the route the controller reports afterwards, not from the
        // branch taken.
        updateSpeakerButton();
    }

    public final void toggleMicrophone() {
        CoreWrapper core = CoreWrapper.instance;
        // micMuted is the new state, the opposite of the current one. For example, an unmuted mic
        // becomes muted and the button is styled as selected.
        boolean micMuted = !core.isMicrophoneMuted();
        core.setMicrophoneMuted(micMuted);
        ButtonStyler.instance.apply(micButton, micMuted, true);
    }

    /**
     * Separate from muting: this enables or disables the mic in the core and also sets whether the
     * button can be clicked.
     */
    public final void setMicrophoneEnabled(boolean enable) {
        CoreWrapper.instance.setMicEnabled(enable);
        micButton.setEnabled(enable);
    }

    public final void updateSpeakerButton() {
        boolean speakerSelected =  ConferenceManager.getAudioRouteController().isSpeakerAudioRouteUsed();
        ButtonStyler.instance.apply(speakerButton, speakerSelected, true);
    }

    @Override
    public void onClick(View view) {
        // The ids are distinct, so at most one of these independent checks runs an action.
        int id = view.getId();
        if (id == R.id.micro)
            toggleMicrophone();
        if (id == R.id.speaker)
            toggleSpeaker();
        if (id == R.id.outgoing_hang_up)
            hangUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.INSTANCE.logViewShown("outgoing call");
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.sorenson_transparent));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.call_outgoing);
        // The route is chosen before the buttons are bound, so updateSpeakerButton below reads the
        // route already in use.
        toggleCallHold();

        contactNameView = findViewById(R.id.contact_name);
        contactNumberView = findViewById(R.id.contact_number);
        dtmfView = findViewById(R.id.dtmfs);

        micButton = findViewById(R.id.micro);
        micButton.setOnClickListener(this);

        speakerButton = findViewById(R.id.speaker);
        speakerButton.setOnClickListener(this);
        updateSpeakerButton();

        MaterialButton quit = findViewById(R.id.outgoing_hang_up);
        quit.setOnClickListener(this);

        callListener = new CoreListener2() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                // A known error reason only shows a toast. An unknown reason with a message is
                // also logged to analytics, Crashlytics and the log. An unknown reason with a null
                // message does nothing. Error alone does not close the screen.
                if (state == Call.State.Error) {
                    if (call.getErrorInfo().getReason() == Reason.Declined) {
                        Toast.makeText(CallOutgoingActivity.this, getString(R.string.error_call_declined), Toast.LENGTH_SHORT).show();
                    }
                    else if (call.getErrorInfo().getReason() == Reason.NotFound) {
                        Toast.makeText(CallOutgoingActivity.this, getString(R.string.error_user_not_found), Toast.LENGTH_SHORT).show();
                    }
                    else if (call.getErrorInfo().getReason() == Reason.NotAcceptable) {
                        Toast.makeText(CallOutgoingActivity.this, getString(R.string.error_incompatible_media), Toast.LENGTH_SHORT).show();
                    }
                    else if (call.getErrorInfo().getReason() == Reason.Busy) {
                        Toast.makeText(CallOutgoingActivity.this, getString(R.string.error_user_busy), Toast.LENGTH_SHORT).show();
                    }
                    else if (message != null) {
                        AnalyticsTracker.INSTANCE.logOutgoingCallError(message);
                        Exception e = new Exception("outgoing_call_state_error: " + message);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Logger.error(e, "Outgoing call state error: %s", message);
                        Toast.makeText(CallOutgoingActivity.this, getString(R.string.error_unknown) + " - " +message, Toast.LENGTH_SHORT).show();
                    }
                }
                else if (state == Call.State.End) {
                    // A call declined by the other side may also arrive as End, so the same toast
                    // is shown there.
                    if (call.getErrorInfo().getReason() == Reason.Declined) {
                        Toast.makeText(CallOutgoingActivity.this, getString(R.string.error_call_declined), Toast.LENGTH_SHORT).show();
                    }
                }
                else if (state == Call.State.Connected) {
                    // Once the call connects, this setup screen closes.
                    finish();
                }

                // End or Released of any call closes the screen, because the call argument is not
                // checked.
                if (state == Call.State.End || state == Call.State.Released) {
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
        micButton = null;
        speakerButton = null;
        outgoingCall = null;
        callListener = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CoreState.isAvailable()) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                // Unlike the incoming screen, Back or Home closes this screen even when no
                // outgoing call was found, as long as the core is available.
                if (outgoingCall != null) {
                    outgoingCall.terminate();
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        CoreWrapper.instance.removeCoreListener(TAG);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            Logger.info("[Permission] " + permission + " is " + (grantResult == PackageManager.PERMISSION_GRANTED
                    ? "granted"
                    : "denied"));
            AnalyticsTracker.INSTANCE.logPermissionResult(permission, grantResult);
            // The record-audio result enables or disables the mic and switches the button's
            // disabled style to match.
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                boolean recordGranted = grantResult == PackageManager.PERMISSION_GRANTED;
                setMicrophoneEnabled(recordGranted);
                ButtonStyler.instance.setDisabledStyle(micButton, !recordGranted);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CoreWrapper core = CoreWrapper.instance;
        core.addCoreListener(TAG, callListener);
        // Reset before the search so a call from an earlier resume is never reused.
        outgoingCall = null;

        for (Call call : core.getCalls()) {
            Call.State state = call.getState();
            // Outgoing init, progress, ringing and early media count as still setting up. The
            // first match in getCalls order is used.
            if (Call.State.OutgoingInit == state || Call.State.OutgoingProgress == state || Call.State.OutgoingRinging == state || Call.State.OutgoingEarlyMedia == state) {
                outgoingCall = call;
                break;
            }
        }

        if (outgoingCall == null) {
            Logger.warn("[Call Outgoing Activity] Couldn't find outgoing call");
            finish();
            return;
        }

        Address address = outgoingCall.getRemoteAddress();
        Contact contact = ContactsManager.getInstance().findContact(address);

        AccountManager accountManager = AccountManager.getInstance();
        // The account's own username serves as the voicemail number, so calling it is labelled
        // voicemail.
        String voicemailNumber = accountManager.getUsername();
        String oleloNumber = getString(R.string.first_call_guidance_pn);
        String displayName = AddressFormatter2.getDisplayName(address);

        // The demo number is checked first. Dialing it shows the demo label with the number and
        // DTMF hidden, even when it is a saved contact.
        if(oleloNumber.equals(address.getUsername())){
            if (contact != null) {
                AvatarLoader.setAvatarForContact(contact, findViewById(R.id.avatar_layout));
            } else {
                AvatarLoader.setAvatarForName(displayName, findViewById(R.id.avatar_layout));
            }
            contactNameView.setText(R.string.olelo_demo_call);
            contactNumberView.setVisibility(View.GONE);
            dtmfView.setVisibility(View.GONE);
        } else if(voicemailNumber.equals(address.getUsername())) {
            if (contact != null) {
                AvatarLoader.setAvatarForContact(contact, findViewById(R.id.avatar_layout));
            } else {
                AvatarLoader.setAvatarForName(displayName, findViewById(R.id.avatar_layout));
            }
            contactNameView.setText(R.string.olelo_voicemail);
            contactNumberView.setVisibility(View.GONE);
            dtmfView.setVisibility(View.GONE);
        }
        else if (contact != null) {
            AvatarLoader.setAvatarForContact(contact, findViewById(R.id.avatar_layout));
            contactNameView.setText(contact.getDisplayName());
            dtmfView.setVisibility(View.GONE);
        }
        else {
            AvatarLoader.setAvatarForName(displayName, findViewById(R.id.avatar_layout));
            contactNameView.setText(displayName);
            contactNumberView.setVisibility(View.GONE);
            dtmfView.setVisibility(View.GONE);
        }

        // The number text is set in every branch, but only the contact branch shows it; the others
        // hid the view above.
        contactNumberView.setText(AddressFormatter2.getDisplayNumber(address));

        // Checked on every resume, so a permission granted or revoked while away takes effect
        // here.
        boolean microphoneEnabled = hasPermission(Manifest.permission.RECORD_AUDIO);
        setMicrophoneEnabled(microphoneEnabled);
    }

    @Override
    public void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);
    }

    public final boolean hasPermission(String permission) {
        int permCheck = getPackageManager().checkPermission(permission, getPackageName());
        boolean hasPermission = permCheck == PackageManager.PERMISSION_GRANTED;
        Logger.info("[Permission] " + permission + " permission is " + (hasPermission
                ? "granted"
                : "denied"));
        return hasPermission;
    }

    /**
     * The tap is logged only when a call exists, but the screen always closes.
     */
    public final void hangUp() {
        if (outgoingCall != null) {
            AnalyticsTracker.INSTANCE.logButtonTap("outgoing call", "end call");
            outgoingCall.terminate();
        }
        finish();
    }
}
