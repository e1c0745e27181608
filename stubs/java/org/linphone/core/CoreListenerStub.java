/* Stand-in for the Linphone SDK's CoreListenerStub: a CoreListener whose callbacks do nothing, to extend and override (no network, no audio). */
package org.linphone.core;

/**
 * Every body here is empty, so a subclass overrides just the Core events it handles, the others
 * are dropped, and an override has nothing to gain from calling super.
 */
public class CoreListenerStub implements CoreListener {
    @Override
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }

    @Override
    public void onAudioDeviceChanged(Core core, AudioDevice audioDevice) {
    }

    @Override
    public void onAudioDevicesListUpdated(Core core) {
    }

    @Override
    public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {
    }

    @Override
    public void onCallCreated(Core core, Call call) {
    }

    @Override
    public void onCallEncryptionChanged(Core core, Call call, boolean on, String authenticationToken) {
    }

    @Override
    public void onCallIdUpdated(Core core, String previousCallId, String currentCallId) {
    }

    @Override
    public void onCallLogUpdated(Core core, CallLog callLog) {
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    @Override
    public void onCallStatsUpdated(Core core, Call call, CallStats callStats) {
    }

    @Override
    public void onConferenceInfoReceived(Core core, ConferenceInfo conferenceInfo) {
    }

    @Override
    public void onConferenceStateChanged(Core core, Conference conference, Conference.State state) {
    }

    @Override
    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {
    }

    @Override
    public void onDtmfReceived(Core core, Call call, int dtmf) {
    }

    @Override
    public void onEcCalibrationAudioInit(Core core) {
    }

    @Override
    public void onEcCalibrationAudioUninit(Core core) {
    }

    @Override
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
    }

    @Override
    public void onFirstCallStarted(Core core) {
    }

    @Override
    public void onFriendListCreated(Core core, FriendList friendList) {
    }

    @Override
    public void onFriendListRemoved(Core core, FriendList friendList) {
    }

    @Override
    public void onGlobalStateChanged(Core core, GlobalState state, String message) {
    }

    @Override
    public void onImeeUserRegistration(Core core, boolean status, String userId, String info) {
    }

    @Override
    public void onInfoReceived(Core core, Call call, InfoMessage message) {
    }

    @Override
    public void onLastCallEnded(Core core) {
    }

    @Override
    public void onNetworkReachable(Core core, boolean reachable) {
    }

    @Override
    public void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url) {
    }

    @Override
    public void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body) {
    }

    @Override
    public void onNotifySent(Core core, Event linphoneEvent, Content body) {
    }

    @Override
    public void onPublishStateChanged(Core core, Event linphoneEvent, PublishState state) {
    }

    @Override
    public void onPushNotificationReceived(Core core, String payload) {
    }

    @Override
    public void onReferReceived(Core core, String referTo) {
    }

    @Override
    public void onSubscribeReceived(Core core, Event linphoneEvent, String subscribeEvent, Content body) {
    }

    @Override
    public void onSubscriptionStateChanged(Core core, Event linphoneEvent, SubscriptionState state) {
    }

    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {
    }
}
