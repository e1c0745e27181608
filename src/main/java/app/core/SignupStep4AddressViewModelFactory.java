/*
 * Builds the view model of the home-address step from the application, sign-up API and onboarding
 * preferences given to the constructor. Any other class is refused with an
 * IllegalArgumentException.
 */
package app.core;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Makes the view model of the older sign-up's home-address step. */
public final class SignupStep4AddressViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final InAppSignupApi api;
    private final OnboardingPrefs prefs;

    public SignupStep4AddressViewModelFactory(Application application, InAppSignupApi api, OnboardingPrefs prefs) {
        this.application = application;
        this.api = api;
        this.prefs = prefs;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The test is for this exact class, so a subclass of it is refused too.
        if (modelClass != SignupStep4AddressViewModel.class) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return (T) new SignupStep4AddressViewModel(application, api, prefs);
    }
}
