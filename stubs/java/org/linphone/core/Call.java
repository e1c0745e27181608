/*
 * Stand-in for the Linphone SDK's Call: one call on a Core. Its state moves as a real call's would
 * (the Core announces each step to its listeners on the main looper), the far end answering an
 * outgoing call after it rings; it keeps its CallLog, mute flag and audio devices (no network, no
 * audio).
 */
package org.linphone.core;

import android.os.SystemClock;

public final class Call {
    public enum State {
        Idle, IncomingReceived, IncomingEarlyMedia, OutgoingInit, OutgoingProgress, OutgoingRinging,
        OutgoingEarlyMedia, Connected, StreamsRunning, Pausing, Paused, PausedByRemote, Resuming,
        Error, End, Released
    }

    public enum Dir {
        Outgoing, Incoming
    }

    public enum Status {
        Success, Aborted, Missed, Declined
    }

    private final Core core;
    private final Dir dir;
    private final Address remoteAddress;
    private final CallLog callLog;
    volatile State state;
    volatile Conference conference;
    volatile AudioDevice output;
    volatile AudioDevice input;
    private volatile Reason reason = Reason.None;
    private volatile boolean microphoneMuted;
    private volatile boolean recording;
    /** elapsedRealtime at answer and at end; 0 until then. */
    private volatile long connectedAt;
    private volatile long endedAt;

    Call(Core core, Dir dir, String callId, Address local, Address remote, State state) {
        this.core = core;
        this.dir = dir;
        this.remoteAddress = remote;
        this.state = state;
        this.callLog = dir == Dir.Outgoing
                ? new CallLog(callId, dir, local, remote, Status.Aborted)
                : new CallLog(callId, dir, remote, local, Status.Aborted);
        this.output = core.getDefaultOutputAudioDevice();
        this.input = core.getDefaultInputAudioDevice();
    }

    void connected() {
        if (connectedAt == 0) {
            connectedAt = SystemClock.elapsedRealtime();
        }
    }

    boolean wasAnswered() {
        return connectedAt != 0;
    }

    /** Fixes the call's log once it ends. */
    void ended(Status status, Reason reason) {
        this.reason = reason;
        endedAt = SystemClock.elapsedRealtime();
        callLog.close(status, reason, getDuration());
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public Conference getConference() {
        return conference;
    }

    public CallParams getCurrentParams() {
        return new CallParams();
    }

    public Reason getReason() {
        return reason;
    }

    public ErrorInfo getErrorInfo() {
        return new ErrorInfo(reason);
    }

    /** Whole seconds since the call was answered (up to its end); 0 before that. */
    public int getDuration() {
        if (connectedAt == 0) {
            return 0;
        }
        long end = endedAt != 0 ? endedAt : SystemClock.elapsedRealtime();
        return (int) ((end - connectedAt) / 1000);
    }

    /** No media is negotiated here, so no media set-up is ever in progress. */
    /** The audio stream's statistics. */
    public CallStats getAudioStats() {
        return new CallStats();
    }

    public boolean mediaInProgress() {
        return false;
    }

    public int accept() {
        return core.accept(this);
    }

    public int decline(Reason reason) {
        return core.decline(this, reason);
    }

    public int terminate() {
        return core.terminate(this);
    }

    public int pause() {
        return core.pause(this);
    }

    public int resume() {
        return core.resume(this);
    }

    /** Hands the call to another party: the far end is referred there and this call ends. */
    public int transfer(String referTo) {
        return core.interpretUrl(referTo) == null ? -1 : core.terminate(this);
    }

    /** Sends one DTMF digit (0-9, *, #, A-D) to the far end; -1 for anything else. */
    public int sendDtmf(char dtmf) {
        return "0123456789*#ABCD".indexOf(Character.toUpperCase(dtmf)) >= 0 ? 0 : -1;
    }

    public boolean getMicrophoneMuted() {
        return microphoneMuted;
    }

    public void setMicrophoneMuted(boolean muted) {
        microphoneMuted = muted;
    }

    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public AudioDevice getOutputAudioDevice() {
        return output;
    }

    public void setOutputAudioDevice(AudioDevice device) {
        output = device;
        core.audioDeviceChanged(device);
    }

    public AudioDevice getInputAudioDevice() {
        return input;
    }

    public void setInputAudioDevice(AudioDevice device) {
        input = device;
        core.audioDeviceChanged(device);
    }
}
