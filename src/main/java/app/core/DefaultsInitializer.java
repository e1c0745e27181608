/*
 * Zero-argument function used by ContentPaddings as its lazy initializer, returning
 * ThemeDefaults.DEFAULT on each call.
 */
package app.core;

public final class DefaultsInitializer extends LambdaBase<ContentDefaults> implements Function0<ContentDefaults> {
    public static final DefaultsInitializer INSTANCE = new DefaultsInitializer();

    public DefaultsInitializer() {
        super(0);
    }

    @Override
    public final ContentDefaults invoke() {
        return ThemeDefaults.DEFAULT;
    }
}
