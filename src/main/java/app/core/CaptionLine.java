package app.core;

/**
 * One caption line of a call as the older screens keep and show it: the speaker's transcript it
 * belongs to (0 the user, 1 the other party, 2 a conference), its turn's index in that transcript
 * (0, 1, 2...), the text so far, the caption type as its state (0 hypothesis, 1 final, 8 system
 * information) and the version of the turn as its offset; a later version of a turn replaces the
 * earlier.
 */
public class CaptionLine {
    public final int state;
    public final String text;
    public final String caller;
    public final int transcriptId;
    public final int index;
    public final int offset;
    public final String callId;
    /** The conversation the line belongs to: the call, or the conference it joined. */
    public final String conversationId;

    public CaptionLine(int state, String text, String caller, int transcriptId, int index, int offset,
                       String callId, String conversationId) {
        this.state = state;
        this.text = text;
        this.caller = caller;
        this.transcriptId = transcriptId;
        this.index = index;
        this.offset = offset;
        this.callId = callId;
        this.conversationId = conversationId;
    }
}
