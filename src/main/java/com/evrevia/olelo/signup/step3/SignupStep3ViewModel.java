/*
 * Sends the step-three identity details to the in-app signup API and posts the outcome as a
 * SignupStep3Result wrapped in an Event. The screen observes result and hideKeyboardEvent, which
 * are read-only views of the mutable fields this class writes. Unlike step two, a failure here
 * carries only a message and never a login option.
 */
package com.evrevia.olelo.signup.step3;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evrevia.olelo.api.model.InAppSignupResponse;
import com.evrevia.olelo.api.model.VerifyRegistration;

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

public final class SignupStep3ViewModel extends AndroidViewModel {

    public final InAppSignupApi api;
    public final MutableLiveData<Event<SignupStep3Result>> mutableResult = new MutableLiveData<>();
    public final LiveData<Event<SignupStep3Result>> result = mutableResult;

    public final MutableLiveData<Event<Unit>> mutableHideKeyboardEvent = new MutableLiveData<>();
    public final LiveData<Event<Unit>> hideKeyboardEvent = mutableHideKeyboardEvent;

    public SignupStep3ViewModel(Application application, InAppSignupApi inAppSignupApi) {
        super(application);
        api = inAppSignupApi;
    }

    public final LiveData<Event<Unit>> getHideKeyboardEvent() {
        return hideKeyboardEvent;
    }

    /** Asks the screen to hide the keyboard. */
    public final void requestHideKeyboard() {
        // setValue delivers immediately and so must be called on the main thread.
        mutableHideKeyboardEvent.setValue(new Event<>(Unit.INSTANCE));
    }

    public final LiveData<Event<SignupStep3Result>> getResult() {
        return result;
    }

    public final void submitSsn(String firstName, String lastName, String ssn, String dateOfBirth) {
        VerifyRegistration registration =
                new VerifyRegistration(firstName + " " + lastName, null, null, dateOfBirth, null, ssn, null);
        api.verifyRegistration(registration).enqueue(new Callback<InAppSignupResponse<String>>() {
            @Override
            public void onResponse(Call<InAppSignupResponse<String>> call, Response<InAppSignupResponse<String>> response) {
                // Any 2xx status counts as success without reading the body.
                if (response.isSuccessful()) {
                    mutableResult.postValue(new Event<SignupStep3Result>(SignupStep3Result.Success.INSTANCE));
                    return;
                }
                InAppSignupResponse<String> error = ResponseParser.INSTANCE.parseError(response);
                mutableResult.postValue(new Event<SignupStep3Result>(
                        new SignupStep3Result.Failed(new ErrorMessage.TextMessage(error != null ? error.getErrorsAsSingleString() : null))));
            }

            @Override
            public void onFailure(Call<InAppSignupResponse<String>> call, Throwable t) {
                // A transport failure is logged and turned into a message built from the
                // throwable.
                Logger.Companion.d(t);
                mutableResult.postValue(new Event<SignupStep3Result>(
                        new SignupStep3Result.Failed(ErrorMessage.ResourceSubtitleMessage.Companion.fromThrowable(t))));
            }
        });
    }
}
