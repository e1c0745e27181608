/*
 * Names of the timings and quality figures the call analytics send when a call ends.
 */
package shared

/**
 * The key string, not the constant's name, is the name the value goes by. CALL_ID's key, call_id,
 * is the same as that of CallAnalyticsKeys.CALL_ID.
 */
enum class CallEndStatsKeys(val key: String) {
    CALL_ID("call_id"),
    INCOMING_ANSWERED_TO_RINGING("incoming_answered_to_ringing"),
    INCOMING_START_TO_RINGING("incoming_start_to_ringing"),
    OUTGOING_START_TO_RINGING("outgoing_start_to_ringing"),
    EARLY_MEDIA_TO_AUDIO_CONNECTED("early_media_to_audio_connected"),
    RINGING_TO_STREAMS_RUNNING("ringing_to_streams_running"),
    AUDIO_CONNECTED_TO_STREAMS_RUNNING("audio_connected_to_streams_running"),
    PREPARATION_TIME("preparation_time"),
    /**
     * These keys follow their own text, not the constant names: this one is network_type and the
     * next is network_changes.
     */
    TOTAL_SAMPLES("network_type"),
    SAMPLE_COUNT("network_changes"),
    PERCENTILES("signal_percentiles"),
    QUALITY("quality"),
    AUDIO("audio"),
    CAPTIONS_LATENCY("captions_latency"),
    CAPTIONS_GAPS("captions_gaps"),
    CAPTIONS_FIRST_DELAY("captions_first_delay"),
    CAPTIONS_FIRST_TEXT_DELAY("captions_first_text_delay"),
    CAPTIONS_INFO("captions_info"),
}
