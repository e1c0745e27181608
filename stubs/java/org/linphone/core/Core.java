/*
 * Stand-in for the Linphone SDK's Core: the SIP engine, with no network and no audio. It keeps
 * accounts, credentials, calls, call logs and listeners in memory. Every change of state is made,
 * and announced to the listeners, on the Android main looper (through a Handler), one step every
 * STEP_MS: so under Robolectric events happen as the main looper is idled or its clock advanced.
 *
 * - start() turns the core On and registers its accounts: Progress, then Ok when an AuthInfo with
 *   a secret for the identity's username (and domain) was added, else Failed.
 * - An outgoing call goes OutgoingInit, OutgoingProgress, OutgoingRinging, then the far end answers:
 *   Connected, StreamsRunning. While the network can't be reached (isNetworkReachable()), a call
 *   being set up fails instead: Error with reason IOError, then End, Released, its log Aborted.
 * - receiveCall(uri) is the far end calling in: IncomingReceived; accept() gives Connected,
 *   StreamsRunning; decline() or terminate() gives End, Released with status Declined; no answer
 *   within INCOMING_TIMEOUT_MS gives End, Released with status Missed.
 * - Each ended call leaves its CallLog (newest first) and onCallLogUpdated.
 */
package org.linphone.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Core {
    /** Delay between two automatic steps (a call's states, a registration's outcome). */
    static final long STEP_MS = 200;
    /** An incoming call nobody answers ends as missed after this long. */
    static final long INCOMING_TIMEOUT_MS = 30_000;
    private static final int MAX_CALLS = 3;

    private final Context context;
    private final LoggingService log;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Account> accounts = new CopyOnWriteArrayList<>();
    private final List<AuthInfo> authInfos = new CopyOnWriteArrayList<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<CallLog> callLogs = new CopyOnWriteArrayList<>();
    private final AudioDevice earpiece = new AudioDevice("Earpiece", AudioDevice.Type.Earpiece,
            AudioDevice.Capabilities.CapabilityRecord, AudioDevice.Capabilities.CapabilityPlay);
    private final AudioDevice speaker = new AudioDevice("Speaker", AudioDevice.Type.Speaker,
            AudioDevice.Capabilities.CapabilityRecord, AudioDevice.Capabilities.CapabilityPlay);
    private final FriendList defaultFriendList = new FriendList();
    private volatile GlobalState globalState = GlobalState.Off;
    private volatile Account defaultAccount;
    private volatile ProxyConfig defaultProxyConfig;
    private volatile Conference conference;
    private volatile AudioDevice defaultOutput = earpiece;
    private volatile String playbackDeviceId;
    private volatile boolean micEnabled = true;
    private volatile int missedCallsCount;

    Core(Context context, LoggingService log) {
        this.context = context;
        this.log = log;
    }

    // ---- listeners and the main-looper plumbing ----

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    private void fire(Consumer<CoreListener> callback) {
        for (CoreListener listener : listeners) {
            callback.accept(listener);
        }
    }

    private void post(Runnable step) {
        handler.post(step);
    }

    // ---- global state ----

    public GlobalState getGlobalState() {
        return globalState;
    }

    /** Turns the core On and registers the accounts already added. */
    public int start() {
        post(() -> {
            if (globalState == GlobalState.On) {
                return;
            }
            setGlobalState(GlobalState.On, "Started");
            for (Account account : accounts) {
                register(account, RegistrationState.Progress);
            }
        });
        return 0;
    }

    /** Ends every call, unregisters the accounts and turns the core Off. */
    public void stop() {
        post(() -> {
            for (Call call : calls) {
                end(call, endStatus(call), endReason(call));
            }
            for (Account account : accounts) {
                if (account.getState() == RegistrationState.Ok) {
                    setRegistration(account, RegistrationState.Cleared, "Unregistered");
                }
            }
            setGlobalState(GlobalState.Off, "Off");
        });
    }

    /** The stand-in runs its events on the main looper as they fall due; nothing is left for iterate. */
    public void iterate() {
    }

    private void setGlobalState(GlobalState state, String message) {
        globalState = state;
        log.write("linphone", LogLevel.Message, "[Core] global state changed to " + state);
        fire(l -> l.onGlobalStateChanged(this, state, message));
    }

    public boolean isNetworkReachable() {
        ConnectivityManager connectivity = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // ---- accounts and registration ----

    public AccountParams createAccountParams() {
        return new AccountParams();
    }

    public Account createAccount(AccountParams params) {
        return new Account(params);
    }

    /** Adds the account (the first one becomes the default) and, once the core is On, registers it. */
    public int addAccount(Account account) {
        if (accounts.contains(account)) {
            return -1;
        }
        accounts.add(account);
        if (defaultAccount == null) {
            defaultAccount = account;
        }
        post(() -> register(account, RegistrationState.Progress));
        return 0;
    }

    /** Adds credentials; accounts whose registration failed for want of them try again. */
    public void addAuthInfo(AuthInfo authInfo) {
        authInfos.add(authInfo);
        post(() -> {
            for (Account account : accounts) {
                if (account.getState() == RegistrationState.Failed) {
                    register(account, RegistrationState.Progress);
                }
            }
        });
    }

    public Account[] getAccountList() {
        return accounts.toArray(new Account[0]);
    }

    public Account getDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(Account account) {
        defaultAccount = account;
    }

    /** Removes every account; those that were registered are announced Cleared. */
    public void clearAccounts() {
        List<Account> removed = new CopyOnWriteArrayList<>(accounts);
        accounts.clear();
        defaultAccount = null;
        post(() -> {
            for (Account account : removed) {
                if (account.getState() != RegistrationState.None && account.getState() != RegistrationState.Cleared) {
                    setRegistration(account, RegistrationState.Cleared, "Unregistered");
                }
            }
        });
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    /** Registers again every account that is registered: Refreshing, then Ok or Failed. */
    public void refreshRegisters() {
        post(() -> {
            for (Account account : accounts) {
                if (account.getState() == RegistrationState.Ok) {
                    register(account, RegistrationState.Refreshing);
                }
            }
        });
    }

    /** Registers every account that is neither registered nor registering. */
    public void ensureRegistered() {
        post(() -> {
            for (Account account : accounts) {
                RegistrationState state = account.getState();
                if (state != RegistrationState.Ok && state != RegistrationState.Progress && state != RegistrationState.Refreshing) {
                    register(account, RegistrationState.Progress);
                }
            }
        });
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void setDefaultProxyConfig(ProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
    }

    /** The stand-in registers through accounts only, so this just drops the default proxy config. */
    public void clearProxyConfig() {
        defaultProxyConfig = null;
    }

    private void register(Account account, RegistrationState first) {
        RegistrationState current = account.getState();
        boolean underway = current == RegistrationState.Progress || current == RegistrationState.Refreshing;
        if (globalState != GlobalState.On || !accounts.contains(account) || underway) {
            return;
        }
        setRegistration(account, first, first == RegistrationState.Refreshing ? "Refreshing registration" : "Registration in progress");
        handler.postDelayed(() -> {
            if (!accounts.contains(account) || account.getState() != first) {
                return;
            }
            Address identity = account.getParams().getIdentityAddress();
            boolean authorized = false;
            for (AuthInfo authInfo : authInfos) {
                authorized |= identity != null && authInfo.matches(identity);
            }
            if (authorized) {
                setRegistration(account, RegistrationState.Ok, "Registration successful");
            } else {
                setRegistration(account, RegistrationState.Failed, "Unauthorized");
            }
        }, STEP_MS);
    }

    private void setRegistration(Account account, RegistrationState state, String message) {
        account.setState(state);
        Address identity = account.getParams().getIdentityAddress();
        log.write("linphone", LogLevel.Message, "[Core] account " + (identity != null ? identity.asStringUriOnly() : null) + " registration " + state);
        fire(l -> l.onAccountRegistrationStateChanged(this, account, state, message));
    }

    // ---- addresses ----

    /** A URI as it is, or a bare username or phone number put on the default account's domain. */
    public Address interpretUrl(String url) {
        Address address = Address.parse(url);
        if (address != null) {
            return address;
        }
        Account account = defaultAccount;
        return account != null ? account.normalizeSipUri(url) : null;
    }

    // ---- calls ----

    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    /** Calls the address; null when the core is not On or already has getMaxCalls() calls. */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (address == null || globalState != GlobalState.On || calls.size() >= MAX_CALLS) {
            return null;
        }
        Call call = new Call(this, Call.Dir.Outgoing, newCallId(), localAddress(), address, Call.State.OutgoingInit);
        calls.add(call);
        post(() -> {
            pauseOthers(call);
            announceNewCall(call);
        });
        return call;
    }

    /**
     * Stand-in only (the network's part): the far end at fromUri calls this core's default
     * account. The call is IncomingReceived, announced on the main looper, and ends as Missed if not
     * answered within INCOMING_TIMEOUT_MS. Null when fromUri is not an address, the core is not On or
     * it already has getMaxCalls() calls.
     */
    public Call receiveCall(String fromUri) {
        Address from = Address.parse(fromUri);
        if (from == null || globalState != GlobalState.On || calls.size() >= MAX_CALLS) {
            return null;
        }
        Call call = new Call(this, Call.Dir.Incoming, newCallId(), localAddress(), from, Call.State.IncomingReceived);
        calls.add(call);
        post(() -> announceNewCall(call));
        handler.postDelayed(() -> {
            if (isRinging(call)) {
                end(call, Call.Status.Missed, Reason.NotAnswered);
            }
        }, INCOMING_TIMEOUT_MS);
        return call;
    }

    int accept(Call call) {
        if (!isRinging(call)) {
            return -1;
        }
        post(() -> {
            if (isRinging(call)) {
                pauseOthers(call);
                changeState(call, Call.State.Connected);
            }
        });
        return 0;
    }

    int decline(Call call, Reason reason) {
        if (!isRinging(call)) {
            return -1;
        }
        post(() -> {
            if (isRinging(call)) {
                end(call, Call.Status.Declined, reason);
            }
        });
        return 0;
    }

    int terminate(Call call) {
        if (isOver(call)) {
            return -1;
        }
        post(() -> end(call, endStatus(call), endReason(call)));
        return 0;
    }

    int pause(Call call) {
        if (call.state != Call.State.StreamsRunning) {
            return -1;
        }
        post(() -> {
            if (call.state == Call.State.StreamsRunning) {
                changeState(call, Call.State.Pausing);
            }
        });
        return 0;
    }

    int resume(Call call) {
        if (call.state != Call.State.Paused) {
            return -1;
        }
        post(() -> {
            if (call.state == Call.State.Paused) {
                pauseOthers(call);
                changeState(call, Call.State.Resuming);
            }
        });
        return 0;
    }

    public void pauseAllCalls() {
        for (Call call : calls) {
            pause(call);
        }
    }

    public void terminateAllCalls() {
        for (Call call : calls) {
            terminate(call);
        }
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public int getMaxCalls() {
        return MAX_CALLS;
    }

    public Call getCallByCallid(String callId) {
        for (Call call : calls) {
            if (call.getCallLog().getCallId().equals(callId)) {
                return call;
            }
        }
        return null;
    }

    /** The latest call that is being placed or is running outside a conference; null if none. */
    public Call getCurrentCall() {
        Call[] snapshot = getCalls();
        for (int i = snapshot.length - 1; i >= 0; i--) {
            Call call = snapshot[i];
            switch (call.state) {
                case OutgoingInit: case OutgoingProgress: case OutgoingRinging: case OutgoingEarlyMedia:
                case Connected: case StreamsRunning: case Resuming:
                    if (call.conference == null) {
                        return call;
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    public boolean inCall() {
        return getCurrentCall() != null || isInConference();
    }

    public boolean isIncomingInvitePending() {
        for (Call call : calls) {
            if (isRinging(call)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a running call holds the sound device. */
    public boolean soundResourcesLocked() {
        return inCall();
    }

    private static boolean isRinging(Call call) {
        return call.state == Call.State.IncomingReceived || call.state == Call.State.IncomingEarlyMedia;
    }

    private static boolean isOver(Call call) {
        return call.state == Call.State.End || call.state == Call.State.Released || call.state == Call.State.Error;
    }

    /** Ending a call here: Success once answered; an unanswered outgoing call is Aborted, an incoming one Declined. */
    private static Call.Status endStatus(Call call) {
        if (call.wasAnswered()) {
            return Call.Status.Success;
        }
        return call.getDir() == Call.Dir.Outgoing ? Call.Status.Aborted : Call.Status.Declined;
    }

    private static Reason endReason(Call call) {
        return !call.wasAnswered() && call.getDir() == Call.Dir.Incoming ? Reason.Declined : Reason.None;
    }

    private Address localAddress() {
        Account account = defaultAccount;
        Address identity = account != null ? account.getParams().getIdentityAddress() : null;
        return identity != null ? identity : Address.sip("anonymous", "invalid");
    }

    private static String newCallId() {
        return UUID.randomUUID().toString();
    }

    private void announceNewCall(Call call) {
        fire(l -> l.onCallCreated(this, call));
        if (calls.size() == 1) {
            fire(l -> l.onFirstCallStarted(this));
        }
        changeState(call, call.state);
    }

    /** Pauses the other running calls that are not in a conference, as a call takes the line. */
    private void pauseOthers(Call call) {
        for (Call other : calls) {
            if (other != call && other.conference == null && other.state == Call.State.StreamsRunning) {
                changeState(other, Call.State.Pausing);
            }
        }
    }

    private void end(Call call, Call.Status status, Reason reason) {
        if (isOver(call)) {
            return;
        }
        call.ended(status, reason);
        CallLog callLog = call.getCallLog();
        if (status == Call.Status.Missed) {
            missedCallsCount++;
        }
        callLogs.add(0, callLog);
        changeState(call, reason == Reason.IOError ? Call.State.Error : Call.State.End);
        fire(l -> l.onCallLogUpdated(this, callLog));
    }

    /** Sets and announces the call's state, then schedules the step that follows it on its own. */
    private void changeState(Call call, Call.State state) {
        call.state = state;
        if (state == Call.State.Connected) {
            call.connected();
        }
        if (state == Call.State.Released) {
            release(call);
        }
        log.write("linphone", LogLevel.Message, "[Core] call " + call.getCallLog().getCallId() + " state changed to " + state);
        fire(l -> l.onCallStateChanged(this, call, state, message(state)));
        Call.State next = next(state);
        if (next != null) {
            handler.postDelayed(() -> {
                if (call.state != state) {
                    return;
                }
                if (beingSetUp(state) && !isNetworkReachable()) {
                    end(call, Call.Status.Aborted, Reason.IOError);
                } else {
                    changeState(call, next);
                }
            }, STEP_MS);
        }
        if (state == Call.State.Released && calls.isEmpty()) {
            fire(l -> l.onLastCallEnded(this));
        }
    }

    /** An outgoing call whose INVITE is on its way: with no network it never reaches the far end. */
    private static boolean beingSetUp(Call.State state) {
        return state == Call.State.OutgoingProgress || state == Call.State.OutgoingRinging;
    }

    private static Call.State next(Call.State state) {
        switch (state) {
            case OutgoingInit: return Call.State.OutgoingProgress;
            case OutgoingProgress: return Call.State.OutgoingRinging;
            case OutgoingRinging: return Call.State.Connected;
            case Connected: return Call.State.StreamsRunning;
            case Pausing: return Call.State.Paused;
            case Resuming: return Call.State.StreamsRunning;
            case Error: return Call.State.End;
            case End: return Call.State.Released;
            default: return null;
        }
    }

    private static String message(Call.State state) {
        switch (state) {
            case IncomingReceived: return "Incoming call";
            case OutgoingInit: return "Starting outgoing call";
            case OutgoingProgress: return "Outgoing call in progress";
            case OutgoingRinging: return "Remote ringing";
            case Connected: return "Connected";
            case StreamsRunning: return "Streams running";
            case Pausing: return "Pausing call";
            case Paused: return "Call paused";
            case Resuming: return "Resuming call";
            case End: return "Call ended";
            case Released: return "Call released";
            default: return state.name();
        }
    }

    /** A released call leaves the core and its conference; the conference ends with its last call. */
    private void release(Call call) {
        calls.remove(call);
        Conference conf = call.conference;
        if (conf != null) {
            conf.calls.remove(call);
            if (conf.calls.isEmpty()) {
                conf.setState(Conference.State.Terminated);
                conference = null;
                fire(l -> l.onConferenceStateChanged(this, conf, Conference.State.Terminated));
            }
        }
    }

    // ---- call logs ----

    /** Newest first. */
    public CallLog[] getCallLogs() {
        return callLogs.toArray(new CallLog[0]);
    }

    public void removeCallLog(CallLog callLog) {
        callLogs.remove(callLog);
    }

    /** Incoming calls that ended missed since the last reset. */
    public int getMissedCallsCount() {
        return missedCallsCount;
    }

    public void resetMissedCallsCount() {
        missedCallsCount = 0;
    }

    // ---- conference ----

    /** Merges every answered call into the core's conference (made, and announced Created, if there is none). */
    public int addAllToConference() {
        post(() -> {
            Conference conf = conference;
            boolean created = false;
            for (Call call : calls) {
                if (!call.wasAnswered() || isOver(call) || call.conference != null) {
                    continue;
                }
                if (conf == null) {
                    conf = new Conference(this, Address.sip("conference-" + UUID.randomUUID(), localAddress().getDomain()));
                    conference = conf;
                    created = true;
                }
                call.conference = conf;
                conf.calls.add(call);
                if (call.state == Call.State.Paused) {
                    changeState(call, Call.State.Resuming);
                }
            }
            if (created) {
                Conference made = conf;
                fire(l -> l.onConferenceStateChanged(this, made, Conference.State.Created));
            }
        });
        return 0;
    }

    public Conference getConference() {
        return conference;
    }

    public boolean isInConference() {
        Conference conf = conference;
        return conf != null && conf.isIn();
    }

    public int enterConference() {
        Conference conf = conference;
        if (conf == null) {
            return -1;
        }
        conf.setIn(true);
        return 0;
    }

    public int leaveConference() {
        Conference conf = conference;
        if (conf == null) {
            return -1;
        }
        conf.setIn(false);
        return 0;
    }

    /** Ends every call of the conference; the conference is Terminated when the last is released. */
    public int terminateConference() {
        Conference conf = conference;
        if (conf == null) {
            return -1;
        }
        for (Call call : conf.calls) {
            terminate(call);
        }
        return 0;
    }

    // ---- sound ----

    public AudioDevice[] getAudioDevices() {
        return new AudioDevice[] {earpiece, speaker};
    }

    public AudioDevice[] getExtendedAudioDevices() {
        return new AudioDevice[] {earpiece, speaker};
    }

    /** The microphone is the earpiece device's. */
    public AudioDevice getDefaultInputAudioDevice() {
        return earpiece;
    }

    public AudioDevice getDefaultOutputAudioDevice() {
        return defaultOutput;
    }

    /** The output new calls start with. */
    public void setDefaultOutputAudioDevice(AudioDevice device) {
        defaultOutput = device;
    }

    /** The current call's output, or the default output without one. */
    public AudioDevice getOutputAudioDevice() {
        Call call = getCurrentCall();
        return call != null ? call.output : defaultOutput;
    }

    /** Routes every call's output to the device. */
    public void setOutputAudioDevice(AudioDevice device) {
        for (Call call : calls) {
            call.output = device;
        }
        audioDeviceChanged(device);
    }

    /** Takes every call's input from the device. */
    public void setInputAudioDevice(AudioDevice device) {
        for (Call call : calls) {
            call.input = device;
        }
        audioDeviceChanged(device);
    }

    void audioDeviceChanged(AudioDevice device) {
        post(() -> fire(l -> l.onAudioDeviceChanged(this, device)));
    }

    /** Names the sound card that plays; the stand-in plays nothing aloud, so it is only kept. */
    public void setPlaybackDevice(String deviceId) {
        playbackDeviceId = deviceId;
    }

    /** The device list is fixed, so a reload finds the same devices and announces the list. */
    public void reloadSoundDevices() {
        post(() -> fire(l -> l.onAudioDevicesListUpdated(this)));
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    /** Local DTMF feedback is a sound; there is no audio here. */
    public void playDtmf(char dtmf, int durationMs) {
    }

    public void stopDtmf() {
    }

    /** Ringing is a sound; there is no audio here. */
    public void stopRinging() {
    }

    /** With no audio path no echo comes back: the calibration ends DoneNoEcho with no delay. */
    public int startEchoCancellerCalibration() {
        post(() -> {
            fire(l -> l.onEcCalibrationAudioInit(this));
            fire(l -> l.onEcCalibrationResult(this, EcCalibratorStatus.DoneNoEcho, 0));
            fire(l -> l.onEcCalibrationAudioUninit(this));
        });
        return 0;
    }

    /** A local player on the named sound card (see Player). */
    public Player createLocalPlayer(String soundCardName, String videoDisplayName, Object windowId) {
        return new Player(handler);
    }

    /** There is no media streamer in the stand-in. */
    public org.linphone.mediastream.Factory getMediastreamerFactory() {
        return null;
    }

    // ---- friends ----

    public Friend createFriend() {
        return new Friend();
    }

    /** Nothing adds friends to the stand-in's lists, so none is found. */
    public Friend findFriend(Address address) {
        return null;
    }

    public FriendList getDefaultFriendList() {
        return defaultFriendList;
    }

    public FriendList[] getFriendsLists() {
        return new FriendList[] {defaultFriendList};
    }

    /** The stand-in has no vCard support. */
    public boolean vcardSupported() {
        return false;
    }
}
