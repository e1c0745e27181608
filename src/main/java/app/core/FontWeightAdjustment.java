/*
 * Shifts a font weight by a fixed offset, clamped to the range 1 to 1000, and treats two instances
 * as equal when their offsets match.
 */
package app.core;

public final class FontWeightAdjustment implements FontWeightInterceptor {
    public final int adjustment;

    public FontWeightAdjustment(int adjustment) {
        this.adjustment = adjustment;
    }

    @Override
    public FontWeight intercept(FontWeight fontWeight) {
        Intrinsics.checkNotNullParameter(fontWeight, "fontWeight");
        // Zero and Integer.MAX_VALUE both mean no change and return the same FontWeight object.
        // Otherwise the sum is clamped, so weight 700 with an offset of 400 gives 1100, which
        // becomes 1000.
        if (this.adjustment != 0 && this.adjustment != Integer.MAX_VALUE) {
            return new FontWeight(MathUtils.coerceIn(fontWeight.getWeight() + this.adjustment, 1, 1000));
        }
        return fontWeight;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return !(other instanceof FontWeightAdjustment) ? false : this.adjustment == ((FontWeightAdjustment)other).adjustment;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.adjustment);
    }

    @Override
    public String toString() {
        return "AndroidFontResolveInterceptor(fontWeightAdjustment=" + this.adjustment + ')';
    }
}
