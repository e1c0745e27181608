/*
 * Collects live transcript lines on the main thread and keeps a flat list of caption bubbles in
 * arrival order. Each transcript id has its own list of messages, indexed by line index.
 * itemByMessage records which bubble row each message produced. An incoming line either appends a
 * message, first fills any gap with placeholder messages, or rewrites an existing message and its
 * row. After each line the listener receives the same live captionItems list. Messages 1 and 2
 * show and hide the network error, 3 carries a line, and 4 resets all state.
 */
package com.evrevia.olelo.captions;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.OleloApplication;
import com.evrevia.olelo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.core.CaptionConfig;
import app.core.CaptionLine;
import app.core.Logger;
import app.core.TranscriptMessage;

public class CaptionHandler extends Handler {

    public static class CaptionState {
        /**
         * Key is the transcript id; a message's position in its list equals the line index it
         * arrived with.
         */
        public Map<Integer, List<TranscriptMessage>> transcripts = new HashMap<>();

        /**
         * Highest line offset seen so far, across all transcripts.
         */
        public int latestOffset = 0;
    }

    public interface CaptionListener {
        void updateCaptions(List<CaptionAdapter.CaptionItem> messages);

        default void showNetworkError() {
        }

        default void hideNetworkError() {
        }

        default void onCaptionsStarted() {
        }

        default void onCaptionsStopped() {
        }
    }

    public CaptionListener listener;

    public boolean paused = false;

    public final List<CaptionAdapter.CaptionItem> captionItems = new ArrayList<>();

    /**
     * Maps a message to its row index in captionItems. Messages for which buildCaptionItem
     * returned null have no entry.
     */
    public final Map<TranscriptMessage, Integer> itemByMessage = new HashMap<>();

    public CaptionState state = new CaptionState();

    // source: 0 local, 1 remote, 2 conference; state 8 always uses the system info bubble
    public static int getBubbleLayout(boolean isHistory, int source, int state) {
        // Starts from the system-info layout, which stays for state 8 and for unknown sources. For
        // example, isHistory false, source 1 and state 2 give the remote layout. Source 2 ignores
        // isHistory.
        int rid = R.layout.olelo_caption_bubble_system_info;
        switch (source) {
            case 0:
                if (isHistory) {
                    if (state != 8) {
                        rid = R.layout.olelo_caption_bubble_local_history;
                    }
                } else {
                    if (state != 8) {
                        rid = R.layout.olelo_caption_bubble_local;
                    }
                }
                break;
            case 1:
                if (isHistory) {
                    if (state != 8) {
                        rid = R.layout.olelo_caption_bubble_remote_history;
                    }
                } else {
                    if (state != 8) {
                        rid = R.layout.olelo_caption_bubble_remote;
                    }
                }
                break;
            case 2:
                if (state != 8) {
                    rid = R.layout.olelo_caption_bubble_remote_conference;
                }
                break;
            default:
                break;
        }
        return rid;
    }
    public void reset() {
        // Clears, in place, the same list object already handed to the listener; the listener is
        // not called here.
        captionItems.clear();
        itemByMessage.clear();
        state = new CaptionState();
    }

    public final Integer remoteTextColor;
    public final Integer localTextColor;

    public final Integer remoteTintColor;
    public final Integer localTintColor;

    public CaptionHandler() {
        // The main looper makes handleMessage run on the UI thread.
        super(Looper.getMainLooper());

        CaptionConfig config = CaptionConfig.getInstance(OleloApplication.applicationProvider.getValue());
        // Each colour is parsed once. A config value of null stays null, which the adapter treats
        // as black text or no tint.
        remoteTextColor = config.getTextColorIn() != null ? Color.parseColor(config.getTextColorIn()) : null;
        localTextColor = config.getTextColorOut() != null ? Color.parseColor(config.getTextColorOut()) : null;
        remoteTintColor = config.getBackgroundColorIn() != null ? Color.parseColor(config.getBackgroundColorIn()) : null;
        localTintColor = config.getBackgroundColorOut() != null ? Color.parseColor(config.getBackgroundColorOut()) : null;
    }

    /**
     * The message state picks the annotation and background drawable, while the layout decides
     * colours and caller. For example, source 0 with state 5 gives the local layout, no annotation
     * and the grey in-bubble drawable. Unlisted states such as 7 return null, so the message gets
     * no row.
     */
    public final CaptionAdapter.CaptionItem buildCaptionItem(boolean isHistory, TranscriptMessage message) {
        CaptionAdapter.CaptionItem item;
        int source = message.getSource();
        int msgState = message.getState();
        int rid = getBubbleLayout(isHistory, source, msgState);
        int pttBgId = 0;
        String annotation = null;
        switch(msgState) {
            case 0:
            case 1:
            case 6:
                // no annotation
                break;
            case 2:
                annotation = "dbg_age";
                break;
            case 3:
                annotation = "dbg_age/sil";
                break;
            case 4:
                annotation = "dbg_silence";
                break;
            case 5:
                if (source == 0) {
                    pttBgId = R.drawable.olelo_caption_bubble_in_grey;
                } else if (source == 1 || source == 2) {
                    pttBgId = R.drawable.olelo_caption_bubble_out_grey;
                }
                break;
            case 10:
                annotation = "Edit completed.";
                if (source == 0) {
                    pttBgId = R.drawable.olelo_caption_bubble_in_grey;
                } else if (source == 1 || source == 2) {
                    pttBgId = R.drawable.olelo_caption_bubble_out_grey;
                }
                break;
            case 9:
                annotation = "Edit in progress...";
                break;
            case 8:
                pttBgId = R.drawable.olelo_caption_bubble_system;
                break;
            default:
                return null;
        }
        // Local bubbles never show a caller. Remote ones carry it, with the configured remote
        // colours.
        if (rid == R.layout.olelo_caption_bubble_local
                    || rid == R.layout.olelo_caption_bubble_local_history) {
                item = new CaptionAdapter.CaptionItem(message.getText(), annotation, null, rid, pttBgId,
                        localTextColor, localTintColor);
        } else if (rid == R.layout.olelo_caption_bubble_remote || rid == R.layout.olelo_caption_bubble_remote_history) {
                item = new CaptionAdapter.CaptionItem(message.getText(), annotation, message.getCaller(), rid, pttBgId,
                        remoteTextColor, remoteTintColor);
        } else if (rid == R.layout.olelo_caption_bubble_system_info) {
            // System-info bubbles use red text and no tint.
            item = new CaptionAdapter.CaptionItem(message.getText(), annotation, null, rid, pttBgId,
                    OleloApplication.applicationProvider.getValue().getColor(R.color.red40), null);
        }
        else if (rid == R.layout.olelo_caption_bubble_remote_conference) {
            item = new CaptionAdapter.CaptionItem(message.getText(), annotation, message.getCaller(), rid, pttBgId);
        } else {
            item = new CaptionAdapter.CaptionItem(message.getText(), annotation, null, rid, pttBgId);
        }
        // Set after construction because the constructors take neither value.
        item.source = source;
        item.state = msgState;
        return item;
    }

    public final void handleTranscriptUpdate(CaptionLine line) {
        try {
            // Update rules: an index past the end fills the gap with placeholders, an index at the
            // end appends, and a lower index rewrites the existing message.
            if (!state.transcripts.containsKey(line.transcriptId)) {
                // add new transcriptId
                state.transcripts.put(line.transcriptId, new ArrayList<>());
            }
            List<TranscriptMessage> messages = state.transcripts.get(line.transcriptId);

            // Example: a transcript holding 2 messages receives index 5. Placeholders with state 5
            // and offset 0 fill indices 2, 3 and 4, and the line is then appended at 5.
            while (line.index > messages.size()) {
                // insert blanks
                TranscriptMessage m = new TranscriptMessage("Poor connection, transcript unavailable.",
                        null, line.transcriptId, 5, 0);
                CaptionAdapter.CaptionItem item = buildCaptionItem(paused, m);
                if (item != null) {
                    captionItems.add(item);
                    itemByMessage.put(m, captionItems.size() - 1);
                }
                // The message is kept even when it produced no row, so list positions stay aligned
                // with line indices.
                messages.add(m);
            }

            if(line.index == messages.size()) {
                TranscriptMessage m = new TranscriptMessage(line.text, line.caller, line.transcriptId, line.state, line.offset);
                CaptionAdapter.CaptionItem item = buildCaptionItem(paused, m);
                if (item != null) {
                    captionItems.add(item);
                    itemByMessage.put(m, captionItems.size() - 1);
                }
                messages.add(m);
                if (state.latestOffset < line.offset) {
                    state.latestOffset = line.offset;
                }
            } else {
                TranscriptMessage existing = messages.get(line.index);
                // An older offset than the stored one is ignored, as is a message that never got a
                // row. For example, a stored offset of 120 rejects a line with offset 100.
                if (line.offset >= existing.getOffset() && itemByMessage.get(existing) != null) {
                    int ix = itemByMessage.get(existing);
                    existing.setText(line.text);
                    existing.setOffset(line.offset);
                    existing.setState(line.state);
                    // A new state may still build a bubble, replacing the row, or may build none,
                    // which removes the row.
                    if (buildCaptionItem(paused, existing) != null)
                        captionItems.set(ix, buildCaptionItem(paused, existing));
                    else {
                        captionItems.remove(ix);
                        // Drop this message's row entry and shift the later rows down by one.
                        Iterator<Map.Entry<TranscriptMessage, Integer>> it = itemByMessage.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<TranscriptMessage, Integer> e = it.next();
                            if (e.getValue() == ix) {
                                it.remove();
                            } else if (e.getValue() > ix) {
                                // Example: rows 4, 5 and 6, with 5 removed. The entry for 5 is
                                // dropped and the message at 6 now maps to 5.
                                e.setValue(e.getValue() - 1);
                            }
                        }
                    }
                }
                // Raised even when the rewrite was rejected.
                if (state.latestOffset < line.offset) {
                    state.latestOffset = line.offset;
                }

            }

            if (listener != null) {
                // The live list, not a copy, goes to the listener.
                listener.updateCaptions(captionItems);
            }
        } catch(Exception e) {
            // A failing line is logged and reported, then dropped; later lines are still handled.
            Logger.error("Exception: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns the live list.
     */
    public List<CaptionAdapter.CaptionItem> applyAndGetCaptions(List<CaptionLine> updates) {
        applyUpdates(updates);
        return captionItems;
    }

    public void setListener(CaptionListener listener) {
        this.listener = listener;
        if (listener != null) {
            // A new listener gets the current list at once, so it catches up without waiting for
            // the next line.
            listener.updateCaptions(captionItems);
        }
    }

    public void applyUpdates(List<CaptionLine> updates) {
        // A null list is ignored; lines are applied in list order.
        if (updates != null) {
            for (CaptionLine update : updates) {
                handleTranscriptUpdate(update);
            }
        }
    }

    public void setPaused(boolean pause) {
        // Affects only bubbles built afterwards, because it is passed as isHistory and so selects
        // the history layouts.
        paused = pause;
    }

    @Override
    public void handleMessage(Message m) {
            // Unlisted codes are ignored; code 3 expects a CaptionLine in obj.
            switch (m.what) {
                case 3:
                    CaptionLine update = (CaptionLine) m.obj;
                    handleTranscriptUpdate(update);
                    break;
                case 1:
                    if (listener != null){
                        listener.showNetworkError();
                    }
                    break;
                case 2:
                    if (listener != null){
                        listener.hideNetworkError();
                    }
                    break;
                case 4:
                    reset();
                    break;
            }
            super.handleMessage(m);
    }

}
