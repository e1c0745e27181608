/*
 * Receives PlaybackEvent values through onEvent; onReset does nothing unless overridden.
 */
package app.core;

public interface PlaybackListener extends Described {
    void onEvent(PlaybackEvent val);

    default void onReset() {}
}
