/*
 * Moments in a call's life that the call analytics time against each other: each is kept once per
 * call by CallAnalyticsEventReporter, with the call's id and the time it happened.
 */
package com.evrevia.olelo.telecom

import java.time.Instant

/**
 * Each subclass only names which moment is meant, and the base holds the call id and the
 * timestamp. Every constructor defaults time to Instant.now() at construction, so an event built
 * after the moment it stands for carries the later time unless a time is passed. The subclasses
 * define no equals, so two events compare by identity.
 */
sealed class CallAnalyticsEvent(val callId: String, val time: Instant) {
    /**
     * The constructor parameter is called linphoneCallId, but it is stored as the base's callId.
     */
    class Push(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class Received(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class PreparationStart(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class PreparationEnd(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class IncomingStart(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class IncomingAnswered(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class OutgoingStart(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class Ringing(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class EarlyMedia(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class AudioConnected(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class StreamsRunning(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class Connection(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)
    class Reconnect(linphoneCallId: String, time: Instant = Instant.now()) : CallAnalyticsEvent(linphoneCallId, time)

    /**
     * Prints the subclass's simple name with the id and the Instant's ISO-8601 time, as in
     * "Ringing(callId=…, time=…)", because the subclasses are not data classes and have no
     * readable toString of their own.
     */
    override fun toString(): String = "${this::class.simpleName}(callId=$callId, time=$time)"
}
