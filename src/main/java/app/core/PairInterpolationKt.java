/*
 * Interpolates the first-line and rest-line amounts separately by fraction f to build a new
 * Indent.
 */
package app.core;

public final class PairInterpolationKt
{
    public static final Indent lerp(Indent start, Indent stop, float f) {
        return new Indent(UnitInterpolation.lerp(start.getFirstLine(), stop.getFirstLine(), f), UnitInterpolation.lerp(start.getRestLine(), stop.getRestLine(), f), null);
    }
}
