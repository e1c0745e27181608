/*
 * Zero-argument function that always yields a null StateRegistry, used as the default for the
 * registry local.
 */
package app.core;

public final class NullStateFactory extends LambdaBase<StateRegistry> implements Function0<StateRegistry> {
    public static final NullStateFactory INSTANCE = new NullStateFactory();

    public NullStateFactory() {
        super(0);
    }

    @Override
    public final StateRegistry invoke() {
        return null;
    }
}
