package app.core;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.evrevia.olelo.LanguageManager;

/**
 * The language the backend recognises the captions in, as the older screens set it: "en-US" or
 * "es-US". Kept by the backend; null until read from it.
 */
@Singleton
public class CaptionsSettings {
    private final LanguageManager languageManager;

    @Inject
    public CaptionsSettings(LanguageManager languageManager) {
        this.languageManager = languageManager;
        languageManager.fetchSelectedLanguage(null);
    }

    public String getCaptionsLanguage() {
        return languageManager.getSelectedLanguage();
    }

    public void setCaptionsLanguage(String language, LanguageManager.ResultCallback callback) {
        languageManager.saveLanguage(language, callback);
    }
}
