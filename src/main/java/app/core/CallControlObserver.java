/*
 * Listens to Linphone core events and routes call and audio-device events to one of two call
 * controllers. The controller is chosen again for every event. If the primary controller returns
 * false, the fallback gets the same event. After routing, onCallStateChanged applies side effects
 * for each state: it refreshes the call notification, logs the DND analytics event, presents
 * outgoing or missed calls, clears the current conference info, starts the notifier and sends
 * DTMF. Conference events are only logged. No state is kept besides the six injected
 * collaborators.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

import com.evrevia.olelo.dtmf.DtmfManager;

import common.ConnectionServiceAvailableCheck;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Conference;
import org.linphone.core.ConferenceInfo;
import org.linphone.core.Core;
import org.linphone.core.Participant;

public final class CallControlObserver implements CoreListener2 {
    /**
     * Companion holds no fields or methods; its marker constructor only delegates to the
     * no-argument one.
     */
    public static final Companion companion = new Companion(null);

    public final Context context;
    /**
     * The only call made on it here is setCurrent(null), when a call reaches End, Released or
     * Error.
     */
    public final ConferenceInfoProvider scheduledCallManager;
    public final TelecomCallController primaryCallControl;
    public final LegacyCallController fallbackCallControl;
    /**
     * getActiveControl asks it on every event, and its answer picks which controller sees the
     * event first.
     */
    public final ConnectionServiceAvailableCheck connectionServiceAvailable;
    public final CallPresenter callPresentation;

    public CallControlObserver(
            Context context,
            ConferenceInfoProvider scheduledCallManager,
            TelecomCallController primaryCallControl,
            LegacyCallController fallbackCallControl,
            ConnectionServiceAvailableCheck connectionServiceAvailable,
            CallPresenter callPresentation) {
        // Each check fails at once on a null argument, so no field is assigned from a partly valid
        // set of arguments.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(scheduledCallManager, "scheduledCallManager");
        Intrinsics.checkNotNullParameter(primaryCallControl, "primaryCallControl");
        Intrinsics.checkNotNullParameter(fallbackCallControl, "fallbackCallControl");
        Intrinsics.checkNotNullParameter(connectionServiceAvailable, "connectionServiceAvailable");
        Intrinsics.checkNotNullParameter(callPresentation, "callPresentation");
        this.context = context;
        this.scheduledCallManager = scheduledCallManager;
        this.primaryCallControl = primaryCallControl;
        this.fallbackCallControl = fallbackCallControl;
        this.connectionServiceAvailable = connectionServiceAvailable;
        this.callPresentation = callPresentation;
    }

    /**
     * Chooses primary when connectionServiceAvailable.isAvailable() is true. This is re-evaluated on
     * every event, so the choice can change during a call.
     */
    public final CallControl getActiveControl() {
        return connectionServiceAvailable.isAvailable() ? primaryCallControl : fallbackCallControl;
    }

    /**
     * Logs the event only when DndUtils.canRingThroughDnd returns false for the remote address. The
     * bundle carries only the call id.
     */
    public final void logDndRejectedCall(Call call) {
        if (!DndUtils.canRingThroughDnd(context, call.getRemoteAddress())) {
            Bundle bundle = new Bundle();
            bundle.putString("call_id", call.getCallLog().getCallId());
            AnalyticsTracker.logEventWithBundle("error_incoming_call_with_dnd_on", bundle);
        }
    }

    @Override
    public void onAudioDevicesListUpdated(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        CallControl active = getActiveControl();
        // When the fallback is active, it alone gets the event. When the primary is active, the
        // fallback runs only if the primary returns false; if the primary returns true, the
        // fallback is never called.
        boolean handled = active.onAudioDevicesListUpdated();
        // areEqual compares with equals against the controller picked just above, so this tests
        // whether the primary was chosen for this event.
        if (Intrinsics.areEqual(active, primaryCallControl)) {
            if (!handled) {
                fallbackCallControl.onAudioDevicesListUpdated();
            }
        }
    }

    @Override
    public void onCallStateChanged(
            Core core,
            Call call,
            Call.State callState,
            String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(message, "message");
        // The call log is read once, before any routing. The Released branch later checks its
        // status to decide whether to show the missed-call notice.
        CallLog callLog = call.getCallLog();
        Intrinsics.checkNotNullExpressionValue(callLog, "call.callLog");

        // Every other state, including OutgoingInit and the ending states, refreshes the
        // notification before the controllers run. IncomingReceived and OutgoingProgress skip it.
        if (callState != Call.State.IncomingReceived && callState != Call.State.OutgoingProgress) {
            callPresentation.updateCallNotification(call);
        }

        CallControl active = getActiveControl();
        // This follows the same primary-then-fallback rule as audio devices, plus a warning that
        // names the state the primary rejected.
        boolean handled = active.onCallStateChanged(call, callState);
        if (Intrinsics.areEqual(active, primaryCallControl)) {
            if (!handled) {
                Logger.INSTANCE.warn("[call-control] primary call control could not handle call state (" + callState + "). delegating to fallback.");
                fallbackCallControl.onCallStateChanged(call, callState);
            }
        }

        // Switching on a null enum throws NullPointerException, so a null state stops here. It has
        // still gone through the notification update and the controllers above.
        if (callState != null) {
            switch (callState) {
                case IncomingReceived:
                    // In this switch, an incoming call only triggers the DND analytics check.
                    logDndRejectedCall(call);
                    return;
                case OutgoingInit:
                    // The outgoing call is presented after the notification refresh and controller
                    // routing above, because OutgoingInit is not in the skip list.
                    callPresentation.presentOutgoingCall(call);
                    return;
                // End, Released and Error each pass null to setCurrent, so it can run up to three times
                // for one call. The missed-call notice needs Released with status Missed, so it is
                // shown at most once.
                case End:
                case Released:
                case Error:
                    scheduledCallManager.setCurrent(null);
                    if (callState == Call.State.Released && callLog.getStatus() == Call.Status.Missed) {
                        callPresentation.presentMissedCall(call);
                    }
                    return;
                // This runs on every StreamsRunning event, not only the first, so the notifier
                // start and DTMF sending repeat if the call re-enters this state.
                case StreamsRunning:
                    CallNotifier.INSTANCE.start();
                    DtmfManager.INSTANCE.sendDtmfs(call);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onConferenceInfoReceived(Core core, ConferenceInfo conferenceInfo) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(conferenceInfo, "conferenceInfo");
        ConferenceInfo.State state = conferenceInfo.getState();
        // Display names are gathered only for the log line, which prints the list as, for example,
        // [A, B].
        Address[] participants = conferenceInfo.getParticipants();
        Intrinsics.checkNotNullExpressionValue(participants, "conferenceInfo.participants");
        // The list is pre-sized to the participant count because exactly one name is added per
        // participant.
        Collection<String> destination = new ArrayList<>(participants.length);
        for (Address address : participants) {
            destination.add(address.getDisplayName());
        }

        String subject = conferenceInfo.getSubject();
        Logger.INSTANCE.info("[call-control] onConferenceInfoReceived state: " + state + ", participants: " + destination + ", subject: " + subject);
    }

    @Override
    public void onConferenceStateChanged(Core core, Conference conference, Conference.State state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(conference, "conference");
        // A null state is logged as the text null instead of throwing.
        String stateStr = state != null ? state.name() : null;
        Participant[] participantList = conference.getParticipantList();
        Intrinsics.checkNotNullExpressionValue(participantList, "conference.participantList");
        // This builds one display name per participant, taken from each participant's address, for
        // the log line below.
        Collection<String> destination = new ArrayList<>(participantList.length);
        for (Participant participant : participantList) {
            destination.add(participant.getAddress().getDisplayName());
        }

        String subject = conference.getSubject();
        Logger.INSTANCE.info("[call-control] onConferenceStateChanged state: " + stateStr + ", participants: " + destination + ", subject: " + subject);
    }

    /**
     * Empty holder; nothing in the shown code reads the static companion field.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
