/*
 * The view model publishes one PhoneVerificationState through LiveData, and stateOf builds it from
 * the step it is given plus the number and send time read back from OnboardingPrefs.
 * sendVerificationCode and verifyCode each enqueue one sign-up request. On success they save the
 * next step to the preferences before posting it; on a server error or a network failure they post
 * the step the user stays on, with the error attached. The constructor sets restored when the
 * saved step is the code step, and the first successful send clears it.
 */
package core;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evrevia.olelo.api.model.CheckPhoneNumberCodeRequest;
import com.evrevia.olelo.api.model.InAppSignupResponse;
import com.evrevia.olelo.api.model.PhoneVerificationMethod;
import com.evrevia.olelo.api.model.VerifyPhoneNumberRequest;

import app.core.ErrorMessage;
import app.core.InAppSignupApi;
import app.core.InAppSignupApiProvider;
import app.core.Logger;
import app.core.OnboardingPrefs;
import app.core.ResponseParser;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The phone step of the older sign-up: the server sends a code to the number (which starts the
 * sign-up session), then checks the code the user typed. The step, the number and the time the
 * code was sent are kept in the sign-up preferences, so the step resumes where it was left.
 */
public final class PhoneVerificationViewModel extends AndroidViewModel {
    /**
     * These numbers are saved in the preferences and read back, so changing them would misread
     * steps saved by earlier runs.
     */
    public static final int STEP_ENTER_NUMBER = 0;
    public static final int STEP_ENTER_CODE = 1;
    public static final int STEP_VERIFIED = 2;

    private final InAppSignupApiProvider apiProvider;
    private final OnboardingPrefs prefs;
    private final MutableLiveData<PhoneVerificationState> state = new MutableLiveData<>();
    /** True until this view model sends a code: a code step restored from the preferences belongs to an earlier run. */
    private boolean restored;

    public PhoneVerificationViewModel(Application application, InAppSignupApiProvider apiProvider, OnboardingPrefs prefs) {
        super(application);
        this.apiProvider = apiProvider;
        this.prefs = prefs;
        restored = prefs.getPhoneValidationState() == STEP_ENTER_CODE;
        // The first state carries no error, so an error from an earlier run is not shown again.
        state.setValue(stateOf(prefs.getPhoneValidationState(), null, null));
    }

    public LiveData<PhoneVerificationState> getVerificationState() {
        return state;
    }

    /** A code step left from an earlier run has no sign-up session behind it: the number must be sent again. */
    public boolean shouldResetPhoneEntry() {
        return restored;
    }

    public void resetPhoneNumber() {
        prefs.setPhoneValidationState(STEP_ENTER_NUMBER);
        state.setValue(stateOf(STEP_ENTER_NUMBER, null, null));
    }

    public void sendVerificationCode(String phoneDigits, PhoneVerificationMethod method) {
        api().verifyPhoneNumber(new VerifyPhoneNumberRequest(null, phoneDigits, method)).enqueue(new Callback<InAppSignupResponse<String>>() {
            @Override
            public void onResponse(Call<InAppSignupResponse<String>> call, Response<InAppSignupResponse<String>> response) {
                if (response.isSuccessful()) {
                    // Only a successful send clears the flag, so a failed send leaves a restored
                    // code step still marked for reset.
                    restored = false;
                    prefs.setPhoneNumber(phoneDigits);
                    // The send time is saved before the step is posted, so stateOf counts from
                    // this send: if the code was sent 90 s ago, secondsSinceSent is 90.
                    prefs.setPhoneValidationStartTime(System.currentTimeMillis());
                    prefs.setPhoneValidationState(STEP_ENTER_CODE);
                    state.postValue(stateOf(STEP_ENTER_CODE, null, null));
                } else {
                    // The preferences are left as they were, and the posted step returns the user
                    // to entering the number.
                    postError(STEP_ENTER_NUMBER, response);
                }
            }

            @Override
            public void onFailure(Call<InAppSignupResponse<String>> call, Throwable t) {
                Logger.d(t);
                // A failure in transport has no server error code, so errorCode stays null.
                state.postValue(stateOf(STEP_ENTER_NUMBER, null, ErrorMessage.ResourceSubtitleMessage.Companion.fromThrowable(t)));
            }
        });
    }

    public void verifyCode(String code) {
        api().checkPhoneNumberCode(new CheckPhoneNumberCodeRequest(code)).enqueue(new Callback<InAppSignupResponse<String>>() {
            @Override
            public void onResponse(Call<InAppSignupResponse<String>> call, Response<InAppSignupResponse<String>> response) {
                if (response.isSuccessful()) {
                    prefs.setPhoneValidationState(STEP_VERIFIED);
                    state.postValue(stateOf(STEP_VERIFIED, null, null));
                } else {
                    // A rejected code keeps the user on the code step, with the saved number and
                    // send time unchanged.
                    postError(STEP_ENTER_CODE, response);
                }
            }

            @Override
            public void onFailure(Call<InAppSignupResponse<String>> call, Throwable t) {
                Logger.d(t);
                state.postValue(stateOf(STEP_ENTER_CODE, null, ErrorMessage.ResourceSubtitleMessage.Companion.fromThrowable(t)));
            }
        });
    }

    private InAppSignupApi api() {
        return apiProvider.getApi();
    }

    private void postError(int step, Response<InAppSignupResponse<String>> response) {
        InAppSignupResponse<String> parsed = ResponseParser.INSTANCE.parseError(response);
        // parseError may give null; then both the code and the message text are null.
        String errorCode = parsed != null ? parsed.getFirstErrorCode() : null;
        state.postValue(stateOf(step, errorCode, new ErrorMessage.TextMessage(parsed != null ? parsed.getErrorsAsSingleString() : null)));
    }

    private PhoneVerificationState stateOf(int step, String errorCode, ErrorMessage error) {
        long sentAt = prefs.getPhoneValidationStartTime();
        // When no send time is saved (0), the result is 0 s. Otherwise integer division truncates:
        // sent at 10 000 ms and now 75 500 ms gives 65 s.
        long seconds = sentAt > 0 ? (System.currentTimeMillis() - sentAt) / 1000 : 0;
        // The number comes from the preferences, not from the caller, so each state shows the last
        // number that was sent successfully.
        return new PhoneVerificationState(step, prefs.getPhoneNumber(), seconds, errorCode, error);
    }
}
