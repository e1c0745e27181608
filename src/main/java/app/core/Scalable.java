/*
 * A Compose Measurable that also exposes progress, scale and a long timestamp.
 */
package app.core;

public interface Scalable extends androidx.compose.ui.layout.Measurable {
    float getProgress();

    float getScale();

    long getTimestamp();
}
