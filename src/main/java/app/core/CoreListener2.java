/*
 * Supplies default bodies for core event callbacks that only null-check some parameters and then
 * return, so an implementing class overrides just the events it handles. Each check calls Kotlin's
 * Intrinsics.checkNotNullParameter, which throws NullPointerException naming the parameter when it
 * is null. Parameters left unchecked, such as most state enums and several message, token,
 * payload, url and version strings, pass through even when null. An override replaces the default,
 * checks included.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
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

import kotlin.jvm.internal.Intrinsics;

public interface CoreListener2 extends CoreListener {
    /**
     * core, account and message are required here; state is not checked, so a null state returns
     * without error.
     */
    default void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
        // The string argument only names the parameter in the exception message; it does not have
        // to match the Java parameter name.
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(message, "message");
    }

    default void onAudioDeviceChanged(Core core, AudioDevice audioDevice) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(audioDevice, "audioDevice");
    }

    default void onAudioDevicesListUpdated(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    /**
     * All three arguments, including the AuthMethod, are checked, unlike most callbacks here that
     * leave enum values unchecked.
     */
    default void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(authInfo, "authInfo");
        Intrinsics.checkNotNullParameter(method, "method");
    }

    default void onCallCreated(Core core, Call call) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
    }

    /**
     * Only core and call are checked; the encrypted flag is a primitive and a null token passes.
     */
    default void onCallEncryptionChanged(Core core, Call call, boolean encrypted, String token) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
    }

    /**
     * Both call id strings are required, so a callback with a missing previous id throws in this
     * default.
     */
    default void onCallIdUpdated(Core core, String previousCallId, String currentCallId) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(previousCallId, "previousCallId");
        Intrinsics.checkNotNullParameter(currentCallId, "currentCallId");
    }

    default void onCallLogUpdated(Core core, CallLog callLog) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(callLog, "callLog");
    }

    /**
     * message is checked while state is not, so a null message throws but a null state does not.
     */
    default void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(message, "message");
    }

    default void onCallStatsUpdated(Core core, Call call, CallStats callStats) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(callStats, "callStats");
    }

    /**
     * conferenceInfo must be non-null along with core.
     */
    default void onConferenceInfoReceived(Core core, ConferenceInfo conferenceInfo) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(conferenceInfo, "conferenceInfo");
    }

    /**
     * conference is required; the Conference.State argument is not checked.
     */
    default void onConferenceStateChanged(Core core, Conference conference, Conference.State state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(conference, "conference");
    }

    /**
     * Only core is checked; both state and message may be null here without error.
     */
    default void onConfiguringStatus(Core core, ConfiguringState state, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    /**
     * dtmf is a primitive int, so core and call are the only checks.
     */
    default void onDtmfReceived(Core core, Call call, int dtmf) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
    }

    default void onEcCalibrationAudioInit(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    default void onEcCalibrationAudioUninit(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    /**
     * status is unchecked and delay is an int, leaving core as the single check.
     */
    default void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delay) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    default void onFirstCallStarted(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    default void onFriendListCreated(Core core, FriendList friendList) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(friendList, "friendList");
    }

    default void onFriendListRemoved(Core core, FriendList friendList) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(friendList, "friendList");
    }

    /**
     * As in onCallStateChanged, message is checked but the GlobalState is not.
     */
    default void onGlobalStateChanged(Core core, GlobalState state, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(message, "message");
    }

    /**
     * userId and info are both required; registered is a primitive boolean.
     */
    default void onImeeUserRegistration(Core core, boolean registered, String userId, String info) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(info, "info");
    }

    default void onInfoReceived(Core core, Call call, InfoMessage message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(message, "message");
    }

    default void onLastCallEnded(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    default void onNetworkReachable(Core core, boolean reachable) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    /**
     * All three parameters are checked, so a subscription request without a url throws in this
     * default.
     */
    default void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneFriend, "linphoneFriend");
        Intrinsics.checkNotNullParameter(url, "url");
    }

    /**
     * Every parameter is checked here, including body, whereas onSubscribeReceived leaves its
     * content unchecked.
     */
    default void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(notifiedEvent, "notifiedEvent");
        Intrinsics.checkNotNullParameter(body, "body");
    }

    /**
     * Same checks as onNotifyReceived minus notifiedEvent: core, linphoneEvent and body.
     */
    default void onNotifySent(Core core, Event linphoneEvent, Content body) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(body, "body");
    }

    default void onPublishStateChanged(Core core, Event linphoneEvent, PublishState state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
    }

    /**
     * payload is not checked, so only a null core makes this default throw.
     */
    default void onPushNotificationReceived(Core core, String payload) {
        Intrinsics.checkNotNullParameter(core, "core");
    }

    /**
     * referTo is required, alongside core.
     */
    default void onReferReceived(Core core, String referTo) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(referTo, "referTo");
    }

    /**
     * subscribeEvent is required but content is not, so a subscribe without a body passes.
     */
    default void onSubscribeReceived(Core core, Event linphoneEvent, String subscribeEvent, Content content) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(subscribeEvent, "subscribeEvent");
    }

    default void onSubscriptionStateChanged(Core core, Event linphoneEvent, SubscriptionState state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
    }

    /**
     * result is required; version and url are left unchecked and may be null.
     */
    default void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(result, "result");
    }
}
