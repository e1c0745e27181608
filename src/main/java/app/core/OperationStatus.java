package app.core;

/**
 * Whether an operation of the older screens went through.
 */
public enum OperationStatus {
    SUCCESS,
    ERROR
}
