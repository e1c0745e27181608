/*
 * Receives per-item actions from a voicemail list, covering playback control, seeking, file
 * download and device playback reported through a PlaybackListener, each action identified by its
 * ItemInfo.
 */
package com.evrevia.olelo.voicemail.list;

import app.core.ItemInfo;

public interface VoicemailActionListener {
    void onPlay(ItemInfo item);

    void onSeek(int msec, ItemInfo item);

    void onPause(ItemInfo item);

    void onDownload(ItemInfo item);

    void onStop(ItemInfo item);

    void onTogglePlay(ItemInfo item);

    void onPlayOnDevice(ItemInfo item, OleloVoicemailAudioFilePlayer.PlaybackListener callback);

    void onRelease(ItemInfo item);
}
