/*
 * Wraps a platform locale and compares, hashes and prints it by its language tag alone, so two
 * wrappers around different locale objects with the same tag are equal. It is built either from an
 * existing platform locale or from a tag string resolved through the shared LocaleFactory
 * instance.
 */
package app.core;

public final class LocaleWrapper {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    public final PlatformLocale platformLocale;

    public LocaleWrapper(PlatformLocale platformLocale) {
        Intrinsics.checkNotNullParameter(platformLocale, "platformLocale");
        this.platformLocale = platformLocale;
    }

    public LocaleWrapper(String languageTag) {
        // The helper runs the null check on the tag, since no statement may come before this(...),
        // so a null tag throws before the factory is called.
        this(LocaleFactory.getInstance().forLanguageTag(checkedTag(languageTag)));
    }

    private static String checkedTag(String languageTag) {
        Intrinsics.checkNotNullParameter(languageTag, "languageTag");
        return languageTag;
    }

    public final PlatformLocale getPlatformLocale() {
        return this.platformLocale;
    }

    public final String getLanguageTag() {
        return this.platformLocale.getLanguageTag();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof LocaleWrapper)) {
            return false;
        }
        return this == other ? true : Intrinsics.areEqual(this.getLanguageTag(), ((LocaleWrapper)other).getLanguageTag());
    }

    @Override
    public int hashCode() {
        return this.getLanguageTag().hashCode();
    }

    @Override
    public String toString() {
        return this.getLanguageTag();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
