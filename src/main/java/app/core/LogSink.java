/*
 * Logging target with debug and error output, a per-class derived sink and a level check.
 */
package app.core;

public interface LogSink {
    void logDebug(String p0);

    void logError(String p0, Exception p1);

    LogSink forClass(Class<?> p0);

    boolean isEnabled(LogLevel2 p0);
}
