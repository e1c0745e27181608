package app.core;

import java.util.Objects;

/**
 * One caption colour scheme of the older settings: text and bubble colours of the other party
 * ("in") and of the user ("out"), each "#RRGGBB" or null for the default. Equal when all four match.
 */
public class CaptionPreset {
    private final String textColorIn;
    private final String textColorOut;
    private final String backgroundColorIn;
    private final String backgroundColorOut;

    public CaptionPreset(String textColorIn, String textColorOut, String backgroundColorIn, String backgroundColorOut) {
        this.textColorIn = textColorIn;
        this.textColorOut = textColorOut;
        this.backgroundColorIn = backgroundColorIn;
        this.backgroundColorOut = backgroundColorOut;
    }

    public String getTextColorIn() {
        return textColorIn;
    }

    public String getTextColorOut() {
        return textColorOut;
    }

    public String getBackgroundColorIn() {
        return backgroundColorIn;
    }

    public String getBackgroundColorOut() {
        return backgroundColorOut;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CaptionPreset)) return false;
        CaptionPreset that = (CaptionPreset) o;
        return Objects.equals(textColorIn, that.textColorIn) && Objects.equals(textColorOut, that.textColorOut)
                && Objects.equals(backgroundColorIn, that.backgroundColorIn)
                && Objects.equals(backgroundColorOut, that.backgroundColorOut);
    }

    @Override
    public int hashCode() {
        return Objects.hash(textColorIn, textColorOut, backgroundColorIn, backgroundColorOut);
    }
}
