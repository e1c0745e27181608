/* Stand-in for the Linphone SDK's AuthMethod: only a callback parameter type here; the stand-in never raises the event that carries it (no network, no audio). */
package org.linphone.core;

public enum AuthMethod {
}
