/*
 * Immutable pair of an integer status code and a message that may be null, with a second
 * constructor for default-argument calls whose marker argument is ignored.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StatusMessage {
    public final int code;
    public final String message;

    public StatusMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    // Default-argument form: bit 2 of the mask leaves the message unset
    public StatusMessage(int code, String message, int mask, DefaultConstructorMarker marker) {
        this(code, (mask & 2) != 0 ? null : message);
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getCode() {
        return this.code;
    }
}
