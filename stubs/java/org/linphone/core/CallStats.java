/* Stand-in for the Linphone SDK's CallStats: only a type here (callback parameter or core result); no network, no audio. */
package org.linphone.core;

public final class CallStats {
    CallStats() {
    }
}
