/* Stand-in for the Linphone SDK's PlayerListener: told when a Player reaches the end of its file (no network, no audio). */
package org.linphone.core;

public interface PlayerListener {
    void onEofReached(Player player);
}
