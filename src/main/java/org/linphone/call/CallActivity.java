/*
 * Runs the screen shown during a call: it ties the call layout's buttons to the call core, keeps
 * their state in step with the calls, and sends billing and analytics events when a call ends.
 * onCreate binds the views and builds a core listener. The listener's callbacks all lead into
 * updateControls, updateCallList and updateCallerName. onStart registers the listener under TAG
 * and onDestroy removes it. onResume fetches the audio route controller before it refreshes
 * anything, so updateControls and the route handlers rely on onResume having run. The view fields,
 * conferencePaused and the scheduled-call flags are shared state that many methods read, and
 * onDestroy clears them.
 */
package org.linphone.call;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AccountManager;
import app.core.AddressFormatter;
import app.core.AnalyticsTracker;
import app.core.AddressFormatter2;
import app.core.ContactsManager;
import app.core.AvatarLoader;
import app.core.FacebookEventLogger;
import app.core.CoreWrapper;
import app.core.CallStateListener;
import app.core.Contact;
import app.core.AudioRouteController;
import app.core.SpamChecker;
import android.telephony.PhoneNumberUtils;
import app.core.Logger;
import app.core.CoreListener2;
import androidx.core.content.ContextCompat;
import app.core.ActivityTracker;
import app.core.CallPendingIntents;
import app.core.ButtonStyler;
import app.core.ConferenceInfo2;
import app.core.CaptionsSettings;
import app.core.ConferenceInfoProvider;
import app.core.ConferenceManager;
import app.core.TaskRedirector;
import androidx.core.app.ActivityCompat;

import com.evrevia.olelo.main.MainComposeActivity;

import javax.inject.Inject;

import org.linphone.activities.BaseActivity;
import org.linphone.settings.OleloPreferences;

import org.linphone.core.Address;
import org.linphone.core.AudioDevice;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Conference;
import org.linphone.core.Core;

/**
 * Declared abstract, so it is used through subclasses; getPrivacyQuantity is a hook a subclass can
 * override to add a field to the end-of-call report.
 */
public abstract class CallActivity extends BaseActivity implements CallStateListener {
    /**
     * Serves both as a log label and as the key under which coreListener is added to and removed
     * from CoreWrapper, so the two calls must use the same value.
     */
    public static final String TAG = "CallActivity";

    public RelativeLayout activeCallsLayout;
    public RelativeLayout activeCallLayout;
    public RelativeLayout buttonsLayout;
    public RelativeLayout avatarLayout;
    public RelativeLayout conferenceHeader;
    public LinearLayout callsList;
    public LinearLayout activeCallInfo;
    public LinearLayout remotePauseLayout;
    public TextView currentContactName;
    public ImageView recordingButton;
    public ImageView pauseButton;
    public Chronometer currentCallTimer;
    public Chronometer conferenceTimer;
    public View noActiveCallView;
    public MaterialButton microButton;
    public MaterialButton speakerButton;
    public MaterialButton audioRouteButton;
    public MaterialButton routeEarpieceButton;
    public MaterialButton routeSpeakerButton;
    public MaterialButton routeBluetoothButton;
    public MaterialButton optionsButton;
    public MaterialButton addCallButton;
    public MaterialButton transferButton;
    public MaterialButton conferenceButton;
    /**
     * Assigned in onResume, not onCreate, so it stays null until the first resume; updateControls
     * and every route handler dereference it.
     */
    public AudioRouteController audioRouteController;
    @Inject public CaptionsSettings captionsSettings;

    @Inject public ConferenceInfoProvider conferenceInfoProvider;
    @Inject public TaskRedirector taskRedirector;
    /**
     * Looked up from the inflated layout in onCreate and handed the drawer views so it can run the
     * side menu.
     */
    public CallStatsFragment callStatsFragment;
    /**
     * Built at the end of onCreate, registered in onStart and unregistered in onDestroy, where it
     * is also set to null.
     */
    public CoreListener2 coreListener;
    public FacebookEventLogger facebookEventLogger;
    /**
     * Set once in onCreate from whether conferenceInfoProvider has a current entry, then copied
     * into the end-of-call analytics bundles.
     */
    public boolean isScheduledCall = false;
    public boolean isZoomScheduledCall = false;

    /**
     * Flipped only by the conference pause button; updateCallList reads it to show or hide
     * noActiveCallView.
     */
    public boolean conferencePaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no active call the activity finishes before inflating any layout, so none of the
        // view fields get assigned on this path.
        Call call = CoreWrapper.INSTANCE.getActiveCall();
        if (call == null) {
            Logger.w("CallActivity started without an active call. Finishing.");
            finish();
            return;
        }

        Logger.d("%s - %s", getClass().getSimpleName(), hashCode());

        // The transparent status bar combined with the light-status-bar flag makes the system draw
        // dark status icons over this screen.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.sorenson_transparent));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ConferenceInfo2 conferenceInfo = conferenceInfoProvider.getCurrent();

        isScheduledCall = conferenceInfo != null;
        // This flag needs both a current conference entry and a non-null link; a scheduled entry
        // without a link counts only as isScheduledCall.
        isZoomScheduledCall = conferenceInfo != null && conferenceInfo.getZoomLink() != null;

        facebookEventLogger = FacebookEventLogger.getInstance(this);

        // Keep the screen on while in call
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CallPendingIntents.configure(this, true);

        // The layout must be inflated before any findViewById below; each lookup returns null
        // until it is.
        setContentView(R.layout.call);
        activeCallsLayout = findViewById(R.id.active_calls);

        activeCallLayout = findViewById(R.id.active_call);
        remotePauseLayout = findViewById(R.id.remote_pause);

        callsList = findViewById(R.id.calls_list);

        conferenceHeader = findViewById(R.id.conference_header);
        conferenceHeader.setOnClickListener(this::onParticipantsClick);

        activeCallInfo = findViewById(R.id.active_call_info);
        buttonsLayout = findViewById(R.id.buttons);
        MaterialButton conferencePause = findViewById(R.id.conference_pause_or_resume);
        // The button is passed into the handler so that handler can swap its icon between pause
        // and resume.
        conferencePause.setOnClickListener((v)-> onConferencePauseClick(conferencePause, v));

        currentContactName = findViewById(R.id.current_contact_name);
        avatarLayout = findViewById(R.id.avatar_layout);
        currentCallTimer = findViewById(R.id.current_call_timer);
        conferenceTimer = findViewById(R.id.conference_timer);

        microButton = findViewById(R.id.micro);
        microButton.setOnClickListener(this::onMicClick);
        // Returns true only when the permission is already held. If a request is launched instead,
        // the microphone starts disabled and onRequestPermissionsResult turns it back on once
        // access is granted.
        boolean micGranted = requestPermissionIfNeeded(Manifest.permission.RECORD_AUDIO, 1);
        setMicrophoneEnabled(micGranted);

        speakerButton = findViewById(R.id.speaker);
        speakerButton.setOnClickListener(this::onSpeakerClick);
        // Works before onResume because updateSpeakerState fetches its own controller instead of
        // reading the audioRouteController field.
        updateSpeakerState();

        audioRouteButton = findViewById(R.id.audio_route);
        audioRouteButton.setOnClickListener(this::onAudioRouteClick);
        routeEarpieceButton = findViewById(R.id.route_earpiece);
        routeEarpieceButton.setOnClickListener(this::onEarpieceRouteClick);
        routeSpeakerButton = findViewById(R.id.route_speaker);
        routeSpeakerButton.setOnClickListener(this::onSpeakerRouteClick);
        routeBluetoothButton = findViewById(R.id.route_bluetooth);
        routeBluetoothButton.setOnClickListener(this::onBluetoothRouteClick);

        // The three sub-route buttons are visible only while audioRouteButton is selected;
        // updateAudioRouteButtons applies the same rule each time it is toggled.
        routeEarpieceButton.setVisibility(audioRouteButton.isSelected() ? View.VISIBLE : View.GONE);
        routeSpeakerButton.setVisibility(audioRouteButton.isSelected() ? View.VISIBLE : View.GONE);
        routeBluetoothButton.setVisibility(audioRouteButton.isSelected() ? View.VISIBLE : View.GONE);

        optionsButton = findViewById(R.id.options);
        optionsButton.setOnClickListener(this::onOptionsClick);
        ButtonStyler.INSTANCE.apply(optionsButton, false, true);
        // The options button stays enabled unless the disable_options_in_call resource is true.
        optionsButton.setEnabled(!getResources().getBoolean(R.bool.disable_options_in_call));

        addCallButton = findViewById(R.id.add_call);
        addCallButton.setOnClickListener(this::onAddCallClick);

        transferButton = findViewById(R.id.transfer);
        transferButton.setOnClickListener(this::onTransferClick);
        // Initial state only; updateControls later disables and hides the transfer button no
        // matter what this resource says.
        transferButton.setEnabled(getResources().getBoolean(R.bool.allow_transfers));

        conferenceButton = findViewById(R.id.conference);
        conferenceButton.setOnClickListener(this::onConferenceClick);
        noActiveCallView = findViewById(R.id.tv_no_active_call);

        LinearLayout spacerForCaptions = findViewById(R.id.spacer_for_captions);
        MaterialButton dialerButton = findViewById(R.id.dialer);
        // The dialer handler gets the captions spacer so it can open room for the numpad.
        dialerButton.setOnClickListener((v)->onDialerClick(spacerForCaptions,v));
        dialerButton.setSelected(false);

        MaterialButton hangUpButton = findViewById(R.id.hang_up);
        hangUpButton.setOnClickListener(v -> {
            // The active call is read again at click time, so the button ends whichever call is
            // current then; it does nothing when there is none.
            Call activeCall = CoreWrapper.INSTANCE.getActiveCall();
            if (activeCall != null) {
                ConferenceManager.getInstance().terminateCall(activeCall);
            }
        });

        pauseButton = findViewById(R.id.pause);
        pauseButton.setOnClickListener(this::onPauseClick);

        recordingButton = findViewById(R.id.recording);
        recordingButton.setOnClickListener(this::onRecordClick);

        DrawerLayout root = findViewById(R.id.side_menu);
        RelativeLayout sideMenuContent = findViewById(R.id.side_menu_content);
        FragmentManager fm = getSupportFragmentManager();
        // The cast expects the layout to hold a CallStatsFragment under this id.
        callStatsFragment = (CallStatsFragment)fm.findFragmentById(R.id.call_stats_fragment);
        callStatsFragment.configureDrawer(root, sideMenuContent);

        coreListener =
                new CoreListener2() {
                    // Every callback goes through the static helpers with CallActivity.this, so
                    // they all act on this activity's views.
                    private void refreshControlsCallback() {
                        CallActivity.refreshControls(CallActivity.this);
                    }

                    @Override
                    public void onAudioDeviceChanged(Core core, AudioDevice audioDevice) {
                        CallActivity.refreshSpeakerState(CallActivity.this);
                    }

                    @Override
                    public void onAudioDevicesListUpdated(Core core) {
                        // Refresh the controls after a short delay
                        CallActivity.getRouteSpeakerButton(CallActivity.this).postDelayed(this::refreshControlsCallback, 100);
                    }



                    @Override
                    public void onCallStateChanged(Core core, Call call, Call.State state, String longMessage) {
                        // The end of the call is reported before the finish check below, so the
                        // analytics are sent even when this ends the last call.
                        if (state == Call.State.End) {
                            CallActivity.onCallEnded(CallActivity.this, call);
                        }
                        if (state == Call.State.End || state == Call.State.Released) {
                            // The activity finishes only when no calls remain: with two calls,
                            // ending one leaves the screen open.
                            if (core.getCallsNb() == 0) {
                                finish();
                            }
                        } else if (state == Call.State.PausedByRemote) {
                            // The remote-pause banner is shown only while the core still has a
                            // current call.
                            if (core.getCurrentCall()!= null) {
                                CallActivity.getRemotePauseLayout(CallActivity.this).setVisibility(View.VISIBLE);
                            }
                        } else if (state == Call.State.Pausing) {
                        } else if (state == Call.State.Paused) {
                        } else if (state == Call.State.StreamsRunning) {
                            // Once media flows again the banner is hidden and the caller name is
                            // redrawn, in case a contact match has appeared.
                            CallActivity.getRemotePauseLayout(CallActivity.this).setVisibility(View.GONE);
                            CallActivity.refreshCallerName(CallActivity.this);
                        }
                        // Runs for every state, including Pausing and Paused, whose branches are
                        // empty, so the controls and the call list follow each change.
                        CallActivity.refreshControls(CallActivity.this);
                        updateCallList();
                    }
                };
    }

    @Override
    public void onDestroy() {
        Logger.d("%s - %s", getClass().getSimpleName(), hashCode());
        // Removal uses the same TAG key that onStart registered with.
        if (coreListener != null) {
            CoreWrapper.INSTANCE.removeCoreListener(TAG);
        }

        // The chronometers are stopped before their references are dropped, so they stop updating
        // their views.
        if (currentCallTimer != null) {
            currentCallTimer.stop();
            currentCallTimer = null;
        }
        if (conferenceTimer != null) {
            conferenceTimer.stop();
            conferenceTimer = null;
        }

        // After these fields are cleared, any code that still reaches a view field gets null.
        coreListener = null;
        callStatsFragment = null;
        buttonsLayout = null;
        activeCallsLayout = null;
        avatarLayout = null;
        activeCallLayout = null;
        conferenceHeader = null;
        callsList = null;
        remotePauseLayout = null;
        microButton = null;
        speakerButton = null;
        pauseButton = null;
        recordingButton = null;
        optionsButton = null;
        addCallButton = null;
        transferButton = null;
        conferenceButton = null;
        audioRouteButton = null;
        routeEarpieceButton = null;
        routeSpeakerButton = null;
        routeBluetoothButton = null;
        currentContactName = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with addListener in onResume, so contact updates reach this activity only while
        // it is in the foreground.
        ContactsManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Walks permissions and grantResults together by index, and logs each result before acting
        // on it.
        for (int i = 0; i < permissions.length; i++) {
            int result = grantResults[i];
            String perm = permissions[i];
            AnalyticsTracker.INSTANCE.logPermissionResult(perm, result);
            // The microphone result is applied whatever the request code, so a grant from any
            // request turns the mic back on.
            if (Manifest.permission.RECORD_AUDIO.equals(perm)) {
                boolean isGranted = result == PackageManager.PERMISSION_GRANTED;
                setMicrophoneEnabled(isGranted);

                ButtonStyler.INSTANCE.apply(microButton, isGranted, true);
            }
        }

        // A grant under request code 2 retries toggleRecording; only the first result in the array
        // is checked.
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleRecording();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must come before updateControls, which dereferences this field.
        audioRouteController = ConferenceManager.getAudioRouteController();

        updateControls();
        updateCallList();

        // Registration is undone in onPause.
        ContactsManager.getInstance().addListener(this);

        // With no calls left it redirects only when this activity is the task root, so the task is
        // not left empty, then finishes. finish() does not return, so the tablet branch below
        // still runs.
        if (CoreWrapper.INSTANCE.getCallsCount() == 0) {
            Logger.w("[Call Activity] Resuming but no call found...");
            if (isTaskRoot()) {
                taskRedirector.redirect(this);
            }
            finish();
        }

        // On tablets every resume forces audio to the speaker and styles the speaker button as
        // active.
        if (getResources().getBoolean(R.bool.isTablet)) {
            audioRouteController.routeAudioToSpeaker();
            ButtonStyler.INSTANCE.apply(speakerButton, true, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        // coreListener was built in onCreate; the same TAG key removes it in onDestroy.
        CoreWrapper.INSTANCE.addCoreListener(TAG, coreListener);
    }

    @Override
    public void refreshCallerDisplay() {
        // Delegates through the same static helper that the core listener uses.
        CallActivity.refreshCallerName(this);
    }

    /**
     * Restarts the call timer first, then picks the shown name in a fixed order: demo number, own
     * username (shown as voicemail), saved contact, spam check, then the formatted address. A
     * remote username equal to the account username shows the voicemail label even if it matches a
     * contact. An avatar is set only in the contact branch and the fallback branch.
     */
    public final void updateCallerName() {
        updateCallTimer();
        Call call = CoreWrapper.INSTANCE.getActiveCall();
        if (call == null) return;

        Contact contact = ContactsManager.getInstance().findContact(call.getRemoteAddress());

        AccountManager accountManager = AccountManager.getInstance();
        String myUsername = accountManager.getUsername();

        Address address = call.getRemoteAddress();

        String callerName;
        String demoPhoneNumber = getString(R.string.first_call_guidance_pn);
        if (demoPhoneNumber.equals(address.getUsername())) {
            callerName = getString(R.string.olelo_demo_call);
        } else if (myUsername.equals(address.getUsername())) {
            callerName = getString(R.string.olelo_voicemail);
        } else if (contact != null) {
            AvatarLoader.setAvatarForContact(contact, avatarLayout);
            callerName = contact.getDisplayName();
        } else if (SpamChecker.isSpam(call)) {
            callerName = getString(R.string.spam_caller);
        } else {
            callerName = AddressFormatter2.formatAddress(call.getRemoteAddress());
            // A bare digit string such as 12345 counts as a global number and is reformatted; SIP
            // user names fall through unchanged.
            if (PhoneNumberUtils.isGlobalPhoneNumber(callerName)) {
                callerName = AddressFormatter.formatNumber(callerName);
            }
            AvatarLoader.setAvatarForName(callerName, avatarLayout);
        }
        currentContactName.setText(callerName);
    }

    /**
     * No-op without an active call.
     */
    public final void updateCallTimer() {
        Call call = CoreWrapper.INSTANCE.getActiveCall();
        if (call == null) return;

        // The base is set back by the call's duration in milliseconds, so a 75 s call shows 01:15
        // and keeps counting from there.
        currentCallTimer.setBase(SystemClock.elapsedRealtime() - 1000L * call.getDuration());
        currentCallTimer.start();
    }

    public final void updateConferenceTimer() {
        // Restarted on each call, even when the duration is 0 because there is no conference.
        long conferenceDuration = getConferenceDuration();
        conferenceTimer.setBase(SystemClock.elapsedRealtime() - 1000L * conferenceDuration);
        conferenceTimer.start();
    }

    /**
     * Returns the shortest duration, in seconds, among calls whose conference has more than one
     * participant. With durations 300 and 120 the result is 120. Integer.MAX_VALUE marks the case
     * where no call qualified, and that case returns 0, as does being outside a conference.
     */
    public final long getConferenceDuration() {
        CoreWrapper coreWrapper = CoreWrapper.INSTANCE;
        int shortestDuration = Integer.MAX_VALUE;
        if (coreWrapper.isInConference()) {
            for (Call call : coreWrapper.getCalls()) {
                if (call != null) {
                    Conference conference = call.getConference();
                    if (conference != null) {
                        if (conference.getParticipantCount() > 1) {
                            shortestDuration = Math.min(shortestDuration, call.getDuration());
                        }
                    }
                }
            }
        }
        return shortestDuration != Integer.MAX_VALUE ? shortestDuration : 0;
    }

    public final void updateControls() {
        AudioRouteController audioRouteController = this.audioRouteController;

        // Without the record permission the mic is disabled and also styled as muted.
        boolean show = hasPermission(Manifest.permission.RECORD_AUDIO);
        setMicrophoneEnabled(show);

        CoreWrapper coreWrapper = CoreWrapper.INSTANCE;

        Call call = coreWrapper.getActiveCall();
        boolean isMicMuted =
                !show || ((call != null) && call.getMicrophoneMuted());
        ButtonStyler styler = ButtonStyler.INSTANCE;
        styler.apply(microButton, isMicMuted, true);

        styler.apply(speakerButton, audioRouteController.isSpeakerAudioRouteUsed(), true);
        updateAudioRouteSelection();
        // When a Bluetooth route is available the single speaker button is hidden and the route
        // picker button is shown instead; otherwise the reverse happens and the sub-route buttons
        // are hidden as well.
        boolean showSpeaker = audioRouteController.isBluetoothAudioRouteAvailable();
        speakerButton.setVisibility(showSpeaker ? View.GONE : View.VISIBLE);
        audioRouteButton.setVisibility(showSpeaker ? View.VISIBLE : View.GONE);
        if (!showSpeaker) {
            routeBluetoothButton.setVisibility(View.GONE);
            routeSpeakerButton.setVisibility(View.GONE);
            routeEarpieceButton.setVisibility(View.GONE);
        }

        // Pause is disabled when there is no active call or while its media is still being set up.
        pauseButton.setEnabled(!((call == null) || call.mediaInProgress()));

        recordingButton.setVisibility((call != null && call.isRecording()) ? View.VISIBLE : View.GONE);

        // This is only the default; the blocks below can override it, and the conference block
        // runs last and wins.
        addCallButton.setEnabled(coreWrapper.getCallsCount() < coreWrapper.getMaxCalls());
        transferButton.setEnabled(false);
        transferButton.setVisibility(View.GONE);

        // With one call, add-call is shown only while the options button is selected, and the
        // conference button is always hidden.
        if (coreWrapper.getCallsCount() == 1) {
            conferenceButton.setEnabled(false);
            conferenceButton.setVisibility(View.GONE);
            if (optionsButton.isSelected()) {
                addCallButton.setEnabled(true);
                addCallButton.setVisibility(View.VISIBLE);
            } else {
                addCallButton.setEnabled(false);
                addCallButton.setVisibility(View.GONE);
            }
        }

        // With two calls outside a conference and sound resources not locked, the options button
        // reveals the merge-to-conference button in place of add-call.
        if (coreWrapper.getCallsCount() == 2 && (!coreWrapper.isInConference()) && (!coreWrapper.isSoundResourcesLocked())) {
            addCallButton.setEnabled(false);
            addCallButton.setVisibility(View.GONE);
            if (optionsButton.isSelected()) {
                conferenceButton.setEnabled(true);
                conferenceButton.setVisibility(View.VISIBLE);
            } else {
                conferenceButton.setEnabled(false);
                conferenceButton.setVisibility(View.GONE);
            }
        }

        // Inside a conference, add-call and conference are always hidden, whatever the blocks
        // above decided.
        if (coreWrapper.isInConference()) {
            addCallButton.setEnabled(false);
            addCallButton.setVisibility(View.GONE);
            conferenceButton.setEnabled(false);
            conferenceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the inactive-call rows from scratch each time. A call whose conference has more
     * than one participant puts the screen in conference mode. Any other call that is not the
     * active one and is pausing or paused gets a row. A paused call that is the only call is
     * resumed instead, so a lone call is never left on hold with nothing to switch to.
     */
    public void updateCallList() {

        final CoreWrapper instance = CoreWrapper.INSTANCE;

        final Call activeCall = instance.getActiveCall();

        if (activeCall != null) {
            updateCallerName();
        }
        callsList.removeAllViews();
        boolean atLeastOnePause = false;
        boolean conferenceIsActive = false;

        final List<Call> calls = instance.getCalls();
        for (final Call call : calls) {
            if (call != null && call.getConference() != null && call.getConference().getParticipantCount() > 1) {
                conferenceIsActive = true;
            }
            else if (call != null && call != activeCall) {
                Call.State state = call.getState();
                if (state == Call.State.Paused || state == Call.State.PausedByRemote || state == Call.State.Pausing) {
                    // The size includes the active call, so one active call plus one paused call
                    // gives a row.
                    if (calls.size() > 1) {
                        addInactiveCallRow(call);
                        atLeastOnePause = true;
                    } else {
                        call.resume();
                    }
                }
            }
        }

        // The list is shown only if at least one row was added.
        callsList.setVisibility(atLeastOnePause ? View.VISIBLE : View.GONE);

        // The single-call panel and its info bar are shown only with an active call outside
        // conference mode; the conference header takes their place.
        activeCallLayout.setVisibility((activeCall != null && !conferenceIsActive) ? View.VISIBLE : View.GONE);
        activeCallInfo.setVisibility(activeCallLayout.getVisibility());
        conferenceHeader.setVisibility(conferenceIsActive ? View.VISIBLE : View.GONE);
        noActiveCallView.setVisibility(conferencePaused ? View.VISIBLE : View.GONE);
        updateConferenceTimer();
    }

    /**
     * The row is inflated without attaching to callsList, so its layout params come from the
     * parent, and it is added at the end. The row and its switch button both call togglePause on
     * the same call.
     */
    public final void addInactiveCallRow(Call call) {
        final LinearLayout inactiveCallRow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.call_inactive_row, callsList, false);

        TextView nameView = inactiveCallRow.findViewById(R.id.contact_name);

        Address address = call.getRemoteAddress();
        Contact contact = ContactsManager.getInstance().findContact(address);

        if (contact == null) {
            nameView.setText(AddressFormatter2.formatAddress(address));
        } else {
            nameView.setText(contact.getDisplayName());
        }
        Chronometer chrono = inactiveCallRow.findViewById(R.id.call_timer);
        // The row timer uses the same base arithmetic as updateCallTimer, based on this call's own
        // duration.
        chrono.setBase(SystemClock.elapsedRealtime() - call.getDuration() * 1000L);
        chrono.start();

        MaterialButton callSwitchButton = inactiveCallRow.findViewById(R.id.call_switch);

        // The icon depends on whether any call is active at the moment the row is built.
        if (CoreWrapper.INSTANCE.getActiveCall() == null) {
            callSwitchButton.setIcon(getDrawable(R.drawable.ic_goto_call));
        } else {
            callSwitchButton.setIcon(getDrawable(R.drawable.ic_switch_call));
        }

        inactiveCallRow.setOnClickListener((view)->onCallRowPauseClick(call, view));

        callSwitchButton.setOnClickListener((view)->onCallRowSwitchClick(call, view));

        callsList.addView(inactiveCallRow);
    }

    public final void setMicrophoneEnabled(boolean enabled) {

        // The core is always updated; the button update is skipped when microButton is null, such
        // as after onDestroy.
        CoreWrapper.INSTANCE.setMicEnabled(enabled);

        if (microButton != null) {
            microButton.setEnabled(enabled);
        }
    }

    public final void updateSpeakerState() {
        // Fetches the controller from ConferenceManager each time, so this works before onResume
        // has set the field. The speaker button is styled active for both the speaker route and
        // the Bluetooth route.
        AudioRouteController routeController = ConferenceManager.getAudioRouteController();
        boolean speakerInUse = routeController.isSpeakerAudioRouteUsed()
                || routeController.isBluetoothAudioRouteUsed();
        ButtonStyler.INSTANCE.apply(speakerButton, speakerInUse, true);
    }

    /**
     * Returns false as soon as a request is launched; the user's answer arrives later in
     * onRequestPermissionsResult under the given request code.
     */
    public final boolean requestPermissionIfNeeded(String permission, int requestCode) {
        if (!hasPermission(permission)) {
            Logger.i("[Permission] Asking for " + permission);
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {permission},
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * Pauses the call if it is the active one. Otherwise it resumes the call only if it is Paused;
     * calls in any other state are left alone. The shared pause button's selection follows the
     * action even when a call row started it.
     */
    public final void togglePause(Call call) {
        if (call == null) return;

        CoreWrapper coreWrapper = CoreWrapper.INSTANCE;
        if (call == coreWrapper.getActiveCall()) {
            call.pause();
            pauseButton.setSelected(true);
        } else {
            if (call.getState() == Call.State.Paused) {
                call.resume();
                pauseButton.setSelected(false);
            }
        }
    }

    /**
     * Checks this package's grant through PackageManager and logs the outcome.
     */
    public final boolean hasPermission(String permission) {
        PackageManager pm = getPackageManager();
        int hasPerm = pm.checkPermission(permission, getPackageName());
        Logger.i(
                "[Permission] "
                        + permission
                        + " permission is "
                        + (hasPerm == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        return hasPerm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores bottom item 3 in preferences before launching. REORDER_TO_FRONT brings an existing
     * MainComposeActivity forward instead of stacking a new one, and the isTransfer extra is false
     * here.
     */
    public final void openDialer() {
        Intent intent = new Intent();
        new OleloPreferences(this).setSelectedBottomItem(3);
        intent.setClass(this, MainComposeActivity.class);
        intent.putExtra("isTransfer", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Same launch as openDialer except that isTransfer is true.
     */
    public final void openDialerForTransfer() {
        Intent intent = new Intent();
        new OleloPreferences(this).setSelectedBottomItem(3);
        intent.setClass(this, MainComposeActivity.class);
        intent.putExtra("isTransfer", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The static helpers from here on let the anonymous core listener call the instance methods on
     * an explicitly passed activity.
     */
    public static void onCallEnded(CallActivity callActivity, Call call) {
        callActivity.reportCallEnded(call);
    }

    public static void refreshCallerName( CallActivity callActivity ) {
        callActivity.updateCallerName();
    }


    /**
     * Tapping the row and tapping its switch button do the same thing: togglePause on that row's
     * call.
     */
    private void onCallRowPauseClick(Call call, View unusedView) {
        togglePause(call);
    }

    private void onCallRowSwitchClick(Call call, View unusedView) {
        togglePause(call);
    }

    private void onParticipantsClick(View v) {
        ConferenceParticipantsDialogFragment.companion.newInstance()
                .show(getSupportFragmentManager(), "ConferenceParticipantsDialog");
    }

    public static void refreshControls(CallActivity callActivity) {
        callActivity.updateControls();
    }

    /**
     * The icon shows the action now available: resume while paused, pause while running.
     * updateCallList then updates noActiveCallView from the new flag.
     */
    private void onConferencePauseClick(MaterialButton callSwitchButton, View unusedView) {
        if (conferencePaused) {
            callSwitchButton.setIconResource(R.drawable.ic_call_conference_pause);
            conferencePaused = false;
            ConferenceManager.getInstance().resumeConference();
        } else {
            conferencePaused = true;
            callSwitchButton.setIconResource(R.drawable.ic_call_conference_resume);
            ConferenceManager.getInstance().pauseConference();
        }
        updateCallList();
    }

    /**
     * Add-call is visible only while options is selected, so toggleOptions here closes the options
     * state after the dialer opens.
     */
    private void onAddCallClick(View unusedView) {
        openDialer();
        toggleOptions();
    }

    private void onTransferClick(View unusedView) { openDialerForTransfer();  }

    private void onConferenceClick(View unusedView) {
        // Merges every call into a conference, then closes the options state.
        CoreWrapper.INSTANCE.addAllToConference();
        toggleOptions();
    }

    private void onOptionsClick(View unusedView) {
        toggleOptions();
    }

    /**
     * Asks ConferenceManager to resume everything, then resumes each call still in the Paused
     * state.
     */
    private static void resumeAllCalls(View unused) {
        ConferenceManager.getInstance().resumeAll();
        for (Call call : CoreWrapper.INSTANCE.getCalls()) {
            if (call.getState() == Call.State.Paused) {
                call.resume();
            }
        }
    }

    private void onPauseClick(View unusedView) {
        togglePause(CoreWrapper.INSTANCE.getActiveCall());
    }

    private void onRecordClick(View unusedView)  {
        toggleRecording();
    }

    private void onMicClick(View unusedView) {
        toggleMicrophone();
    }

    private void onSpeakerClick(View unusedView) {
        cycleAudioRoute();
    }

    /**
     * Only opens or closes the route picker; no audio is rerouted.
     */
    private void onAudioRouteClick(View unusedView) { updateAudioRouteButtons();}

    public static void refreshSpeakerState(CallActivity callActivity) {
        callActivity.updateSpeakerState();
    }

    /**
     * Each route button reroutes, updates the highlight, then toggles the picker, which was open
     * for the tap to happen, so it closes.
     */
    private void onEarpieceRouteClick(View unusedView) {
        audioRouteController.routeAudioToEarpiece();
        updateAudioRouteSelection();
        updateAudioRouteButtons();
    }

    public static LinearLayout getRemotePauseLayout(CallActivity callActivity)  {
        return callActivity.remotePauseLayout;
    }

    public static MaterialButton getRouteSpeakerButton(CallActivity callActivity) {
        return callActivity.routeSpeakerButton;
    }

    private void onSpeakerRouteClick(View unusedView) {
        CallActivity.this.audioRouteController.routeAudioToSpeaker();
        updateAudioRouteSelection();
        updateAudioRouteButtons();
    }

    private void onBluetoothRouteClick(View unusedView) {
        CallActivity.this.audioRouteController.routeAudioToBluetooth();
        updateAudioRouteSelection();
        updateAudioRouteButtons();
    }

    /**
     * The base returns 0, which leaves privacy_quantity out of the spend event; a subclass returns
     * a positive count to include it.
     */
    public int getPrivacyQuantity() {
        return 0;
    }

    public final void reportCallEnded(Call inCall) {
        // Everything runs inside the try, so a failure in any analytics call is logged and
        // recorded to Crashlytics instead of escaping the core listener callback.
        try {
            final CallLog callLog = inCall.getCallLog();
            final float quality = callLog.getQuality();
            int callDuration = inCall.getDuration();

            // Billed value in minutes
            double valueToSum = 0.016666666666666666 * callDuration;
            String currency = "USD";
            String dir;

            String callId = callLog.getCallId();
            Call.Dir direction = callLog.getDir();
            Logger.i("call id: [%s]. call duration: [%d]. call quality: [%f]", callId, callDuration, quality);

            // Any direction other than Outgoing is labelled inbound.
            dir = direction == Call.Dir.Outgoing ? "outbound" : "inbound";

            final String strTo = inCall.getCallLog().getToAddress().asString();
            // Calls to either of these two fixed destination prefixes log tutorial-completion
            // events and skip all billing and spend events.
            if (strTo.startsWith("sip:5550100001") || strTo.startsWith("sip:5550100002")) {
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put(AFInAppEventParameterName.SUCCESS,true);
                AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.TUTORIAL_COMPLETION, eventValues);

                Bundle bundle = new Bundle();
                bundle.putString("view_name", "tutorial");
                bundle.putString("view_type", "8_testCallEnded");
                AnalyticsTracker.logEventWithBundle("ui_view_shown", bundle);

            } else {
                // Revenue is the value in minutes, while quantity is the raw duration in seconds.
                Map<String, Object> afPurchaseEventValues = new HashMap<>();
                afPurchaseEventValues.put(AFInAppEventParameterName.REVENUE, valueToSum);
                afPurchaseEventValues.put(AFInAppEventParameterName.CONTENT_TYPE, "billable_usage");
                afPurchaseEventValues.put(AFInAppEventParameterName.QUANTITY, callDuration);
                afPurchaseEventValues.put(AFInAppEventParameterName.CONTENT_ID, "10001");
                afPurchaseEventValues.put(AFInAppEventParameterName.CURRENCY, currency);
                AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, afPurchaseEventValues);

                Bundle fbEventValue = new Bundle();
                fbEventValue.putString("callid", callId);
                fbEventValue.putString("direction", dir);
                // The duration in seconds is the event value; the call id and direction go in as
                // parameters.
                facebookEventLogger.logEventWithValue("fb_mobile_spent_credits", callDuration, fbEventValue);

                //firebase
                // log an analytics event
                    Logger.d("[Firebase] is_scheduled_call: " + isScheduledCall);
                    Logger.d("[Firebase] is_zoom_scheduled_call: " + isZoomScheduledCall);

                    final Bundle spendVirtualCurrencyBundle = new Bundle();
                    spendVirtualCurrencyBundle.putLong(FirebaseAnalytics.Param.QUANTITY, callDuration);
                    spendVirtualCurrencyBundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "seconds");
                    spendVirtualCurrencyBundle.putString("callid", callId);
                    spendVirtualCurrencyBundle.putString("direction", dir);
                    spendVirtualCurrencyBundle.putBoolean("is_scheduled_call", isScheduledCall);
                    spendVirtualCurrencyBundle.putBoolean("is_zoom_scheduled_call", isZoomScheduledCall);

                    spendVirtualCurrencyBundle.putString("captions_language", captionsSettings.getCaptionsLanguage());
                    spendVirtualCurrencyBundle.putFloat("quality_score", quality);

                    // A value of 0 or less leaves the field out entirely.
                    int privacyQuantity = getPrivacyQuantity();
                    if (privacyQuantity > 0) {
                        spendVirtualCurrencyBundle.putInt("privacy_quantity", privacyQuantity);
                    }

                    AnalyticsTracker.logEventWithBundle(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, spendVirtualCurrencyBundle);
                    Logger.d("SPEND_VIRTUAL_CURRENCY: " + spendVirtualCurrencyBundle);

                    Bundle bundle = new Bundle();
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, valueToSum);
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
                    bundle.putBoolean("is_scheduled_call", isScheduledCall);
                    bundle.putBoolean("is_zoom_scheduled_call", isZoomScheduledCall);
                    AnalyticsTracker.logEventWithBundle(FirebaseAnalytics.Event.PURCHASE, bundle);

                    // Each event goes through the trackEventOnlyOnce gate: first_call, then the
                    // event for this call's direction.
                    logAppsFlyerEvent("first_call");
                    if (direction == Call.Dir.Outgoing) {
                        logAppsFlyerEvent("first_outgoing_call");
                    } else {
                        logAppsFlyerEvent("first_incoming_call");
                    }
            }
        } catch (Exception ex) {
            Logger.e(ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final void logAppsFlyerEvent(String eventName) {
        // The event is sent only when AnalyticsTracker reports it has not been tracked yet.
        if (AnalyticsTracker.INSTANCE.trackEventOnlyOnce(this, eventName)) {
            Logger.d("AppsFlyer logEvent: " + eventName);
            AppsFlyerLib.getInstance().logEvent(getApplicationContext(), eventName, null);
        }
    }

    /**
     * No-op without an active call. isRecording is read again after the toggle, so the indicator
     * follows the real state. Hiding here uses INVISIBLE, which keeps the space, while
     * updateControls uses GONE.
     */
    public final void toggleRecording() {
        Call call = CoreWrapper.INSTANCE.getActiveCall();
        if (call == null) return;
        if (call.isRecording()) {
            call.stopRecording();
        } else {
            call.startRecording();
        }
        recordingButton.setVisibility(call.isRecording() ? View.VISIBLE : View.INVISIBLE);
    }

    public final void toggleMicrophone() {
        // Flips the core's current mute state and styles the button with the new value.
        boolean isMicMuted = !CoreWrapper.INSTANCE.isMicrophoneMuted();
        CoreWrapper.INSTANCE.setMicrophoneMuted(isMicMuted);
        ButtonStyler.INSTANCE.apply(microButton, isMicMuted, true);
    }

    public final void toggleOptions() {
        ButtonStyler styler = ButtonStyler.INSTANCE;
        // Passes the opposite of the current selection to ButtonStyler, then recomputes the
        // controls, since updateControls decides add-call and conference visibility from
        // optionsButton.isSelected().
        styler.apply(optionsButton, !optionsButton.isSelected(), true);
        updateControls();
    }

    /**
     * From earpiece, headset or Bluetooth it switches to the speaker. From the speaker it prefers
     * Bluetooth, then headset, then earpiece. For example, on the speaker with a headset plugged
     * in and no Bluetooth, the next tap goes to the headset.
     */
    public final void cycleAudioRoute() {
        boolean routeChoiceAvailable = audioRouteController.isEarpieceAudioRouteUsed()
                || audioRouteController.isHeadsetAudioRouteUsed()
                || audioRouteController.isBluetoothAudioRouteUsed();
        if (routeChoiceAvailable) {
            audioRouteController.routeAudioToSpeaker();
        } else if (audioRouteController.isBluetoothAudioRouteAvailable()) {
            audioRouteController.routeAudioToBluetooth();
        } else if (audioRouteController.isHeadsetAudioRouteAvailable()) {
            audioRouteController.routeAudioToHeadset();
        } else {
            audioRouteController.routeAudioToEarpiece();
        }
        updateSpeakerState();
    }

    /**
     * Highlights whichever route is in use; the headset route has no button, so all three can end
     * up unselected.
     */
    public final void updateAudioRouteSelection() {
        routeSpeakerButton.setSelected(audioRouteController.isSpeakerAudioRouteUsed());
        routeBluetoothButton.setSelected(audioRouteController.isBluetoothAudioRouteUsed());
        routeEarpieceButton.setSelected(audioRouteController.isEarpieceAudioRouteUsed());
    }

    public final void updateAudioRouteButtons() {
        ButtonStyler styler = ButtonStyler.INSTANCE;
        // Flips the picker button's selected state through ButtonStyler, then shows the three
        // route buttons only if it is now selected.
        styler.apply(audioRouteButton, !audioRouteButton.isSelected(), true);
        routeEarpieceButton.setVisibility(audioRouteButton.isSelected() ? View.VISIBLE : View.GONE);
        routeSpeakerButton.setVisibility(audioRouteButton.isSelected() ? View.VISIBLE : View.GONE);
        routeBluetoothButton.setVisibility(audioRouteButton.isSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the numpad and mirrors its state on the dialer button. On opening it shows the
     * captions spacer and reattaches both small hide controls, each of which hides the numpad and
     * the spacer together.
     */
    private void onDialerClick(LinearLayout spacerForCaptions, View view) {
        View numpad = findViewById(R.id.numpad);
        boolean open = numpad.getVisibility() == View.VISIBLE;
        numpad.setVisibility(open ? View.GONE : View.VISIBLE);
        view.setSelected(!open);
        if (numpad.getVisibility() == View.VISIBLE) {
            spacerForCaptions.setVisibility(View.VISIBLE);
            TextView hideNumpadText = findViewById(R.id.numpad_small_hide);
            LinearLayout hideNumpadLayout = findViewById(R.id.numpad_small_hide_layout);
            hideNumpadText.setOnClickListener((v) -> {
                numpad.setVisibility(View.GONE);
                spacerForCaptions.setVisibility(View.GONE);
            });
            hideNumpadLayout.setOnClickListener((v) -> {
                numpad.setVisibility(View.GONE);
                spacerForCaptions.setVisibility(View.GONE);
            });
        }
    }
}
