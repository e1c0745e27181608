/*
 * Enum with exactly two values, Restart and Reverse.
 */
package app.core;

public enum RestartAction {
    Restart,
    Reverse
}
