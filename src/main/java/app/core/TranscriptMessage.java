package app.core;

/**
 * A message of a caption transcript as shown: its text, who spoke in a conference, the
 * transcript (the speaker: 0 the user, 1 the other party, 2 a conference) and its latest state
 * and version. Compared by identity, as each message has its row on screen.
 */
public class TranscriptMessage {
    private String text;
    private final String caller;
    private final int transcriptId;
    private int state;
    private int offset;

    public TranscriptMessage(String text, String caller, int transcriptId, int state, int offset) {
        this.text = text;
        this.caller = caller;
        this.transcriptId = transcriptId;
        this.state = state;
        this.offset = offset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCaller() {
        return caller;
    }

    /** The speaker, from the transcript the message is in. */
    public int getSource() {
        return transcriptId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
