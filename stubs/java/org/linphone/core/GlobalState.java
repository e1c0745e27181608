/* Stand-in for the Linphone SDK's GlobalState: whether a Core is started (On) or stopped (Off); no network, no audio. */
package org.linphone.core;

public enum GlobalState {
    Off, On
}
