/* Stand-in for the Linphone SDK's LogLevel, from the most verbose to the most severe (no network, no audio). */
package org.linphone.core;

public enum LogLevel {
    Debug, Trace, Message, Warning, Error, Fatal
}
