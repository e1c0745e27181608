package app.core;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.StatusHints;
import android.telecom.TelecomManager;

import com.evrevia.olelo.R;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;

/**
 * Telecom-facing side of one call. Each Telecom request goes through withActiveCall, which looks
 * up the Core call by the bundle's call id. If the Core has no such call, the connection is torn
 * down instead of acting.
 */
public final class TelecomConnection extends Connection {
    public static final Companion COMPANION = new Companion(null);
    public final AudioRouteHelper audioRouteHelper;
    public final CallPresenter callPresenter;
    public final ConnectionBundle connectionBundle;
    /**
     * Resolved from the bundle on the first getCallId() and cached after that.
     */
    public final Lazy callIdHolder = LazyKt.lazy(new CallIdProvider());

    /**
     * Has no members, so COMPANION serves only as a holder.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public TelecomConnection(Context context,
                PhoneAccountHandle phoneAccountHandle,
                ConnectionBundle bundle,
                AudioRouteHelper audioRouteHelper,
                CallPresenter callPresentation) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(phoneAccountHandle, "phoneAccountHandle");
        Intrinsics.checkNotNullParameter(bundle, "connectionBundle");
        Intrinsics.checkNotNullParameter(audioRouteHelper, "audioRouteUtils");
        Intrinsics.checkNotNullParameter(callPresentation, "callPresentation");
        this.connectionBundle = bundle;
        this.audioRouteHelper = audioRouteHelper;
        this.callPresenter = callPresentation;

        // Tells Telecom that the app manages the VoIP audio mode itself.
        setAudioModeIsVoip(true);
        // ORs bit 128 into the existing properties, so bits already set are kept.
        setConnectionProperties(getConnectionProperties() | 128);
        // Hold and mute are advertised here. onHold/onUnhold and the mute state in
        // onCallAudioStateChanged depend on these bits.
        setConnectionCapabilities(
                getConnectionCapabilities() | CAPABILITY_MUTE | CAPABILITY_SUPPORT_HOLD | CAPABILITY_HOLD);
        int presentation = TelecomManager.PRESENTATION_ALLOWED;
        // The bundle address is appended to "tel:" unchanged. Any escaping it needs is left to
        // Uri.parse.
        setAddress(Uri.parse("tel:" + bundle.getAddress()), presentation);
        setCallerDisplayName(bundle.getDisplayName(), presentation);

        // Carries the phone account handle in the connection extras.
        Bundle b = new Bundle();
        b.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
        putExtras(b);

        String str = context.getString(R.string.app_name);
        Bundle b2 = new Bundle();
        // Status hints use the app name as the label, the logo as the icon and empty extras.
        setStatusHints(new StatusHints(
                str,
                Icon.createWithResource(context, R.drawable.logo_teal),
                b2));

        Logger.INSTANCE.info("[telecom-connection] create new telecom connection for call-id: "
                + bundle.getCallId());
    }

    final class CallIdProvider extends Lambda<String> implements Function0<String> {
        public CallIdProvider() {
            super(0);
        }

        @Override // kotlin.jvm.functions.Function0
        public final String invoke()  {
            return TelecomConnection.getConnectionBundle(TelecomConnection.this).getCallId();
        }
    }

    /**
     * While the Core reports a conference, a hold request is only logged. Neither the Core call
     * nor the Telecom state changes.
     */
    final class HoldCallAction extends Lambda<Unit> implements Function1<Call, Unit> {
        public HoldCallAction() {
            super(1);
        }

        public final void invokeCall(Call call) {
            Intrinsics.checkNotNullParameter(call, "it");
            if (CoreWrapper.INSTANCE.isInConference()) {
                Logger.INSTANCE.warn("[telecom-connection] Call is in conference. Ignoring HOLD command.");
            } else {
                // The Core call is paused before Telecom is told the call is on hold.
                call.pause();
                TelecomConnection.this.setOnHold();
            }
        }

        @Override
        public Unit invoke(Call call) {
            invokeCall(call);
            return Unit.INSTANCE;
        }
    }

    final class ShowIncomingUiAction extends Lambda<Unit> implements Function1<Call, Unit> {
        public ShowIncomingUiAction() {
            super(1);
        }

        public final void invokeCall(Call call) {
            Intrinsics.checkNotNullParameter(call, "it");
            TelecomConnection.getCallPresenter(TelecomConnection.this).showIncomingCallUi(call);
        }

        @Override
        public Unit invoke(Call call) {
            invokeCall(call);
            return Unit.INSTANCE;
        }
    }

    final class StateChangedAction extends Lambda<Unit> implements Function1<Call, Unit> {
        public StateChangedAction() {
            super(1);
        }

        public final void invokeCall(Call call) {
            Intrinsics.checkNotNullParameter(call, "call");
            TelecomConnection.getCallPresenter(TelecomConnection.this).onCallActive(call);
        }

        @Override
        public Unit invoke(Call call) {
            invokeCall(call);
            return Unit.INSTANCE;
        }
    }

    /**
     * Unlike hold, unhold has no conference check. It always resumes the call and marks the
     * connection active.
     */
    final class UnholdCallAction extends Lambda<Unit> implements Function1<Call, Unit> {
        public UnholdCallAction() {
            super(1);
        }

        public final void invokeCall(Call call) {
            Intrinsics.checkNotNullParameter(call, "it");
            call.resume();
            TelecomConnection.this.setActive();
        }

        @Override
        public Unit invoke(Call call) {
            invokeCall(call);
            return Unit.INSTANCE;
        }
    }

    /**
     * Static accessors that let the inner actions and AudioStateUpdateAction reach this
     * connection's helpers.
     */
    public static final ConnectionBundle getConnectionBundle(TelecomConnection $outer) {
        return $outer.connectionBundle;
    }

    public static final CallPresenter getCallPresenter(TelecomConnection $outer) {
        return $outer.callPresenter;
    }

    public static final AudioRouteHelper getAudioRouteHelper(TelecomConnection $outer) {
        return $outer.audioRouteHelper;
    }

    public final String getCallId() {
        return (String) this.callIdHolder.getValue();
    }

    // Runs the action on this connection's call in the Core; if the call is gone, disconnects and destroys the connection.
    public final void withActiveCall(Function1<? super Call, Unit> callback) {
        Call call = CoreWrapper.INSTANCE.getCallById(this.connectionBundle.getCallId());
        // The callback runs only when the call exists, and its Unit result is discarded.
        Unit unused = call != null ? callback.invoke(call) : null;
        if (call == null) {
            Logger.INSTANCE.warn("[telecom-connection] No call in Core, destroy connection");
            // The call is reported disconnected with a LOCAL cause and then destroyed. No further
            // Telecom callbacks are acted on for it.
            setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            destroy();
        }
    }

    @Override // android.telecom.Connection
    public void handleRttUpgradeResponse(RttTextStream rttTextStream) {
        Logger.INSTANCE.info("[telecom-connection] handleRttUpgradeResponse");
    }

    @Override // android.telecom.Connection
    public void onAbort() {
        Logger.INSTANCE.info("[telecom-connection] onAbort");
        withActiveCall(AbortCallAction.INSTANCE);
    }

    @Override // android.telecom.Connection
    public void onAddConferenceParticipants(List<Uri> list) {
        Intrinsics.checkNotNullParameter(list, "participants");
        Logger.INSTANCE.info("[telecom-connection] onAddConferenceParticipants(" + list + ')');
    }

    @Override // android.telecom.Connection
    public void onAnswer() {
        Logger.INSTANCE.info("[telecom-connection] onAnswer");
        withActiveCall(AnswerCallAction.INSTANCE);
    }

    /**
     * videoState is ignored. The call is accepted the same way as in onAnswer().
     */
    @Override // android.telecom.Connection
    public void onAnswer(int videoState) {
        Logger.INSTANCE.info("[telecom-connection] onAnswer");
        withActiveCall(AcceptCallAction.INSTANCE);
    }

    @Override // android.telecom.Connection
    public void onCallAudioStateChanged(CallAudioState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        Logger.INSTANCE.info("[telecom-connection] onCallAudioStateChanged(" + state + ')');
        // A new action is built for each change, capturing this audio state and this connection.
        withActiveCall(new AudioStateUpdateAction(state, this));
    }

    @Override // android.telecom.Connection
    public void onCallEvent(String eventCode, Bundle extras) {
        Logger.INSTANCE.info("[telecom-connection] onCallEvent(" + eventCode + ", " + extras + ')');
    }

    @Override // android.telecom.Connection
    public void onDeflect(Uri address) {
        Logger.INSTANCE.info("[telecom-connection] onDeflect(" + address + ')');
    }

    @Override // android.telecom.Connection
    public void onDisconnect() {
        Logger.INSTANCE.info("[telecom-connection] onDisconnect");
        withActiveCall(DisconnectCallAction.INSTANCE);
    }

    @Override // android.telecom.Connection
    public void onExtrasChanged(Bundle extras) {
        Logger.INSTANCE.info("[telecom-connection] onExtrasChanged(" + extras + ')');
    }

    @Override // android.telecom.Connection
    public void onHandoverComplete() {
        Logger.INSTANCE.info("[telecom-connection] onHandoverComplete");
    }

    @Override // android.telecom.Connection
    public void onHold() {
        Logger.INSTANCE.info("[telecom-connection] onHold");
        withActiveCall(new HoldCallAction());
    }

    @Override // android.telecom.Connection
    public void onPlayDtmfTone(char digit) {
        Logger.INSTANCE.info("[telecom-connection] onPlayDtmfTone(" + digit + ')');
        // One DTMF digit is sent per callback. onStopDtmfTone only logs.
        withActiveCall(new SendDtmfAction(digit));
    }

    @Override // android.telecom.Connection
    public void onPostDialContinue(boolean proceed) {
        Logger.INSTANCE.info("[telecom-connection] onPostDialContinue(" + proceed + ')');
    }

    @Override // android.telecom.Connection
    public void onPullExternalCall() {
        Logger.INSTANCE.info("[telecom-connection] onPullExternalCall");
    }

    @Override // android.telecom.Connection
    public void onReject() {
        Logger.INSTANCE.info("[telecom-connection] onReject");
        withActiveCall(DeclineCallAction.INSTANCE);
    }

    /**
     * The code is only logged. All three reject variants decline with Reason.Declined.
     */
    @Override // android.telecom.Connection
    public void onReject(int code) {
        Logger.INSTANCE.info("[telecom-connection] onReject(" + code + ')');
        withActiveCall(DeclineCallByCodeAction.INSTANCE);
    }

    /**
     * replyMessage is only logged and is not passed to the decline.
     */
    @Override // android.telecom.Connection
    public void onReject(String replyMessage) {
        Logger.INSTANCE.info("[telecom-connection] onReject(" + replyMessage);
        withActiveCall(DeclineCallByTextAction.INSTANCE);
    }

    @Override // android.telecom.Connection
    public void onSeparate() {
        Logger.INSTANCE.info("[telecom-connection] onSeparate");
    }

    @Override // android.telecom.Connection
    public void onShowIncomingCallUi() {
        Logger.INSTANCE.info("[telecom-connection] onShowIncomingCallUi");
        withActiveCall(new ShowIncomingUiAction());
    }

    @Override // android.telecom.Connection
    public void onSilence() {
        Logger.INSTANCE.info("[telecom-connection] onSilence");
        withActiveCall(SilenceRingerAction.INSTANCE);
    }

    @Override // android.telecom.Connection
    public void onStartRtt(RttTextStream rttTextStream) {
        Intrinsics.checkNotNullParameter(rttTextStream, "rttTextStream");
        Logger.INSTANCE.info("[telecom-connection] onStartRtt");
    }

    @Override // android.telecom.Connection
    public void onStateChanged(int state) {
        Logger.INSTANCE.info("[telecom-connection] onStateChanged(" + Connection.stateToString(state) + ')');
        // Only a change to ACTIVE reaches the presenter. Other states are just logged.
        if (state == STATE_ACTIVE) {
            withActiveCall(new StateChangedAction());
        }
    }

    @Override // android.telecom.Connection
    public void onStopDtmfTone() {
        Logger.INSTANCE.info("[telecom-connection] onStopDtmfTone");
    }

    @Override // android.telecom.Connection
    public void onStopRtt() {
        Logger.INSTANCE.info("[telecom-connection] onStopRtt");
    }

    @Override // android.telecom.Connection
    public void onTrackedByNonUiService(boolean tracked) {
        Logger.INSTANCE.info("[telecom-connection] onTrackedByNonUiService(" + tracked + ')');
    }

    @Override // android.telecom.Connection
    public void onUnhold() {
        Logger.INSTANCE.info("[telecom-connection] onUnhold");
        withActiveCall(new UnholdCallAction());
    }

    @Override // android.telecom.Connection
    public void onUsingAlternativeUi(boolean usingAltUi) {
        Logger.INSTANCE.info("[telecom-connection] onUsingAlternativeUi(" + usingAltUi + ')');
    }

    @Override // android.telecom.Connection
    public void sendConnectionEvent(String event, Bundle extras) {
        Logger.INSTANCE.info("[telecom-connection] sendConnectionEvent");
    }
}
