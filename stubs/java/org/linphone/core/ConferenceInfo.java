/*
 * Stand-in for the Linphone SDK's ConferenceInfo: a conference invitation's details. The stand-in
 * receives no invitations, so it never makes one (no network, no audio).
 */
package org.linphone.core;

public final class ConferenceInfo {
    public enum State {
    }

    private final String uri;
    private final String subject;
    private final Address[] participants;
    private final State state;

    ConferenceInfo(String uri, String subject, Address[] participants, State state) {
        this.uri = uri;
        this.subject = subject;
        this.participants = participants;
        this.state = state;
    }

    public String getUri() {
        return uri;
    }

    public String getSubject() {
        return subject;
    }

    public Address[] getParticipants() {
        return participants.clone();
    }

    public State getState() {
        return state;
    }
}
