/*
 * Sends the step-two email and password to the in-app signup API and turns the asynchronous reply
 * into a SignupStep2Result. Each outcome is wrapped in an Event and posted to mutableResult, which
 * the screen observes through the read-only result. Keyboard-hide requests travel the same way on
 * their own stream. A network failure and a rejected response both become Failed. Only a rejection
 * that carries the account-exists code asks the screen to offer login.
 */
package com.evrevia.olelo.signup.step2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evrevia.olelo.api.model.InAppSignupResponse;
import com.evrevia.olelo.api.model.SignupSessionError;
import com.evrevia.olelo.api.model.VerifyRegistration;

import java.util.List;

import app.core.ErrorMessage;
import app.core.Event;
import app.core.InAppSignupApi;
import app.core.Logger;
import app.core.ResponseParser;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SignupStep2ViewModel extends AndroidViewModel {

    public final InAppSignupApi api;
    public final MutableLiveData<Event<SignupStep2Result>> mutableResult = new MutableLiveData<>();
    /**
     * Same object as mutableResult, typed as LiveData so observers cannot write into it.
     */
    public final LiveData<Event<SignupStep2Result>> result = mutableResult;

    public final MutableLiveData<Event<Unit>> mutableHideKeyboardEvent = new MutableLiveData<>();
    public final LiveData<Event<Unit>> hideKeyboardEvent = mutableHideKeyboardEvent;

    public SignupStep2ViewModel(Application application, InAppSignupApi inAppSignupApi) {
        super(application);
        api = inAppSignupApi;
    }

    public final LiveData<Event<Unit>> getHideKeyboardEvent() {
        return hideKeyboardEvent;
    }

    /** Asks the screen to hide the keyboard. */
    public final void requestHideKeyboard() {
        // setValue delivers synchronously and must be called on the main thread, unlike the
        // postValue used by the network callbacks.
        mutableHideKeyboardEvent.setValue(new Event<>(Unit.INSTANCE));
    }

    public final LiveData<Event<SignupStep2Result>> getResult() {
        return result;
    }

    public final void submitCredentials(String email, String userPassword) {
        VerifyRegistration registration =
                new VerifyRegistration(null, email, userPassword, null, null, null, true);
        api.verifyRegistration(registration).enqueue(new Callback<InAppSignupResponse<String>>() {
            @Override
            public void onFailure(Call<InAppSignupResponse<String>> call, Throwable t) {
                Logger.Companion.d(t);
                // Mask 2 forces showLoginButton to false, so a transport failure never offers
                // login.
                mutableResult.postValue(new Event<SignupStep2Result>(new SignupStep2Result.Failed(ErrorMessage.ResourceSubtitleMessage.Companion.fromThrowable(t), false, 2, null)));
            }

            @Override
            public void onResponse(Call<InAppSignupResponse<String>> call, Response<InAppSignupResponse<String>> response) {
                // Any HTTP 2xx status counts as success, and the body is not read.
                if (response.isSuccessful()) {
                    mutableResult.postValue(new Event<SignupStep2Result>(SignupStep2Result.Success.INSTANCE));
                    return;
                }
                InAppSignupResponse<String> error = ResponseParser.INSTANCE.parseError(response);
                // If the error body cannot be parsed, error is null and the message text is null.
                ErrorMessage errMessage = new ErrorMessage.TextMessage(error != null ? error.getErrorsAsSingleString() : null);
                // Offer the login button when the account already exists.
                boolean showLogin = false;
                if (error != null) {
                    List<SignupSessionError> errors = error.getErrors();
                    if (errors != null) {
                        for (SignupSessionError sessionError : errors) {
                            // areEqual is null-safe, so an entry without a code simply does not
                            // match. For codes [X, IAS_ACCOUNT_EXISTS] the loop stops at the
                            // second entry with showLogin true.
                            if (Intrinsics.areEqual(sessionError.getErrorCode(), "IAS_ACCOUNT_EXISTS")) {
                                showLogin = true;
                                break;
                            }
                        }
                    }
                }
                SignupStep2Result.Failed failed = new SignupStep2Result.Failed(errMessage, showLogin);
                mutableResult.postValue(new Event<SignupStep2Result>(failed));
            }
        });
    }
}
