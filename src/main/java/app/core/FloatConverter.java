/*
 * Single-method contract that maps one float value to another.
 */
package app.core;

public interface FloatConverter {
    float convert(float paramFloat);
}
