/*
 * Names of the values the call analytics send for each call, from its start to its end.
 */
package shared

enum class CallAnalyticsKeys(val key: String) {
    CALL_ID("call_id"),
    DIRECTION("direction"),
    TRIGGER("trigger"),
    UNIT("unit"),
    START("start"),
    CONTACT("is_contact"),
    LANGUAGE("captions_language"),
    NETWORK("network_connected"),
    ZONE("time_zone"),
    DURATION("duration"),
    DIRECTION_TIME("direction_time"),
    STATUS("status"),
    PROTOCOL("sip_code"),
    ERROR_PHRASE("error_phrase"),
    BLOCKED("blocked"),
    SPAM("spam"),
    DTMF_COUNT("dtmf_count"),
    DTMF_REPEATS("dtmf_repeats"),
}
