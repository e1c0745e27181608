/*
 * Two scaling choices, FILL and FIT; allValues builds a fresh array of both on each call.
 */
package app.core;

public enum ScaleMode {
    FILL,
    FIT;

    public static final ScaleMode[] allValues() {
        return new ScaleMode[]{FILL, FIT};
    }

    ScaleMode() {
    }
}
