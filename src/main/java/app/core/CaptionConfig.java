package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

import org.linphone.settings.OleloPreferences;

/**
 * The caption display settings of the older screens: the caption text size (the same setting the
 * current screens use), the bubble colours of the other party ("in") and of the user ("out") as
 * "#RRGGBB" (null for the layout's own), and the last main screen the user opened.
 */
@Singleton
public class CaptionConfig {
    private static final String PREFS = "caption_config";
    private static final String BACKGROUND_IN = "background_color_in";
    private static final String BACKGROUND_OUT = "background_color_out";
    private static final String TEXT_IN = "text_color_in";
    private static final String TEXT_OUT = "text_color_out";
    private static final String LAST_ACTIVITY = "last_activity";

    private static volatile CaptionConfig instance;

    private final SharedPreferences prefs;
    private final OleloPreferences preferences;

    @Inject
    public CaptionConfig(@ApplicationContext Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.preferences = new OleloPreferences(context);
        instance = this;
    }

    public static CaptionConfig getInstance(Context context) {
        CaptionConfig config = instance;
        return config != null ? config : new CaptionConfig(context.getApplicationContext());
    }

    public int getFontSize() {
        return preferences.captionsFontSize();
    }

    public void setFontSize(int fontSize) {
        preferences.setCaptionsFontSize(fontSize);
    }

    public String getBackgroundColorIn() {
        return prefs.getString(BACKGROUND_IN, null);
    }

    public void setBackgroundColorIn(String color) {
        prefs.edit().putString(BACKGROUND_IN, color).apply();
    }

    public String getBackgroundColorOut() {
        return prefs.getString(BACKGROUND_OUT, null);
    }

    public void setBackgroundColorOut(String color) {
        prefs.edit().putString(BACKGROUND_OUT, color).apply();
    }

    public String getTextColorIn() {
        return prefs.getString(TEXT_IN, null);
    }

    public void setTextColorIn(String color) {
        prefs.edit().putString(TEXT_IN, color).apply();
    }

    public String getTextColorOut() {
        return prefs.getString(TEXT_OUT, null);
    }

    public void setTextColorOut(String color) {
        prefs.edit().putString(TEXT_OUT, color).apply();
    }

    /** The class name of the main screen the user last opened, or null. */
    public String getLastActivity() {
        return prefs.getString(LAST_ACTIVITY, null);
    }

    public void setLastActivity(String className) {
        prefs.edit().putString(LAST_ACTIVITY, className).apply();
    }
}
