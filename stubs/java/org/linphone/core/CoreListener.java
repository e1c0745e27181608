/*
 * Stand-in for the Linphone SDK's CoreListener: the callbacks a Core makes to the listeners added
 * with Core.addListener. The stand-in Core calls them on the main looper (no network, no audio).
 */
package org.linphone.core;

public interface CoreListener {
    void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message);
    void onAudioDeviceChanged(Core core, AudioDevice audioDevice);
    void onAudioDevicesListUpdated(Core core);
    void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method);
    void onCallCreated(Core core, Call call);
    void onCallEncryptionChanged(Core core, Call call, boolean on, String authenticationToken);
    void onCallIdUpdated(Core core, String previousCallId, String currentCallId);
    void onCallLogUpdated(Core core, CallLog callLog);
    void onCallStateChanged(Core core, Call call, Call.State state, String message);
    void onCallStatsUpdated(Core core, Call call, CallStats callStats);
    void onConferenceInfoReceived(Core core, ConferenceInfo conferenceInfo);
    void onConferenceStateChanged(Core core, Conference conference, Conference.State state);
    void onConfiguringStatus(Core core, ConfiguringState status, String message);
    void onDtmfReceived(Core core, Call call, int dtmf);
    void onEcCalibrationAudioInit(Core core);
    void onEcCalibrationAudioUninit(Core core);
    void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs);
    void onFirstCallStarted(Core core);
    void onFriendListCreated(Core core, FriendList friendList);
    void onFriendListRemoved(Core core, FriendList friendList);
    void onGlobalStateChanged(Core core, GlobalState state, String message);
    void onImeeUserRegistration(Core core, boolean status, String userId, String info);
    void onInfoReceived(Core core, Call call, InfoMessage message);
    void onLastCallEnded(Core core);
    void onNetworkReachable(Core core, boolean reachable);
    void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url);
    void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body);
    void onNotifySent(Core core, Event linphoneEvent, Content body);
    void onPublishStateChanged(Core core, Event linphoneEvent, PublishState state);
    void onPushNotificationReceived(Core core, String payload);
    void onReferReceived(Core core, String referTo);
    void onSubscribeReceived(Core core, Event linphoneEvent, String subscribeEvent, Content body);
    void onSubscriptionStateChanged(Core core, Event linphoneEvent, SubscriptionState state);
    void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url);
}
