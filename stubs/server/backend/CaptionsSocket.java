/*
 * Stand-in for the app's backend, part two: the captions WebSocket. A call's connection comes to
 * /captions?callId=...&peer=...&incoming=...&lastError=... with the session token as a bearer
 * header. An unknown token or a missing call id gets an error frame and the socket is closed.
 * Otherwise the stand-in sends the call's caption lines, one every 150 ms: a system line, then the
 * other party's turn (channel 0) as hypotheses and a final line, then the user's turn (channel 1).
 * Frames are JSON: {"type":"caption","callId","captionType" (0 hypothesis, 1 final, 8 system info),
 * "text","channel","turnId","tSeq","offset","timestampMillis"} and {"type":"error","code","message"}.
 * The app's {"type":"call_acknowledged"|"call_dismissed","callId"} frames are logged.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * start binds to the loopback address and blocks for up to 10 s until onStart releases the latch,
 * and throws if that never happens. onOpen checks the path first, then the bearer token through
 * the supplied lookup, then the call id, so a wrong path is reported even when the token is also
 * bad. Each refusal sends its error frame before closing with the same code. An accepted call's
 * script frames are queued on one daemon timer thread. Each frame gets its timestamp when it is
 * sent, and frames due after the client disconnects are not sent.
 */
final class CaptionsSocket extends WebSocketServer {

    private final Function<String, BackendServer.Account> accountForToken;
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-captions");
        t.setDaemon(true);
        return t;
    });

    private CaptionsSocket(InetSocketAddress address, Function<String, BackendServer.Account> accountForToken) {
        super(address);
        this.accountForToken = accountForToken;
    }

    static CaptionsSocket start(int port, Function<String, BackendServer.Account> accountForToken) throws InterruptedException {
        CaptionsSocket socket = new CaptionsSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), accountForToken);
        socket.setReuseAddr(true);
        socket.setDaemon(true);
        socket.start();
        if (!socket.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("captions socket did not start on port " + port);
        }
        return socket;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        Map<String, String> query = BackendServer.parseQuery(uri.getRawQuery());
        String auth = handshake.getFieldValue("Authorization");
        BackendServer.Account account = auth != null && auth.startsWith("Bearer ") ? accountForToken.apply(auth.substring(7)) : null;
        String callId = query.get("callId");
        if (!"/captions".equals(uri.getPath())) {
            refuse(conn, 4004, "Unknown captions address.");
        } else if (account == null) {
            refuse(conn, 4001, "Your session has expired. Please log in again.");
        } else if (callId == null || callId.isEmpty()) {
            refuse(conn, 4002, "The captions connection needs a call id.");
        } else {
            System.out.println("[backend stand-in] captions for call " + callId + " of " + account.email
                    + " (peer " + query.get("peer") + ", incoming " + query.get("incoming") + ", last error " + query.get("lastError") + ")");
            List<Map<String, Object>> frames = script(callId);
            for (int i = 0; i < frames.size(); i++) {
                Map<String, Object> frame = frames.get(i);
                timer.schedule(() -> {
                    frame.put("timestampMillis", System.currentTimeMillis());
                    if (conn.isOpen()) conn.send(BackendServer.GSON.toJson(frame));
                }, 150L * (i + 1), TimeUnit.MILLISECONDS);
            }
        }
    }

    private static void refuse(WebSocket conn, int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("type", "error");
        error.put("code", code);
        error.put("message", message);
        conn.send(BackendServer.GSON.toJson(error));
        conn.close(code, message);
    }

    /** The call's caption lines, in the order they are sent. */
    static List<Map<String, Object>> script(String callId) {
        List<Map<String, Object>> frames = new ArrayList<>();
        frames.add(caption(callId, 8, "Captions are on.", 0, 0, 1, 0));
        String[] other = {"Hello,", "Hello, this is Leilani.", "Hello, this is Leilani. Can you read me?"};
        for (int i = 0; i < other.length; i++) {
            frames.add(caption(callId, i == other.length - 1 ? 1 : 0, other[i], 0, 1, i + 1, 0));
        }
        int offset = other[other.length - 1].length();
        String[] own = {"Yes,", "Yes, I can read you clearly."};
        for (int i = 0; i < own.length; i++) {
            frames.add(caption(callId, i == own.length - 1 ? 1 : 0, own[i], 1, 2, i + 1, offset));
        }
        return frames;
    }

    private static Map<String, Object> caption(String callId, int captionType, String text, int channel, int turnId, int tSeq, int offset) {
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("type", "caption");
        frame.put("callId", callId);
        frame.put("captionType", captionType);
        frame.put("text", text);
        frame.put("channel", channel);
        frame.put("turnId", turnId);
        frame.put("tSeq", tSeq);
        frame.put("offset", offset);
        return frame;
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            System.out.println("[backend stand-in] captions: " + BackendServer.string(json, "type") + " for call " + BackendServer.string(json, "callId"));
        } catch (RuntimeException e) {
            System.out.println("[backend stand-in] captions: unreadable frame " + message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[backend stand-in] captions socket error: " + ex);
    }
}
