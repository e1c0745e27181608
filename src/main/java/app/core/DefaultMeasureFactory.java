/*
 * Zero-argument function that returns a new PathMeasure from PathMeasureFactory on each call;
 * PathStroke uses its INSTANCE to build a lazy measure.
 */
package app.core;

public final class DefaultMeasureFactory extends LambdaBase<PathMeasure> implements Function0<PathMeasure> {

    public static final DefaultMeasureFactory INSTANCE = new DefaultMeasureFactory();

    public DefaultMeasureFactory() {
        super(0);
    }

    @Override
    public final PathMeasure invoke() {
        return PathMeasureFactory.create();
    }
}
