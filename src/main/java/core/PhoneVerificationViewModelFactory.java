/*
 * create builds the phone step's view model from the application, API provider and preferences
 * given to this factory's constructor, and throws for any other requested class.
 */
package core;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.core.InAppSignupApiProvider;
import app.core.OnboardingPrefs;

/** Makes the view model of the older sign-up's phone step. */
public final class PhoneVerificationViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final InAppSignupApiProvider apiProvider;
    private final OnboardingPrefs prefs;

    public PhoneVerificationViewModelFactory(Application application, InAppSignupApiProvider apiProvider, OnboardingPrefs prefs) {
        this.application = application;
        this.apiProvider = apiProvider;
        this.prefs = prefs;
    }

    /**
     * The cast holds because the requested class must equal the final view model class exactly.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass != PhoneVerificationViewModel.class) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return (T) new PhoneVerificationViewModel(application, apiProvider, prefs);
    }
}
