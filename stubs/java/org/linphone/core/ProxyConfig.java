/* Stand-in for the Linphone SDK's ProxyConfig: only the type of the core's default proxy config, which the stand-in keeps as given (no network, no audio). */
package org.linphone.core;

public final class ProxyConfig {
    ProxyConfig() {
    }
}
