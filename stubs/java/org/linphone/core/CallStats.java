/*
 * Stand-in for the Linphone SDK's CallStats: a stream's statistics. No network, no audio: nothing
 * waits in a jitter buffer and nothing is lost.
 */
package org.linphone.core;

public final class CallStats {
    CallStats() {
    }

    public float getJitterBufferSizeMs() {
        return 0f;
    }

    public float getReceiverLossRate() {
        return 0f;
    }
}
