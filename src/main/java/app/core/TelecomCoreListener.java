/*
 * Ties Android telecom phone-account upkeep to app lifecycle and call events. onAppCreated tries
 * registration, logs whether the connection service is on, and only then adds this object as a
 * core listener, so core callbacks begin after that setup. Each core callback checks its required
 * arguments and passes them unchanged to callUiControl, and onCallStateChanged also retries
 * registration when a call ends or fails. Registration needs the device check to pass and the
 * registrar to report no registration, so a repeated call registers only while none is reported.
 */
package app.core;

import common.AppLifecycleListener;
import common.ConnectionServiceAvailableCheck;
import kotlin.jvm.internal.Intrinsics;
import o.DeviceSupportsConnectionServiceCheck;
import org.linphone.core.Account;
import org.linphone.core.AudioDevice;
import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallStats;
import org.linphone.core.Conference;
import org.linphone.core.ConferenceInfo;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.GlobalState;
import org.linphone.core.InfoMessage;
import org.linphone.core.PublishState;
import org.linphone.core.RegistrationState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VersionUpdateCheckResult;

/**
 * Forwards every core event to the call UI control and keeps the telecom phone account
 * registered when the device supports a connection service.
 */
public final class TelecomCoreListener implements AppLifecycleListener, CoreListener2 {

    /**
     * Empty holder; instances carry no state, and the class's only static data besides it is tag.
     */
    public static final Companion Companion = new Companion();
    /**
     * Simple class name, also used as the key when this listener is added to the core in
     * onAppCreated.
     */
    public static final String tag = TelecomCoreListener.class.getSimpleName();
    /**
     * Decides in registerPhoneAccountIfNeeded whether registration is attempted at all.
     */
    public final DeviceSupportsConnectionServiceCheck deviceSupportsCheck;
    /**
     * Used only for logging the connection service state, never for deciding registration.
     */
    public final ConnectionServiceAvailableCheck connectionServiceCheck;
    /**
     * Both asked whether a registration exists and told to register when none does.
     */
    public final PhoneAccountRegistrar phoneAccountRegistrar;
    /**
     * Receives every core callback this class gets, with the same arguments and in the same order.
     */
    public final CallControlObserver callUiControl;

    public TelecomCoreListener(
            DeviceSupportsConnectionServiceCheck deviceSupportsConnectionServiceCheck,
            ConnectionServiceAvailableCheck connectionServiceAvailableCheck,
            PhoneAccountRegistrar phoneAccountRegistrar,
            CallControlObserver callUiControl
    ) {
        // Checks run before any field is set, so a null argument stops construction before the
        // object is returned.
        Intrinsics.checkNotNullParameter(deviceSupportsConnectionServiceCheck, "deviceSupportsConnectionServiceCheck");
        Intrinsics.checkNotNullParameter(connectionServiceAvailableCheck, "connectionServiceAvailableCheck");
        Intrinsics.checkNotNullParameter(phoneAccountRegistrar, "phoneAccountRegistrar");
        Intrinsics.checkNotNullParameter(callUiControl, "callUiControl");
        this.deviceSupportsCheck = deviceSupportsConnectionServiceCheck;
        this.connectionServiceCheck = connectionServiceAvailableCheck;
        this.phoneAccountRegistrar = phoneAccountRegistrar;
        this.callUiControl = callUiControl;
    }

    @Override
    public void onAppForeground(boolean isRunning) {
        // Registration is tried only for a logged-in user (isRunning), but the service state is
        // logged either way.
        if (isRunning) this.registerPhoneAccountIfNeeded();
        // Runs after the registration attempt, so the logged state reflects any registration just
        // made.
        this.logConnectionServiceState();
    }

    @Override
    public void onAppCreated(boolean hasInitialized) {
        // The phone account is attempted only for a logged-in user (hasInitialized).
        if (hasInitialized)
            this.registerPhoneAccountIfNeeded();
        this.logConnectionServiceState();
        // Added last, so registration and logging finish before any core event can reach this
        // listener.
        CoreWrapper.instance.addCoreListener(TelecomCoreListener.tag, this);
    }

    public final void registerPhoneAccountIfNeeded() {
        // Skipped when the device lacks support, and skipped when already registered so register
        // is not called again.
        if (deviceSupportsCheck.isSupported() && !phoneAccountRegistrar.isRegistered())
            phoneAccountRegistrar.register();
    }

    public final void logConnectionServiceState() {
        // Logs at info when available and at warn when not; no state changes either way.
        if (connectionServiceCheck.isAvailable())
            Logger.instance.info("[telecom] connection service on");
        else
            Logger.instance.warn("[telecom] connection service is off");
    }

    //region callUiControl binding methods
    @Override
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
        // state is not null-checked and goes to callUiControl as received, together with the
        // checked arguments.
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(message, "message");
        this.callUiControl.onAccountRegistrationStateChanged(core, account, state, message);
    }

    @Override
    public void onAudioDeviceChanged(Core core, AudioDevice audioDevice) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(audioDevice, "audioDevice");
        // Both arguments must be non-null; the device is forwarded without any local handling.
        this.callUiControl.onAudioDeviceChanged(core, audioDevice);
    }

    @Override
    public void onAudioDevicesListUpdated(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        // Only core is passed; the listener keeps no device list of its own.
        this.callUiControl.onAudioDevicesListUpdated(core);
    }

    @Override
    public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(authInfo, "authInfo");
        Intrinsics.checkNotNullParameter(method, "method");
        this.callUiControl.onAuthenticationRequested(core, authInfo, method);
    }

    @Override
    public void onCallCreated(Core core, Call call) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        this.callUiControl.onCallCreated(core, call);
    }

    @Override
    public void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String authenticationToken) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        // authenticationToken is not null-checked and is passed on as received.
        this.callUiControl.onCallEncryptionChanged(core, call, mediaEncryptionEnabled, authenticationToken);
    }

    @Override
    public void onCallIdUpdated(Core core, String previousCallId, String currentCallId) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(previousCallId, "previousCallId");
        Intrinsics.checkNotNullParameter(currentCallId, "currentCallId");
        // Both call ids must be non-null; they are forwarded in previous-then-current order.
        this.callUiControl.onCallIdUpdated(core, previousCallId, currentCallId);
    }

    @Override
    public void onCallLogUpdated(Core core, CallLog callLog) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(callLog, "callLog");
        this.callUiControl.onCallLogUpdated(core, callLog);
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        // state is not null-checked, so the switch below is guarded, since switching on a null
        // enum throws NullPointerException.
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(message, "message");
        // The UI side is told first, then registration may be retried.
        this.callUiControl.onCallStateChanged(core, call, state, message);
        if (state != null) {
            switch (state) {
                // End and Error share one branch. Example: state End, device supported, registrar
                // reports none, so register is called; any other state, such as a connected call,
                // falls through to default and does nothing here.
                case End:
                case Error:
                    this.registerPhoneAccountIfNeeded();
                    return;
                default:
            }
        }
    }

    @Override
    public void onCallStatsUpdated(Core core, Call call, CallStats callStats) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(callStats, "callStats");
        this.callUiControl.onCallStatsUpdated(core, call, callStats);
    }

    @Override
    public void onConferenceInfoReceived(Core core, ConferenceInfo conferenceInfo) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(conferenceInfo, "conferenceInfo");
        this.callUiControl.onConferenceInfoReceived(core, conferenceInfo);
    }

    @Override
    public void onConferenceStateChanged(Core core, Conference conference, Conference.State state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(conference, "conference");
        // state is not null-checked and may be forwarded as null.
        this.callUiControl.onConferenceStateChanged(core, conference, state);
    }

    @Override
    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        // Only core is checked; status and message may be null.
        this.callUiControl.onConfiguringStatus(core, status, message);
    }

    @Override
    public void onDtmfReceived(Core core, Call call, int dtmf) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        // dtmf is the raw int from the core, passed on unchanged.
        this.callUiControl.onDtmfReceived(core, call, dtmf);
    }

    @Override
    public void onEcCalibrationAudioInit(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        this.callUiControl.onEcCalibrationAudioInit(core);
    }

    @Override
    public void onEcCalibrationAudioUninit(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        this.callUiControl.onEcCalibrationAudioUninit(core);
    }

    @Override
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
        Intrinsics.checkNotNullParameter(core, "core");
        // status may be null; delayMs is passed on as received.
        this.callUiControl.onEcCalibrationResult(core, status, delayMs);
    }

    @Override
    public void onFirstCallStarted(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        // Paired with onLastCallEnded; neither touches registration, unlike the End and Error call
        // states.
        this.callUiControl.onFirstCallStarted(core);
    }

    @Override
    public void onFriendListCreated(Core core, FriendList friendList) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(friendList, "friendList");
        this.callUiControl.onFriendListCreated(core, friendList);
    }

    @Override
    public void onFriendListRemoved(Core core, FriendList friendList) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(friendList, "friendList");
        this.callUiControl.onFriendListRemoved(core, friendList);
    }

    @Override
    public void onGlobalStateChanged(Core core, GlobalState state, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(message, "message");
        // state is not checked, but message must be non-null.
        this.callUiControl.onGlobalStateChanged(core, state, message);
    }

    @Override
    public void onImeeUserRegistration(Core core, boolean status, String userId, String info) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(info, "info");
        // userId and info must be non-null; status and both strings are forwarded in the same
        // order.
        this.callUiControl.onImeeUserRegistration(core, status, userId, info);
    }

    @Override
    public void onInfoReceived(Core core, Call call, InfoMessage message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(message, "message");
        this.callUiControl.onInfoReceived(core, call, message);
    }

    @Override
    public void onLastCallEnded(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        // Does not retry registration; only onCallStateChanged does that, on End and Error.
        this.callUiControl.onLastCallEnded(core);
    }

    @Override
    public void onNetworkReachable(Core core, boolean reachable) {
        Intrinsics.checkNotNullParameter(core, "core");
        // A change in reachability is only forwarded; no registration retry follows it.
        this.callUiControl.onNetworkReachable(core, reachable);
    }

    @Override
    public void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneFriend, "linphoneFriend");
        Intrinsics.checkNotNullParameter(url, "url");
        // Friend and url must both be non-null before the request reaches callUiControl.
        this.callUiControl.onNewSubscriptionRequested(core, linphoneFriend, url);
    }

    @Override
    public void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(notifiedEvent, "notifiedEvent");
        Intrinsics.checkNotNullParameter(body, "body");
        // All four arguments, including body, must be non-null.
        this.callUiControl.onNotifyReceived(core, linphoneEvent, notifiedEvent, body);
    }

    @Override
    public void onNotifySent(Core core, Event linphoneEvent, Content body) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(body, "body");
        // body must be non-null here, as in onNotifyReceived.
        this.callUiControl.onNotifySent(core, linphoneEvent, body);
    }

    @Override
    public void onPublishStateChanged(Core core, Event linphoneEvent, PublishState state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        // state is not checked and may be null.
        this.callUiControl.onPublishStateChanged(core, linphoneEvent, state);
    }

    @Override
    public void onPushNotificationReceived(Core core, String pushNotification) {
        Intrinsics.checkNotNullParameter(core, "core");
        // pushNotification is not checked and may be null.
        this.callUiControl.onPushNotificationReceived(core, pushNotification);
    }

    @Override
    public void onReferReceived(Core core, String referTo) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(referTo, "referTo");
        this.callUiControl.onReferReceived(core, referTo);
    }

    @Override
    public void onSubscribeReceived(Core core, Event linphoneEvent, String subscribeEvent, Content body) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(subscribeEvent, "subscribeEvent");
        // body is not checked here, unlike onNotifyReceived where it must be non-null.
        this.callUiControl.onSubscribeReceived(core, linphoneEvent, subscribeEvent, body);
    }

    @Override
    public void onSubscriptionStateChanged(Core core, Event linphoneEvent, SubscriptionState state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        // state is not checked and may be null.
        this.callUiControl.onSubscriptionStateChanged(core, linphoneEvent, state);
    }

    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(result, "result");
        // result must be non-null; version and url may be null and are forwarded as received.
        this.callUiControl.onVersionUpdateCheckResultReceived(core, result, version, url);
    }

    public static final class Companion {

        public Companion() {}
    }
}
//endregion
