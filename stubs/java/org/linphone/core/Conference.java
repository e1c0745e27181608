/*
 * Stand-in for the Linphone SDK's Conference: the local conference a Core makes when its calls are
 * merged (addAllToConference). It is hosted here, so it has no call of its own; its participants
 * are the merged calls' remote parties (no network, no audio).
 */
package org.linphone.core;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public final class Conference {
    public enum State {
        Created, Terminated
    }

    private final Core core;
    private final Address conferenceAddress;
    private final long startTime = System.currentTimeMillis() / 1000;
    final List<Call> calls = new CopyOnWriteArrayList<>();
    private State state = State.Created;
    private boolean in = true;
    private boolean microphoneMuted;

    Conference(Core core, Address conferenceAddress) {
        this.core = core;
        this.conferenceAddress = conferenceAddress;
    }

    /** A locally hosted conference is not reached through a call, so this is null. */
    public Call getCall() {
        return null;
    }

    public Address getConferenceAddress() {
        return conferenceAddress;
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    /** Seconds since the epoch at which the calls were merged. */
    public long getStartTime() {
        return startTime;
    }

    /** The stand-in's conferences are made by merging calls, which gives them no subject. */
    public String getSubject() {
        return null;
    }

    /** Whether the local user is in the conference (left with leaveConference, back with enterConference). */
    public boolean isIn() {
        return in;
    }

    void setIn(boolean in) {
        this.in = in;
    }

    public int getParticipantCount() {
        return calls.size();
    }

    public Participant[] getParticipantList() {
        Participant[] participants = new Participant[calls.size()];
        for (int i = 0; i < participants.length; i++) {
            participants[i] = new Participant(calls.get(i).getRemoteAddress());
        }
        return participants;
    }

    public boolean getMicrophoneMuted() {
        return microphoneMuted;
    }

    public void setMicrophoneMuted(boolean muted) {
        microphoneMuted = muted;
    }

    /** The output of the merged calls (the core's default when none is left). */
    public AudioDevice getOutputAudioDevice() {
        for (Call call : calls) {
            return call.getOutputAudioDevice();
        }
        return core.getDefaultOutputAudioDevice();
    }

    public void setOutputAudioDevice(AudioDevice device) {
        for (Call call : calls) {
            call.output = device;
        }
        core.audioDeviceChanged(device);
    }

    /** The input of the merged calls (the core's default when none is left). */
    public AudioDevice getInputAudioDevice() {
        for (Call call : calls) {
            return call.getInputAudioDevice();
        }
        return core.getDefaultInputAudioDevice();
    }

    public void setInputAudioDevice(AudioDevice device) {
        for (Call call : calls) {
            call.input = device;
        }
        core.audioDeviceChanged(device);
    }
}
