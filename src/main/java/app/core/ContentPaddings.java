/*
 * Holds three fixed Padding presets and a lazily built ContentDefaults. The defaults come from
 * DefaultsInitializer, so they are created only on first access through the Lazy. The small preset
 * differs from medium only in its last value.
 */
package app.core;

public final class ContentPaddings {
    public static final Lazy<ContentDefaults> defaultsProvider = LazyKt.lazy(DefaultsInitializer.INSTANCE);
    public static final Padding largePadding = new Padding(0.16f, 0.24f, 0.08f, 0.24f);
    public static final Padding mediumPadding = new Padding(0.08f, 0.12f, 0.04f, 0.12f);
    public static final Padding smallPadding = new Padding(0.08f, 0.12f, 0.04f, 0.1f);

    public static final Padding getSmallPadding() {
        return smallPadding;
    }

    public static final Padding getLargePadding() {
        return largePadding;
    }

    public static final Padding getMediumPadding() {
        return mediumPadding;
    }

    public static final Lazy<ContentDefaults> getDefaults() {
        return defaultsProvider;
    }
}
