/*
 * Carries one voicemail's data as plain values with no checks, so any text field may be null. Only
 * the length and the downloaded and new flags can change after construction; the rest are final.
 * The start time stays text, so callers parse it before comparing or formatting it.
 */
package app.core;

/**
 * One voicemail of the older voicemail list: who called, when (start time in epoch milliseconds,
 * as text), its transcript, where its audio is cached, its length in milliseconds and whether it
 * is downloaded, new, and has a transcript.
 */
public class ItemInfo {
    private final String callerName;
    private final String id;
    private final String filePath;
    private final String number;
    private final String date;
    private final String caption;
    private long duration;
    private boolean downloaded;
    private boolean isNew;
    private final boolean hasTranscript;

    /**
     * Arguments are stored exactly as given. Nothing ties them together, so for example
     * hasTranscript may be true while caption is null.
     */
    public ItemInfo(String callerName, String id, String filePath, String number, String date, String caption,
                    long duration, boolean downloaded, boolean isNew, boolean hasTranscript) {
        this.callerName = callerName;
        this.id = id;
        this.filePath = filePath;
        this.number = number;
        this.date = date;
        this.caption = caption;
        this.duration = duration;
        this.downloaded = downloaded;
        this.isNew = isNew;
        this.hasTranscript = hasTranscript;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getCaption() {
        return caption;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean hasTranscript() {
        return hasTranscript;
    }

    @Override
    public String toString() {
        // Prints only the id and two of the mutable flags, leaving out the caller, number and
        // caption, so log lines that carry it show no caller details.
        return "ItemInfo{id=" + id + ", new=" + isNew + ", downloaded=" + downloaded + "}";
    }
}
