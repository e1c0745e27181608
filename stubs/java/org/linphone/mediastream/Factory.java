/* Stand-in for the Linphone SDK's mediastream.Factory: only a type here; the stand-in has no media streamer, so none is ever made (no network, no audio). */
package org.linphone.mediastream;

public final class Factory {
    private Factory() {
    }
}
