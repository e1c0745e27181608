/* Stand-in for the Linphone SDK's CallParams: the media a call is made with; the stand-in's calls carry audio only (no network, no audio). */
package org.linphone.core;

public final class CallParams {
    CallParams() {
    }

    public boolean isVideoEnabled() {
        return false;
    }
}
