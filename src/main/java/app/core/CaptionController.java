package app.core;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import common.ConnectionEvent;
import common.ConnectionListener;
import common.WebSocketConnection;
import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;
import o.CaptionMessage;

import org.linphone.core.Call;

/**
 * The live captions of the older call screen. While captions are on and a call's media runs, the
 * call's captions connection is open and each line it brings goes to the listening handlers as a
 * CaptionLine (message 3); a lost connection shows the network error (message 1), a restored one
 * hides it (message 2). Lines are saved for the call history when the user keeps transcripts, and
 * the user's own lines are shown only when the user wants them.
 */
public class CaptionController implements ConnectionListener {
    /** What the controller takes from the app's graph. */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface Dependencies {
        WebSocketConnection webSocketConnection();

        CaptionDatabase captionDatabase();
    }

    private final WebSocketConnection connection;
    private final CaptionDatabase database;
    private final List<Handler> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> turnIndexes = new HashMap<>();
    private final int[] nextIndex = new int[2];
    private Call currentCall;
    private String connectedCallId;
    private boolean enabled;
    private boolean started;

    /** The lines carry no display detail, so the display settings are the screen's to apply. */
    public CaptionController(Context context, CaptionConfig config) {
        Dependencies dependencies = EntryPointAccessors.fromApplication(context, Dependencies.class);
        this.connection = dependencies.webSocketConnection();
        this.database = dependencies.captionDatabase();
    }

    public void addListener(Handler handler) {
        listeners.add(handler);
    }

    public void removeListener(Handler handler) {
        listeners.remove(handler);
    }

    public void start() {
        started = true;
        connectIfReady();
    }

    /** The call the screen shows now. */
    public void updateCall(Call call) {
        if (call != null) {
            currentCall = call;
        }
    }

    /** The call's media runs: its captions can flow. */
    public void attachCall(Call call) {
        currentCall = call;
        connectIfReady();
    }

    public void detachCall(Call call) {
        if (call != null && callIdOf(call).equals(connectedCallId)) {
            disconnect();
        }
    }

    /** False when there is no call to turn captions on or off for. */
    public synchronized boolean setCaptionsEnabled(boolean enabled) {
        if (currentCall == null) {
            return false;
        }
        this.enabled = enabled;
        if (enabled) {
            connectIfReady();
        } else {
            disconnect();
        }
        return true;
    }

    public void release() {
        started = false;
        disconnect();
        listeners.clear();
    }

    @Override
    public void onEvent(String connectionId, ConnectionEvent event) {
        if (event instanceof ConnectionEvent.Message) {
            CaptionMessage caption = ((ConnectionEvent.Message) event).getCaption();
            boolean own = !caption.getChannel().isChannel0();
            if (own && !AccountManager.getInstance().isMyCaptionsEnabled()) {
                return;
            }
            int transcriptId = own ? 0 : 1;
            CaptionLine line = new CaptionLine(caption.getType().getCode(), caption.getText(), null, transcriptId,
                    indexOf(transcriptId, caption.getTurnId()), caption.getTSeq(), connectionId, connectionId);
            if (AccountManager.getInstance().isSaveCallTranscriptsEnabled()) {
                database.insertCaption(line);
            }
            send(3, line);
        } else if (event == ConnectionEvent.Connected.INSTANCE) {
            send(2, null);
        } else if (event instanceof ConnectionEvent.Failed || event instanceof ConnectionEvent.Error) {
            Logger.warn("[Captions] connection of call %s lost: %s", connectionId, event);
            send(1, null);
        }
    }

    private synchronized void connectIfReady() {
        if (!started || !enabled || currentCall == null) {
            return;
        }
        String callId = callIdOf(currentCall);
        if (callId.equals(connectedCallId)) {
            return;
        }
        disconnect();
        connectedCallId = callId;
        turnIndexes.clear();
        nextIndex[0] = 0;
        nextIndex[1] = 0;
        Logger.info("[Captions] connecting call %s", callId);
        connection.connect(callId, currentCall.getRemoteAddress().asStringUriOnly(),
                currentCall.getDir() == Call.Dir.Incoming, 0, this);
    }

    private synchronized void disconnect() {
        if (connectedCallId != null) {
            connection.disconnect(connectedCallId);
            connectedCallId = null;
        }
    }

    /** Each turn of a speaker gets the next index of that speaker's transcript. */
    private synchronized int indexOf(int transcriptId, int turnId) {
        String key = transcriptId + ":" + turnId;
        Integer index = turnIndexes.get(key);
        if (index == null) {
            index = nextIndex[transcriptId]++;
            turnIndexes.put(key, index);
        }
        return index;
    }

    private void send(int what, Object value) {
        for (Handler handler : listeners) {
            handler.obtainMessage(what, value).sendToTarget();
        }
    }

    private static String callIdOf(Call call) {
        String callId = call.getCallLog() != null ? call.getCallLog().getCallId() : null;
        return callId != null ? callId : "";
    }
}
