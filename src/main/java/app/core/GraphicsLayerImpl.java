/*
 * Mutable holder of a graphics layer's properties, implementing GraphicsLayerScope with plain
 * field getters and setters. It covers alpha, scale, translation, rotation, shadow, clip, camera
 * distance, transform origin, layer size and layout direction. Density and font scale are not
 * stored here but read from the replaceable graphicsDensity object. reset writes back the same
 * values the field initialisers use, for every property except graphicsDensity, so one instance
 * can be reused. The outline is never stored: setOutline ignores its argument and getOutline
 * returns null.
 */
package app.core;

public final class GraphicsLayerImpl implements GraphicsLayerScope {
    public boolean clip;
    /**
     * Default of 8.0. reset writes the same literal, so the two values must stay equal.
     */
    public float cameraDistance = 8.0f;
    public float shadowElevation;
    public float translationX;
    public float translationY;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    /**
     * Packed long value, starting from the same TransformOriginFactory.defaultOrigin() value as
     * transformOrigin.
     */
    public long layerSize = TransformOriginFactory.defaultOrigin();

    public LayoutDirection layoutDirection = DirectionValues.defaultDirection();
    public float alpha = 1.0f;
    /**
     * Starts as SizeValues' unspecified value, the same value reset restores.
     */
    public long ambientShadowColor = SizeValues.companion.unspecified();
    public long transformOrigin = TransformOriginFactory.defaultOrigin();

    /**
     * Created with density 1.0. The bit mask 2 marks the second argument as defaulted, so the 0.0f
     * passed there is ignored.
     */
    public GraphicsDensity graphicsDensity = DensityFactory.create$default(1.0f, 0.0f, 2, null);

    @Override
    public float getDensity() {
        return this.graphicsDensity.getDensity();
    }

    @Override
    public float getFontScale() {
        return this.graphicsDensity.getFontScale();
    }

    @Override
    public void setAlpha(float f) {
        this.alpha = f;
    }

    @Override
    public float getAlpha() {
        return this.alpha;
    }

    @Override
    public void setAmbientShadowColor(long j) {
        this.ambientShadowColor = j;
    }

    @Override
    public long getAmbientShadowColor() {
        return this.ambientShadowColor;
    }

    @Override
    public void setCameraDistance(float f) {
        this.cameraDistance = f;
    }

    @Override
    public float getCameraDistance() {
        return this.cameraDistance;
    }

    @Override
    public void setClip(boolean z) {
        this.clip = z;
    }

    public boolean getClip() {
        return this.clip;
    }

    @Override
    public void setLayerSize(long j) {
        this.layerSize = j;
    }

    public long getLayerSize() {
        return this.layerSize;
    }

    @Override
    public void setLayoutDirection(LayoutDirection layoutDirection) {
        Intrinsics.checkNotNullParameter(layoutDirection, "<set-?>");
        this.layoutDirection = layoutDirection;
    }

    public LayoutDirection getLayoutDirection() {
        return this.layoutDirection;
    }

    /**
     * Nothing is stored for the outline, so this returns null whatever was passed to setOutline.
     */
    public Outline getOutline() {
        return null;
    }

    @Override
    public void setOutline(Outline outline) {
    }

    @Override
    public void setRotationX(float f) {
        this.rotationX = f;
    }

    @Override
    public float getRotationX() {
        return this.rotationX;
    }

    @Override
    public void setRotationY(float f) {
        this.rotationY = f;
    }

    @Override
    public float getRotationY() {
        return this.rotationY;
    }

    @Override
    public void setRotationZ(float f) {
        this.rotationZ = f;
    }

    @Override
    public float getRotationZ() {
        return this.rotationZ;
    }

    @Override
    public void setScaleX(float f) {
        this.scaleX = f;
    }

    @Override
    public float getScaleX() {
        return this.scaleX;
    }

    @Override
    public void setScaleY(float f) {
        this.scaleY = f;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    @Override
    public void setShadowElevation(float f) {
        this.shadowElevation = f;
    }

    public float getShadowElevation() {
        return this.shadowElevation;
    }

    @Override
    public void setTransformOrigin(long j) {
        this.transformOrigin = j;
    }

    public long getTransformOrigin() {
        return this.transformOrigin;
    }

    @Override
    public void setTranslationX(float f) {
        this.translationX = f;
    }

    @Override
    public float getTranslationX() {
        return this.translationX;
    }

    @Override
    public void setTranslationY(float f) {
        this.translationY = f;
    }

    @Override
    public float getTranslationY() {
        return this.translationY;
    }

    /**
     * Replacing the density object changes what getDensity and getFontScale report. reset leaves
     * it untouched.
     */
    public final void setGraphicsDensity(GraphicsDensity graphicsDensity) {
        Intrinsics.checkNotNullParameter(graphicsDensity, "<set-?>");
        this.graphicsDensity = graphicsDensity;
    }

    /**
     * Each setter writes an independent field, so the order of these calls does not matter.
     */
    public final void reset() {
        setAlpha(1.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
        setTranslationX(0.0f);
        setTranslationY(0.0f);
        setShadowElevation(0.0f);
        setTransformOrigin(TransformOriginFactory.defaultOrigin());
        // Layer size is reset to the same defaultOrigin value that initialises it, not to a size
        // computed elsewhere.
        setLayerSize(TransformOriginFactory.defaultOrigin());
        setRotationX(0.0f);
        setRotationY(0.0f);
        setRotationZ(0.0f);
        setCameraDistance(8.0f);
        setAmbientShadowColor(SizeValues.companion.unspecified());
        setLayoutDirection(DirectionValues.defaultDirection());
        setClip(false);
        setOutline(null);
    }
}
