/*
 * Receives the Linphone core's call, account, audio, conference, subscription, calibration and
 * other events and fans each one out to the CoreListener2 objects stored in the listeners map.
 * Each callback first checks its required parameters, and a few also write an info log line. It
 * then walks the map in insertion order and forwards the same arguments to every listener whose
 * weak reference still resolves. Callers register and unregister by putting entries into and
 * removing them from the public map; the dispatcher keeps no other state.
 */
package app.core;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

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
import org.linphone.core.CoreListenerStub;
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

public final class CoreListenerDispatcher extends CoreListenerStub {
    /**
     * Keys are strings chosen by the caller, so a second put under an existing key replaces the
     * earlier listener but keeps the key's original place in the iteration order. Values are weak
     * references, so a listener that nothing else references can be garbage-collected. After that
     * its entry is skipped on every event but stays in the map until removed. The map has no
     * locking and its iterator is fail-fast, so changing entries during a dispatch can throw
     * ConcurrentModificationException, whether from a callback or another thread.
     */
    public final Map<String, WeakReference<CoreListener2>> listeners = new LinkedHashMap();

    /**
     * Returns the live map itself, so entries put or removed through it affect the very next event
     * dispatched.
     */
    public final Map<String, WeakReference<CoreListener2>> getListeners() {
        return listeners;
    }

    /**
     * Logs the new registration state before forwarding it. The state is not null-checked, so a
     * null state is logged as null and passed on unchanged, while a null core, account or message
     * throws before any listener runs.
     */
    @Override
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(message, "message");
        Logger.INSTANCE.logInfo("[LRegistrationStateCore] state changed to " + (state != null ? state.name() : null) + ". Message: " + message);
        // The LinkedHashMap yields entries in insertion order, so earlier registrations hear the
        // event first. Nothing catches exceptions, so a listener that throws stops delivery to the
        // listeners after it for this event.
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            // The weak reference is resolved at dispatch time and gives null once its listener has
            // been collected.
            CoreListener2 ref = listener.getValue().get();
            // Collected listeners are skipped here, not removed, so the map does not shrink during
            // dispatch.
            if (ref != null) {
                ref.onAccountRegistrationStateChanged(core, account, state, message);
            }
        }
    }

    /**
     * Logs the device's name, type, capabilities, id and driver, with the id and driver text
     * passed to the logger as a separate second argument. The type is dereferenced for its name,
     * so it must not be null.
     */
    @Override
    public void onAudioDeviceChanged(Core core, AudioDevice audioDevice) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(audioDevice, "audioDevice");
        Logger.INSTANCE.logInfo("[LAudioDevicesList] Audio device changed; name: " + audioDevice.getDeviceName() + ", type: " + audioDevice.getType().name() + ", capabilities: " + audioDevice.getCapabilities() + ", ", "id: " + audioDevice.getId() + ", driver: " + audioDevice.getDriverName());
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onAudioDeviceChanged(core, audioDevice);
            }
        }
    }

    /**
     * Logs a fixed line and forwards the core alone; no device list travels with this event.
     */
    @Override
    public void onAudioDevicesListUpdated(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        Logger.INSTANCE.logInfo("[LAudioDevicesList] Audio devices list updated");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onAudioDevicesListUpdated(core);
            }
        }
    }

    /**
     * Forwarded without logging; core, auth info and method are all required non-null.
     */
    @Override
    public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(authInfo, "authInfo");
        Intrinsics.checkNotNullParameter(method, "method");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onAuthenticationRequested(core, authInfo, method);
            }
        }
    }

    /**
     * Forwarded without logging as soon as it arrives; core and call are required.
     */
    @Override
    public void onCallCreated(Core core, Call call) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onCallCreated(core, call);
            }
        }
    }

    /**
     * The token is the one unchecked argument, so listeners may receive null there; the encryption
     * flag is a primitive and always has a value.
     */
    @Override
    public void onCallEncryptionChanged(Core core, Call call, boolean isEncrypted, String token) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onCallEncryptionChanged(core, call, isEncrypted, token);
            }
        }
    }

    /**
     * Both the previous and the current call id are required, so listeners always get two non-null
     * strings.
     */
    @Override
    public void onCallIdUpdated(Core core, String previousCallId, String currentCallId) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(previousCallId, "previousCallId");
        Intrinsics.checkNotNullParameter(currentCallId, "currentCallId");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onCallIdUpdated(core, previousCallId, currentCallId);
            }
        }
    }

    /**
     * Forwards the updated call log unchanged after checking it and the core.
     */
    @Override
    public void onCallLogUpdated(Core core, CallLog callLog) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(callLog, "callLog");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onCallLogUpdated(core, callLog);
            }
        }
    }

    /**
     * Logs the call id read from the call's log along with the state name, then forwards. The id
     * lookup runs even when no listener is registered, and a null state is logged as null.
     */
    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(message, "message");
        Logger.INSTANCE.logInfo("[LCallState] Call " + call.getCallLog().getCallId() + " state changed to " + (state != null ? state.name() : null));
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onCallStateChanged(core, call, state, message);
            }
        }
    }

    /**
     * Stats updates pass straight through, so this path is only the null checks and the map walk.
     */
    @Override
    public void onCallStatsUpdated(Core core, Call call, CallStats callStats) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(callStats, "callStats");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onCallStatsUpdated(core, call, callStats);
            }
        }
    }

    /**
     * Forwards received conference info; both arguments are required.
     */
    @Override
    public void onConferenceInfoReceived(Core core, ConferenceInfo conferenceInfo) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(conferenceInfo, "conferenceInfo");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onConferenceInfoReceived(core, conferenceInfo);
            }
        }
    }

    /**
     * Only core and conference are checked, so the conference state may arrive null and is
     * forwarded as is.
     */
    @Override
    public void onConferenceStateChanged(Core core, Conference conference, Conference.State state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(conference, "conference");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onConferenceStateChanged(core, conference, state);
            }
        }
    }

    /**
     * Only the core is checked; status and message pass through as given, null included.
     */
    @Override
    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onConfiguringStatus(core, status, message);
            }
        }
    }

    /**
     * The DTMF value is forwarded as the raw int received, with no conversion.
     */
    @Override
    public void onDtmfReceived(Core core, Call call, int dtmf) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onDtmfReceived(core, call, dtmf);
            }
        }
    }

    /**
     * Calibration init, uninit and result each arrive as a separate call, and this class keeps no
     * calibration state between them.
     */
    @Override
    public void onEcCalibrationAudioInit(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onEcCalibrationAudioInit(core);
            }
        }
    }

    /**
     * Forwards the calibration teardown with only the core attached.
     */
    @Override
    public void onEcCalibrationAudioUninit(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onEcCalibrationAudioUninit(core);
            }
        }
    }

    /**
     * The delay in milliseconds is forwarded unchanged, and the status may be null.
     */
    @Override
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
        Intrinsics.checkNotNullParameter(core, "core");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onEcCalibrationResult(core, status, delayMs);
            }
        }
    }

    /**
     * Carries only the core. The dispatcher does not count calls itself, so listeners learn the
     * count only through this event and onLastCallEnded.
     */
    @Override
    public void onFirstCallStarted(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onFirstCallStarted(core);
            }
        }
    }

    /**
     * Forwards a newly created friend list; both arguments are required.
     */
    @Override
    public void onFriendListCreated(Core core, FriendList friendList) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(friendList, "friendList");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onFriendListCreated(core, friendList);
            }
        }
    }

    /**
     * Forwards a removed friend list; both arguments are required.
     */
    @Override
    public void onFriendListRemoved(Core core, FriendList friendList) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(friendList, "friendList");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onFriendListRemoved(core, friendList);
            }
        }
    }

    /**
     * Logs the global state name, printing null for a null state, then forwards; the message must
     * be non-null.
     */
    @Override
    public void onGlobalStateChanged(Core core, GlobalState globalState, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(message, "message");
        Logger.INSTANCE.logInfo("[LGlobalState] state changed to " + (globalState != null ? globalState.name() : null) + ". Message: " + message);
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onGlobalStateChanged(core, globalState, message);
            }
        }
    }

    /**
     * The status flag is a primitive, and the user id and info strings are both required.
     */
    @Override
    public void onImeeUserRegistration(Core core, boolean status, String userId, String info) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(info, "info");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onImeeUserRegistration(core, status, userId, info);
            }
        }
    }

    /**
     * Forwards an info message received on a call; all three arguments are checked.
     */
    @Override
    public void onInfoReceived(Core core, Call call, InfoMessage infoMessage) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(infoMessage, "message");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onInfoReceived(core, call, infoMessage);
            }
        }
    }

    /**
     * Carries only the core, mirroring onFirstCallStarted.
     */
    @Override
    public void onLastCallEnded(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onLastCallEnded(core);
            }
        }
    }

    /**
     * Logs the reachability flag on every change before forwarding it.
     */
    @Override
    public void onNetworkReachable(Core core, boolean reachable) {
        Intrinsics.checkNotNullParameter(core, "core");
        Logger.INSTANCE.logInfo("[LNetworkState] Network is reachable: " + reachable);
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onNetworkReachable(core, reachable);
            }
        }
    }

    /**
     * The friend and the url are both required non-null.
     */
    @Override
    public void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneFriend, "linphoneFriend");
        Intrinsics.checkNotNullParameter(url, "url");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onNewSubscriptionRequested(core, linphoneFriend, url);
            }
        }
    }

    /**
     * All four arguments are required here, the body included, unlike onSubscribeReceived, where
     * the body may be null.
     */
    @Override
    public void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(notifiedEvent, "notifiedEvent");
        Intrinsics.checkNotNullParameter(body, "body");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onNotifyReceived(core, linphoneEvent, notifiedEvent, body);
            }
        }
    }

    /**
     * Forwards a sent notify with its event and body, both required.
     */
    @Override
    public void onNotifySent(Core core, Event linphoneEvent, Content body) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(body, "body");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onNotifySent(core, linphoneEvent, body);
            }
        }
    }

    /**
     * The publish state is not checked and may be forwarded as null.
     */
    @Override
    public void onPublishStateChanged(Core core, Event linphoneEvent, PublishState state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onPublishStateChanged(core, linphoneEvent, state);
            }
        }
    }

    /**
     * The payload is not checked, so listeners may receive a null payload.
     */
    @Override
    public void onPushNotificationReceived(Core core, String payload) {
        Intrinsics.checkNotNullParameter(core, "core");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onPushNotificationReceived(core, payload);
            }
        }
    }

    /**
     * Forwards the refer target string, which is required.
     */
    @Override
    public void onReferReceived(Core core, String referTo) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(referTo, "referTo");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onReferReceived(core, referTo);
            }
        }
    }

    /**
     * The body is not checked here, so listeners must accept a null body on a subscribe.
     */
    @Override
    public void onSubscribeReceived(Core core, Event linphoneEvent, String subscribeEvent, Content body) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        Intrinsics.checkNotNullParameter(subscribeEvent, "subscribeEvent");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onSubscribeReceived(core, linphoneEvent, subscribeEvent, body);
            }
        }
    }

    /**
     * The subscription state is not checked and may be forwarded as null.
     */
    @Override
    public void onSubscriptionStateChanged(Core core, Event linphoneEvent, SubscriptionState state) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(linphoneEvent, "linphoneEvent");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onSubscriptionStateChanged(core, linphoneEvent, state);
            }
        }
    }

    /**
     * Only core and result are required; the version and message strings may be null.
     */
    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String message) {
        Intrinsics.checkNotNullParameter(core, "core");
        Intrinsics.checkNotNullParameter(result, "result");
        for (Map.Entry<String, WeakReference<CoreListener2>> listener : listeners.entrySet()) {
            CoreListener2 ref = listener.getValue().get();
            if (ref != null) {
                ref.onVersionUpdateCheckResultReceived(core, result, version, message);
            }
        }
    }
}
