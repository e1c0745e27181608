/*
 * ViewModel factory that builds only SignupStep3ViewModel, passing it the Application and
 * InAppSignupApi given to the constructor. Any other requested class gets an
 * IllegalArgumentException, so the factory must only be used where that model is requested.
 */
package app.core;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.evrevia.olelo.signup.step3.SignupStep3ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class SignupViewModelFactory implements ViewModelProvider.Factory {
    public final Application application;
    public final InAppSignupApi signupApi;

    public SignupViewModelFactory(Application application, InAppSignupApi inAppSignupApi) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(inAppSignupApi, "inAppSignupApi");
        this.application = application;
        this.signupApi = inAppSignupApi;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // The check is exact class equality, so a subclass is refused too; that is why the cast to
        // T below holds.
        if (!Intrinsics.areEqual(modelClass, SignupStep3ViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        } else {
            SignupStep3ViewModel viewModel = new SignupStep3ViewModel(this.application, this.signupApi);
            return (T) viewModel;
        }
    }

}
