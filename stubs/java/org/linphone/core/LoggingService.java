/*
 * Stand-in for the Linphone SDK's LoggingService: the stand-in Core writes its events here, and
 * each line at or above the log level goes to every listener, on the thread that wrote it (no
 * network, no audio).
 */
package org.linphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoggingService {
    private final List<LoggingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LogLevel logLevel = LogLevel.Message;

    LoggingService() {
    }

    public void addListener(LoggingServiceListener listener) {
        listeners.add(listener);
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    void write(String domain, LogLevel level, String message) {
        if (level.ordinal() < logLevel.ordinal()) {
            return;
        }
        for (LoggingServiceListener listener : listeners) {
            listener.onLogMessageWritten(this, domain, level, message);
        }
    }
}
