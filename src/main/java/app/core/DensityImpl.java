/*
 * Immutable value pairing a screen density with a font scale for Compose's Density interface, with
 * equality, hashing and text output based on both fields.
 */
package app.core;

import androidx.compose.ui.unit.Density;

public final class DensityImpl implements Density {

    public final float density;
    public final float fontScale;

    public DensityImpl(float density, float fontScale) {
        this.density = density;
        this.fontScale = fontScale;
    }

    @Override
    public float getDensity() {
        return density;
    }

    @Override
    public float getFontScale() {
        return fontScale;
    }

    @Override
    public int hashCode() {
        // Combines the two float hashes with the usual multiplier 31, using the same fields that
        // equals compares.
        return (Float.hashCode(getDensity()) * 31) + Float.hashCode(getFontScale());
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DensityImpl)) {
            return false;
        }
        DensityImpl that = (DensityImpl) other;
        // Float.compare is used instead of ==, which makes NaN equal to itself and 0.0 differ from
        // -0.0, and so keeps equals consistent with Float.hashCode.
        if (Float.compare(getDensity(), that.getDensity()) != 0) {
            return false;
        }
        if (Float.compare(getFontScale(), that.getFontScale()) != 0) {
            return false;
        }
        return true;
    }


    @Override
    public String toString() {
        return ("DensityImpl(density=" + getDensity() + ", fontScale=" + getFontScale() + ')');
    }
    
}
