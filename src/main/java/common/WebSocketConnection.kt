/*
 * Keeps one captions WebSocket per call at the backend's captions address. connect opens it with
 * the call's id, peer, direction and last error code; every frame the backend sends is parsed and
 * handed to the listener as a ConnectionEvent, as are the opening, closing and failure of the
 * socket. The user's answer to an incoming call is sent back on the call's socket.
 */
package common

import app.core.ApiServiceBuilder
import app.core.EndpointSettings
import com.evrevia.olelo.captions.domain.CaptionType
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import o.CaptionMessage
import o.WebsocketClient
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

@Singleton
class WebSocketConnection @Inject constructor(
    private val endpointSettings: EndpointSettings,
    private val apiServiceBuilder: ApiServiceBuilder,
) : WebsocketClient {

    private val gson = Gson()
    private val sockets = ConcurrentHashMap<String, WebSocket>()
    private val openSockets = ConcurrentHashMap.newKeySet<WebSocket>()

    /** No read timeout: a call's socket stays open for as long as the call. */
    private val client: OkHttpClient by lazy { apiServiceBuilder.clientBuilder(readSeconds = 0).build() }

    /** Replaces any socket the call already has. */
    fun connect(callId: String, peerUri: String, isIncoming: Boolean, lastErrorCode: Int, listener: ConnectionListener) {
        // ws://host:port/captions -> http(s) for HttpUrl, which OkHttp turns back into a WebSocket upgrade.
        val url = endpointSettings.getCaptionsUrl().replaceFirst("ws", "http").toHttpUrl().newBuilder()
            .addQueryParameter("callId", callId)
            .addQueryParameter("peer", peerUri)
            .addQueryParameter("incoming", isIncoming.toString())
            .addQueryParameter("lastError", lastErrorCode.toString())
            .build()
        Timber.i("[websocket] connecting captions for call $callId")
        val socket = client.newWebSocket(Request.Builder().url(url).build(), CallSocketListener(callId, listener))
        sockets.put(callId, socket)?.close(NORMAL_CLOSURE, "reconnecting")
    }

    fun isConnected(callId: String): Boolean = sockets[callId]?.let { it in openSockets } ?: false

    fun disconnect(callId: String) {
        sockets.remove(callId)?.close(NORMAL_CLOSURE, "call ended")
    }

    fun disconnectAll() {
        sockets.keys.forEach(::disconnect)
    }

    override fun close(connectionId: String, code: Int, reason: String) {
        sockets.remove(connectionId)?.close(code, reason)
    }

    fun sendCallAcknowledged(callId: String): Boolean = send(callId, "call_acknowledged")

    fun sendCallDismissed(callId: String): Boolean = send(callId, "call_dismissed")

    /** False when the call has no open socket. */
    private fun send(callId: String, type: String): Boolean {
        val socket = sockets[callId] ?: return false
        return socket.send(gson.toJson(Frame(type = type, callId = callId)))
    }

    private inner class CallSocketListener(
        private val callId: String,
        private val listener: ConnectionListener,
    ) : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            openSockets.add(webSocket)
            listener.onEvent(callId, ConnectionEvent.Connected)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = try {
                gson.fromJson(text, Frame::class.java)
            } catch (e: JsonParseException) {
                Timber.w(e, "[websocket] unreadable frame for call $callId")
                return
            }
            when (frame?.type) {
                "caption" -> frame.toCaption()?.let { listener.onEvent(callId, ConnectionEvent.Message(it)) }
                "error" -> listener.onEvent(callId, ConnectionEvent.Error(ConnectionEvent.Error.Reason(frame.code ?: 0, frame.message)))
                else -> Timber.d("[websocket] ignoring frame of type ${frame?.type} for call $callId")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (ended(webSocket)) listener.onEvent(callId, ConnectionEvent.Closed(code, reason))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (ended(webSocket)) listener.onEvent(callId, ConnectionEvent.Failed(t))
        }

        /** False for a socket that a newer one of the same call has replaced: its end is no news. */
        private fun ended(webSocket: WebSocket): Boolean {
            openSockets.remove(webSocket)
            val current = sockets[callId]
            if (current != null && current !== webSocket) return false
            sockets.remove(callId, webSocket)
            return true
        }
    }

    /** One frame of the captions socket, in either direction. */
    private data class Frame(
        val type: String? = null,
        val callId: String? = null,
        val captionType: Int? = null,
        val text: String? = null,
        val channel: Int? = null,
        val turnId: Int? = null,
        val tSeq: Int? = null,
        val offset: Int? = null,
        val timestampMillis: Long? = null,
        val code: Int? = null,
        val message: String? = null,
    ) {
        /** Null for a line of an unknown kind or without its call id or text. */
        fun toCaption(): CaptionMessage? {
            val kind = CaptionType.fromCode(captionType ?: return null) ?: return null
            return CaptionMessage(
                callId = callId ?: return null,
                type = kind,
                text = text ?: return null,
                channel = CaptionMessage.Channel(channel ?: 0),
                turnId = turnId ?: 0,
                tSeq = tSeq ?: 0,
                offset = offset ?: 0,
                timestamp = Instant.ofEpochMilli(timestampMillis ?: 0),
            )
        }
    }

    private companion object {
        const val NORMAL_CLOSURE = 1000
    }
}
