/*
 * Opens the app's captions WebSocket against the server's captions endpoint and checks the events
 * a ConnectionListener receives. Events arrive on other threads and are put into a blocking queue,
 * and next() takes them in order. A logged-in call gets Connected, then six caption messages, then
 * Closed after disconnect. A connection with no log-in and false as its third argument gets
 * Connected, then an Error and a Closed that both carry 4001.
 */
package com.evrevia.olelo.api

import android.app.Application
import app.core.EndpointSettings
import com.evrevia.olelo.captions.domain.CaptionType
import common.ConnectionEvent
import common.ConnectionListener
import common.WebSocketConnection
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptionsWebSocketTest {
    @get:Rule
    val backend = BackendEnvironment()

    /**
     * Unbounded and thread-safe, so the socket's threads can put events while the test thread
     * takes them.
     */
    private val events = LinkedBlockingQueue<Pair<String, ConnectionEvent>>()
    private val listener = object : ConnectionListener {
        override fun onEvent(connectionId: String, event: ConnectionEvent) {
            events.put(connectionId to event)
        }
    }

    /**
     * poll returns null after five seconds without an event, and the !! turns that into a test
     * failure.
     */
    private fun next(): Pair<String, ConnectionEvent> = events.poll(5, TimeUnit.SECONDS)!!

    @Test
    fun callReceivesItsCaptionLines() {
        backend.loggedInAccount()
        val connection = WebSocketConnection(EndpointSettings(), backend.builder)

        connection.connect("call-7", "sip:+18085550123@localhost", true, 0, listener)

        assertEquals("call-7" to ConnectionEvent.Connected, next())
        assertTrue(connection.isConnected("call-7"))
        // Exactly six messages are taken. If fewer arrive, the test fails after a five-second
        // wait.
        val captions = List(6) { (next().second as ConnectionEvent.Message).caption }
        assertTrue(captions.all { it.callId == "call-7" })
        assertEquals(CaptionType.SYSTEM_INFO, captions[0].type)
        // Two hypotheses come before the final line, so captions[3] holds the finished text.
        assertEquals(listOf(CaptionType.HYPOTHESIS, CaptionType.HYPOTHESIS, CaptionType.FINAL_RECEIVED), captions.subList(1, 4).map { it.type })
        assertEquals("Hello, this is Leilani. Can you read me?", captions[3].text)
        // The sixth caption is attributed to the outgoing speaker.
        assertTrue(captions[5].speaker.isOutgoing)
        assertTrue(connection.sendCallAcknowledged("call-7"))

        connection.disconnect("call-7")
        // The next event after disconnect must be Closed, so a seventh message in the queue would
        // fail here.
        assertTrue(next().second is ConnectionEvent.Closed)
        assertFalse(connection.isConnected("call-7"))
    }

    @Test
    fun connectionWithoutSessionGetsTheErrorCode() {
        WebSocketConnection(EndpointSettings(), backend.builder).connect("call-8", "sip:+18085550123@localhost", false, 0, listener)

        // Exactly three events are taken, in the order they arrived.
        val received = List(3) { next().second }
        assertEquals(ConnectionEvent.Connected, received[0])
        assertEquals(4001, (received[1] as ConnectionEvent.Error).reason.code)
        assertEquals(4001, (received[2] as ConnectionEvent.Closed).code)
    }
}
