/*
 * Singleton facade over the Linphone Core that getCore() obtains from ConferenceManager.current().
 * Most methods look that core up afresh, forward one call to it, and when it is null either do
 * nothing or return a neutral value: null, false, 0, an empty list or RegistrationState.None. Core
 * arrays are copied into Lists, so the list getters never return null. The conference-aware
 * methods (muting and the active call) first test whether the local side is in a conference and
 * then prefer the conference's own call. Listener bookkeeping is handed to CoreListenerRegistry
 * under string keys.
 */
package app.core;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AudioDevice;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallParams;
import org.linphone.core.Conference;
import org.linphone.core.Core;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.Player;
import org.linphone.core.RegistrationState;
import org.linphone.mediastream.Factory;

public final class CoreWrapper {

    /**
     * The class has no fields besides these two, so every caller shares one stateless wrapper. The
     * only state that changes is whichever core getCore() returns.
     */
    public static final CoreWrapper INSTANCE = new CoreWrapper();
    /**
     * Second name for the same object as INSTANCE.
     */
    public static final CoreWrapper instance = INSTANCE;

    public final void startEchoCancellerCalibration() {
        Core core = getCore();
        if (core != null) {
            core.startEchoCancellerCalibration();
        }
    }

    public final void reloadSoundDevices() {
        Core core = getCore();
        if (core != null) {
            core.reloadSoundDevices();
        }
    }

    /**
     * Hands the core to CoreListenerRegistry, and the Kotlin null check throws for a null core
     * before the registry is reached. Unlike most methods here, it does not consult getCore().
     */
    public final void attachCore(Core core) {
        Intrinsics.checkNotNullParameter(core, "core");
        CoreListenerRegistry.INSTANCE.attach(core);
    }

    /**
     * The key is what removeCoreListener later needs to drop this listener, and both arguments
     * must be non-null.
     */
    public final void addCoreListener(String key, CoreListener2 coreListener) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(coreListener, "coreListener");
        CoreListenerRegistry.INSTANCE.add(key, coreListener);
    }

    public final void removeCoreListener(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        CoreListenerRegistry.INSTANCE.remove(key);
    }

    /**
     * Returns null both when no core exists and when the core reports no default output device, so
     * null alone does not mean the core is missing.
     */
    public final AudioDevice getDefaultOutputDevice() {
        Core core = getCore();
        if (core != null) {
            return core.getDefaultOutputAudioDevice();
        }
        return null;
    }

    /**
     * Changes the core's default output device, which is a separate setting from the one
     * getOutputDevice and setOutputDevice read and write.
     */
    public final void setDefaultOutputDevice(AudioDevice audioDevice) {
        Intrinsics.checkNotNullParameter(audioDevice, "audioDevice");
        Core core = getCore();
        if (core != null) {
            core.setDefaultOutputAudioDevice(audioDevice);
        }
    }

    public final AudioDevice getDefaultInputDevice() {
        Core core = getCore();
        if (core != null) {
            return core.getDefaultInputAudioDevice();
        }
        return null;
    }

    public final AudioDevice getOutputDevice() {
        Core core = getCore();
        if (core != null) {
            return core.getOutputAudioDevice();
        }
        return null;
    }

    public final void setOutputDevice(AudioDevice audioDevice) {
        Intrinsics.checkNotNullParameter(audioDevice, "audioDevice");
        Core core = getCore();
        if (core != null) {
            core.setOutputAudioDevice(audioDevice);
        }
    }

    public final void setInputDevice(AudioDevice audioDevice) {
        Intrinsics.checkNotNullParameter(audioDevice, "audioDevice");
        Core core = getCore();
        if (core != null) {
            core.setInputAudioDevice(audioDevice);
        }
    }

    /**
     * Only the device's id string reaches the core, not the AudioDevice object that
     * setOutputDevice and setInputDevice pass.
     */
    public final void setPlaybackDevice(AudioDevice audioDevice) {
        Intrinsics.checkNotNullParameter(audioDevice, "audioDevice");
        Core core = getCore();
        if (core != null) {
            core.setPlaybackDevice(audioDevice.getId());
        }
    }

    /**
     * An absent core and a null array both give an empty list, so callers can iterate the result
     * without a null check. The result is a copy, so later device changes in the core are not
     * reflected in it.
     */
    public final List<AudioDevice> getAudioDevices() {
        Core core = getCore();
        if (core != null) {
            AudioDevice[] audioDevices = core.getAudioDevices();
            if (audioDevices != null) {
                List<AudioDevice> list = ArraysKt.toList(audioDevices);
                if (list != null) {
                    return list;
                }
            }
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Same null-to-empty conversion as getAudioDevices, applied to the core's extended device
     * array.
     */
    public final List<AudioDevice> getExtendedAudioDevices() {
        Core core = getCore();
        if (core != null) {
            AudioDevice[] extendedAudioDevices = core.getExtendedAudioDevices();
            if (extendedAudioDevices != null) {
                List<AudioDevice> list = ArraysKt.toList(extendedAudioDevices);
                if (list != null) {
                    return list;
                }
            }
        }
        return CollectionsKt.emptyList();
    }

    public final boolean isInConference() {
        Core core = getCore();
        if (core != null) {
            return core.isInConference();
        }
        return false;
    }

    public final void enterConference() {
        Core core = getCore();
        if (core != null) {
            core.enterConference();
        }
    }

    public final void leaveConference() {
        Core core = getCore();
        if (core != null) {
            core.leaveConference();
        }
    }

    public final void addAllToConference() {
        Core core = getCore();
        if (core != null) {
            core.addAllToConference();
        }
    }

    public final void terminateConference() {
        Core core = getCore();
        if (core != null) {
            core.terminateConference();
        }
    }

    /**
     * The conference test counts only when the core has a conference and isIn() is true. In that
     * case the mute goes to the conference's call if there is one, otherwise to every call the
     * core holds. Outside a conference only the current call changes, and with no current call
     * nothing happens. Example: in a conference with no conference call and calls A and B, both A
     * and B get muted.
     */
    public final void setMicrophoneMuted(boolean muted) {
        Core core = getCore();
        boolean inConference = false;
        if (core != null) {
            Conference conference = core.getConference();
            if (conference != null && conference.isIn()) {
                inConference = true;
            }
        }
        // inConference can only be true when core was non-null, so core is dereferenced below
        // without a check.
        if (inConference) {
            Conference conference = core.getConference();
            Call conferenceCall = conference != null ? conference.getCall() : null;
            if (conferenceCall != null) {
                conferenceCall.setMicrophoneMuted(muted);
            } else {
                // No conference call: mute every call individually
                for (Call call : core.getCalls()) {
                    call.setMicrophoneMuted(muted);
                }
            }
        } else if (core != null) {
            Call currentCall = core.getCurrentCall();
            if (currentCall != null) {
                currentCall.setMicrophoneMuted(muted);
            }
        }
    }

    public final void pauseAllCalls() {
        Core core = getCore();
        if (core != null) {
            core.pauseAllCalls();
        }
    }

    /**
     * Resumes getActiveCall() when there is one, without checking its state. Otherwise it scans
     * getCalls() in order and resumes the first Paused call. Example: with no active call and
     * calls [A Paused, B Paused], only A is resumed; with no paused call, nothing happens.
     */
    public final void resumeCall() {
        Call call = getActiveCall();
        if (call == null) {
            for (Call candidate : getCalls()) {
                if (candidate.getState() == Call.State.Paused) {
                    call = candidate;
                    break;
                }
            }
        }
        if (call != null) {
            call.resume();
        }
    }

    public final void terminateAllCalls() {
        Core core = getCore();
        if (core != null) {
            core.terminateAllCalls();
        }
    }

    public final void playDtmf(char dtmf, int durationMs) {
        Core core = getCore();
        if (core != null) {
            core.playDtmf(dtmf, durationMs);
        }
    }

    public final void stopDtmf() {
        Core core = getCore();
        if (core != null) {
            core.stopDtmf();
        }
    }

    /**
     * Every core-backed method goes through here and nothing is cached, so two consecutive calls
     * may see different cores, or null, depending on ConferenceManager.current().
     */
    public final Core getCore() {
        return ConferenceManager.current();
    }

    public final Call getCallById(String callId) {
        Intrinsics.checkNotNullParameter(callId, "callId");
        Core core = getCore();
        if (core != null) {
            return core.getCallByCallid(callId);
        }
        return null;
    }

    public final List<CallLog> getCallLogs() {
        Core core = getCore();
        if (core != null) {
            CallLog[] callLogs = core.getCallLogs();
            if (callLogs != null) {
                List<CallLog> list = ArraysKt.toList(callLogs);
                if (list != null) {
                    return list;
                }
            }
        }
        return CollectionsKt.emptyList();
    }

    public final List<Call> getCalls() {
        Core core = getCore();
        if (core != null) {
            Call[] calls = core.getCalls();
            if (calls != null) {
                List<Call> list = ArraysKt.toList(calls);
                if (list != null) {
                    return list;
                }
            }
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Returns 0 without a core, which cannot be told apart from a core that has no calls.
     */
    public final int getCallsCount() {
        Core core = getCore();
        if (core != null) {
            return core.getCallsNb();
        }
        return 0;
    }

    public final Conference getConference() {
        Core core = getCore();
        if (core != null) {
            return core.getConference();
        }
        return null;
    }

    public final Account getDefaultAccount() {
        Core core = getCore();
        if (core != null) {
            return core.getDefaultAccount();
        }
        return null;
    }

    public final FriendList getDefaultFriendList() {
        Core core = getCore();
        if (core != null) {
            return core.getDefaultFriendList();
        }
        return null;
    }

    /**
     * Uses the first account in the core's account list, not the default account that
     * getDefaultAccount and the normalize methods use. Returns null if the core, the list, the
     * first account or its params is missing.
     */
    public final String getDomain() {
        Core core = getCore();
        if (core != null) {
            Account[] accountList = core.getAccountList();
            if (accountList != null) {
                Account account = ArraysKt.firstOrNull(accountList);
                if (account != null) {
                    AccountParams params = account.getParams();
                    if (params != null) {
                        return params.getDomain();
                    }
                }
            }
        }
        return null;
    }

    public final List<FriendList> getFriendsLists() {
        Core core = getCore();
        if (core != null) {
            FriendList[] friendsLists = core.getFriendsLists();
            if (friendsLists != null) {
                List<FriendList> list = ArraysKt.toList(friendsLists);
                if (list != null) {
                    return list;
                }
            }
        }
        return CollectionsKt.emptyList();
    }

    public final Address getIdentityAddress() {
        Account[] accountList;
        Account account;
        AccountParams params;
        Core core = getCore();
        // Each assignment inside the condition runs only if everything to its left succeeded. This
        // gives the same first-account walk as getDomain in one expression.
        if (core != null && (accountList = core.getAccountList()) != null && (account = ArraysKt.firstOrNull(accountList)) != null && (params = account.getParams()) != null) {
            return params.getIdentityAddress();
        }
        return null;
    }

    public final int getMaxCalls() {
        Core core = getCore();
        if (core != null) {
            return core.getMaxCalls();
        }
        return 0;
    }

    public final Factory getMediastreamerFactory() {
        Core core = getCore();
        if (core != null) {
            return core.getMediastreamerFactory();
        }
        return null;
    }

    public final int getMissedCallsCount() {
        Core core = getCore();
        if (core != null) {
            return core.getMissedCallsCount();
        }
        return 0;
    }

    /**
     * Falls back to RegistrationState.None rather than null when the core, the account list, the
     * first account or its state is missing. A caller therefore cannot tell "no account" from an
     * account that really reports None.
     */
    public final RegistrationState getRegistrationState() {
        Account[] accountList;
        Account account;
        RegistrationState state;
        Core core = getCore();
        if (core != null && (accountList = core.getAccountList()) != null && (account = ArraysKt.firstOrNull(accountList)) != null && (state = account.getState()) != null) {
            return state;
        }
        return RegistrationState.None;
    }

    /**
     * Goes through getCore(), so the answer holds only until ConferenceManager.current() changes.
     */
    public final boolean hasCore() {
        return getCore() != null;
    }

    public final boolean isMicEnabled() {
        Core core = getCore();
        if (core != null) {
            return core.isMicEnabled();
        }
        return false;
    }

    public final void setMicEnabled(boolean enabled) {
        Core core = getCore();
        if (core != null) {
            core.setMicEnabled(enabled);
        }
    }

    public final boolean isNetworkReachable() {
        Core core = getCore();
        if (core != null) {
            return core.isNetworkReachable();
        }
        return false;
    }

    public final boolean isIncomingInvitePending() {
        Core core = getCore();
        if (core != null) {
            return core.isIncomingInvitePending();
        }
        return false;
    }

    public final boolean isSoundResourcesLocked() {
        Core core = getCore();
        if (core != null) {
            return core.soundResourcesLocked();
        }
        return false;
    }

    /**
     * The raw text is handed to core.interpretUrl unchanged, and the result is null when there is
     * no core.
     */
    public final Address interpretAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        Core core = getCore();
        if (core != null) {
            return core.interpretUrl(address);
        }
        return null;
    }

    public final Friend findFriend(Address address) {
        Intrinsics.checkNotNullParameter(address, "address");
        Core core = getCore();
        if (core != null) {
            return core.findFriend(address);
        }
        return null;
    }

    public final Friend createFriend() {
        Core core = getCore();
        if (core != null) {
            return core.createFriend();
        }
        return null;
    }

    /**
     * soundCardName is not null-checked. It is the only argument supplied; the other two creation
     * arguments are passed as null.
     */
    public final Player createLocalPlayer(String soundCardName) {
        Core core = getCore();
        if (core != null) {
            return core.createLocalPlayer(soundCardName, null, null);
        }
        return null;
    }

    public final void inviteWithParams(Address address, CallParams params) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(params, "params");
        Core core = getCore();
        if (core != null) {
            core.inviteAddressWithParams(address, params);
        }
    }

    /**
     * call is not null-checked and is forwarded unchanged to core.createCallParams.
     */
    public final CallParams createCallParams(Call call) {
        Core core = getCore();
        if (core != null) {
            return core.createCallParams(call);
        }
        return null;
    }

    public final void resetMissedCallsCount() {
        Core core = getCore();
        if (core != null) {
            core.resetMissedCallsCount();
        }
    }

    /**
     * Depends on the default account, not the first account in the list. Returns null when there
     * is no core or no default account.
     */
    public final String normalizePhoneNumber(String username) {
        Intrinsics.checkNotNullParameter(username, "username");
        Account account = getDefaultAccount();
        if (account != null) {
            return account.normalizePhoneNumber(username);
        }
        return null;
    }

    public final Address normalizeSipUri(String username) {
        Intrinsics.checkNotNullParameter(username, "username");
        Account account = getDefaultAccount();
        if (account != null) {
            return account.normalizeSipUri(username);
        }
        return null;
    }

    public final void refreshRegisters() {
        Core core = getCore();
        if (core != null) {
            core.refreshRegisters();
        }
    }

    public final void ensureRegistered() {
        Core core = getCore();
        if (core != null) {
            core.ensureRegistered();
        }
    }

    public final void removeCallLog(CallLog callLog) {
        Intrinsics.checkNotNullParameter(callLog, "callLog");
        Core core = getCore();
        if (core != null) {
            core.removeCallLog(callLog);
        }
    }

    /**
     * Unsets the default proxy config, then removes all auth info, proxy configs and accounts,
     * leaving the core with no stored identity. After this, the first-account lookups in
     * getDomain, getIdentityAddress and getRegistrationState fall back to their defaults.
     */
    public final void resetProxyConfigs() {
        Core core = getCore();
        if (core != null) {
            core.setDefaultProxyConfig(null);
            core.clearAllAuthInfo();
            core.clearProxyConfig();
            core.clearAccounts();
        }
    }

    public final void stopRinging() {
        // Logged before the core is checked, so the message appears even when no core exists.
        Logger.INSTANCE.info("[SilentState] State changed to not ringing");
        Core core = getCore();
        if (core != null) {
            core.stopRinging();
        }
    }

    /**
     * Uses the same conference test as setMicrophoneMuted. In a conference it returns the
     * conference's call, or else the first call in core.getCalls(), which is null when there are
     * none. Outside a conference it returns the core's current call.
     */
    public final Call getActiveCall() {
        Core core = getCore();
        boolean inConference = false;
        if (core != null) {
            Conference conference = core.getConference();
            if (conference != null && conference.isIn()) {
                inConference = true;
            }
        }
        if (inConference) {
            Conference conference = core.getConference();
            if (conference != null) {
                Call call = conference.getCall();
                if (call != null) {
                    return call;
                }
            }
            // core is non-null here because inConference is only set inside the core != null
            // branch.
            return ArraysKt.firstOrNull(core.getCalls());
        } else if (core != null) {
            return core.getCurrentCall();
        }
        return null;
    }

    public final boolean isInCall() {
        Core core = getCore();
        if (core != null) {
            return core.inCall();
        }
        return false;
    }

    /**
     * Mirrors setMicrophoneMuted so that a mute set there reads back here. It checks the
     * conference call first, then all calls, then the current call, and returns false with no core
     * or no current call.
     */
    public final boolean isMicrophoneMuted() {
        Core core = getCore();
        boolean inConference = false;
        if (core != null) {
            Conference conference = core.getConference();
            if (conference != null && conference.isIn()) {
                inConference = true;
            }
        }
        if (inConference) {
            Conference conference = core.getConference();
            if (conference != null) {
                Call call = conference.getCall();
                if (call != null) {
                    return call.getMicrophoneMuted();
                }
            }
            // Without a conference call, muted only if every call is muted
            boolean allMuted = true;
            // With an empty call list the loop never runs, so the result is true. Example: calls A
            // muted and B unmuted stop the loop at B and return false.
            for (Call call : core.getCalls()) {
                if (!call.getMicrophoneMuted()) {
                    allMuted = false;
                    break;
                }
            }
            return allMuted;
        }
        if (core != null) {
            Call currentCall = core.getCurrentCall();
            if (currentCall != null) {
                return currentCall.getMicrophoneMuted();
            }
        }
        return false;
    }

    public final boolean isVcardSupported() {
        Core core = getCore();
        if (core != null) {
            return core.vcardSupported();
        }
        return false;
    }
}
