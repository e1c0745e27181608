/* Stand-in for the Linphone SDK's LoggingServiceListener: receives each line the stand-in writes at or above the log level (no network, no audio). */
package org.linphone.core;

public interface LoggingServiceListener {
    void onLogMessageWritten(LoggingService logService, String domain, LogLevel level, String message);
}
