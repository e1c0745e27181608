/* Stand-in for the Linphone SDK's Friend: only a type here (callback parameter or core result); no network, no audio. */
package org.linphone.core;

public final class Friend {
    Friend() {
    }
}
