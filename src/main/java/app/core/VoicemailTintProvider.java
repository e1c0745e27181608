package app.core;

/**
 * Tells a voicemail row whether its voicemail plays on the loudspeaker.
 */
public interface VoicemailTintProvider {
    boolean isSpeakerOn(ItemInfo item);
}
