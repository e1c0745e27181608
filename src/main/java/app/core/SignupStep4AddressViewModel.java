/*
 * Drives the address step through three enqueued requests, each reporting to its own LiveData.
 * verify posts to addressResult, notifyAddressChanged posts to areaCodeResult, and saveAreaCode
 * posts to verification on success or to error otherwise. The only state carried between calls is
 * homeIsEmergency: the last verify sets it and the confirm request reads it, so
 * notifyAddressChanged should follow a submit. Failures the server returns become a TextMessage
 * parsed from the error envelope. Transport failures become a message built from the throwable.
 */
package app.core;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evrevia.olelo.api.model.ConfirmAddressRequest;
import com.evrevia.olelo.api.model.InAppSignupResponse;
import com.evrevia.olelo.api.model.VerifyAddressRequest;
import com.evrevia.olelo.api.model.VerifyAddressResponse;
import com.evrevia.olelo.api.model.VerifyRegistration;

import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home-address step of the older sign-up: the address is verified by the server, then
 * confirmed (as the emergency address too unless another one was given), after which an area code
 * is picked and registered; that done, the account may be created.
 */
public final class SignupStep4AddressViewModel extends AndroidViewModel {
    private final InAppSignupApi api;
    private final OnboardingPrefs prefs;
    /**
     * Carries no data; setting it tells the observer that the form should be checked.
     */
    private final MutableLiveData<Unit> signupState = new MutableLiveData<>();
    private final MutableLiveData<AddressValidationResult> addressResult = new MutableLiveData<>();
    /**
     * Set by notifyAddressChanged; success means an area code may now be picked.
     */
    private final MutableLiveData<AddressValidationResult> areaCodeResult = new MutableLiveData<>();
    /**
     * Only ever set to true, when the area code is accepted; rejections and failures go to error
     * instead.
     */
    private final MutableLiveData<Boolean> verification = new MutableLiveData<>();
    /**
     * Holds saveAreaCode's errors only; the other two requests report theirs inside their results.
     */
    private final MutableLiveData<ErrorMessage> error = new MutableLiveData<>();
    /** Whether the address last verified serves as the emergency address too. */
    private boolean homeIsEmergency = true;

    public SignupStep4AddressViewModel(Application application, InAppSignupApi api, OnboardingPrefs prefs) {
        super(application);
        this.api = api;
        this.prefs = prefs;
    }

    public LiveData<Unit> signupStateLiveData() {
        return signupState;
    }

    public LiveData<AddressValidationResult> addressResultLiveData() {
        return addressResult;
    }

    public LiveData<AddressValidationResult> areaCodeResultLiveData() {
        return areaCodeResult;
    }

    public LiveData<Boolean> verificationLiveData() {
        return verification;
    }

    public LiveData<ErrorMessage> errorLiveData() {
        return error;
    }

    public void validateForm() {
        signupState.setValue(Unit.INSTANCE);
    }

    /** Verifies the home address; with no other emergency address given it serves as that too. */
    public void submitAddress(AddressData home, AddressData emergency) {
        // Example: submitAddress(home, null) verifies with asEmergency true, while
        // submitAddress(home, other) sends false. This call never sends the other address.
        verify(home, emergency == null);
    }

    /** Verifies the home address alone: the emergency address is still to be given. */
    public void submitAddressWithoutSuggestion(AddressData home) {
        verify(home, false);
    }

    private void verify(AddressData home, boolean asEmergency) {
        // The flag is stored before the request, so a later confirm uses it even if this
        // verification fails.
        homeIsEmergency = asEmergency;
        // Null street, city, state or ZIP become empty strings; the unit type is passed as it is.
        // The literal true goes out on every request.
        VerifyAddressRequest request = new VerifyAddressRequest(nonNull(home.getStreetAddress()), home.getOptionalAddressType(),
                nonNull(home.getCity()), nonNull(home.getState()), nonNull(home.getZip()), true, asEmergency);
        api.verifyAddress(request).enqueue(new Callback<InAppSignupResponse<VerifyAddressResponse>>() {
            @Override
            public void onResponse(Call<InAppSignupResponse<VerifyAddressResponse>> call, Response<InAppSignupResponse<VerifyAddressResponse>> response) {
                if (!response.isSuccessful()) {
                    // The message is read from the error body; if that body cannot be parsed, the
                    // message text is null.
                    addressResult.postValue(new AddressValidationResult(false, null, null, errorOf(response)));
                    return;
                }
                // Success carries back the home address that was passed in, not anything from the
                // response body.
                addressResult.postValue(new AddressValidationResult(true, home, null, null));
            }

            @Override
            public void onFailure(Call<InAppSignupResponse<VerifyAddressResponse>> call, Throwable t) {
                Logger.d(t);
                addressResult.postValue(new AddressValidationResult(false, null, null,
                        ErrorMessage.ResourceSubtitleMessage.Companion.fromThrowable(t)));
            }
        });
    }

    /** Confirms the address last verified; then an area code may be picked. */
    public void notifyAddressChanged() {
        // Uses the flag from the last verify, which is true if no verify has run yet.
        api.confirmAddress(new ConfirmAddressRequest(true, homeIsEmergency)).enqueue(new Callback<InAppSignupResponse<String>>() {
            @Override
            public void onResponse(Call<InAppSignupResponse<String>> call, Response<InAppSignupResponse<String>> response) {
                if (response.isSuccessful()) {
                    areaCodeResult.postValue(new AddressValidationResult(true, null, null, null));
                } else {
                    areaCodeResult.postValue(new AddressValidationResult(false, null, null, errorOf(response)));
                }
            }

            @Override
            public void onFailure(Call<InAppSignupResponse<String>> call, Throwable t) {
                Logger.d(t);
                areaCodeResult.postValue(new AddressValidationResult(false, null, null,
                        ErrorMessage.ResourceSubtitleMessage.Companion.fromThrowable(t)));
            }
        });
    }

    /** Registers the area code kept in the preferences; once accepted the account may be created. */
    public void saveAreaCode() {
        // Only the area code is filled in, and it is read from prefs at call time, so it must be
        // stored there first.
        VerifyRegistration registration = new VerifyRegistration(null, null, null, null, prefs.getAreaCode(), null, null);
        api.verifyRegistration(registration).enqueue(new Callback<InAppSignupResponse<String>>() {
            @Override
            public void onResponse(Call<InAppSignupResponse<String>> call, Response<InAppSignupResponse<String>> response) {
                if (response.isSuccessful()) {
                    // The validated flag is written for both answers, but a transport failure
                    // leaves it as it was.
                    prefs.setAreaCodeValidated(true);
                    verification.postValue(true);
                } else {
                    prefs.setAreaCodeValidated(false);
                    error.postValue(errorOf(response));
                }
            }

            @Override
            public void onFailure(Call<InAppSignupResponse<String>> call, Throwable t) {
                Logger.d(t);
                error.postValue(ErrorMessage.ResourceSubtitleMessage.Companion.fromThrowable(t));
            }
        });
    }

    /**
     * Generics are erased, so this cast of any response never fails; only its error body is read.
     */
    @SuppressWarnings("unchecked")
    private static ErrorMessage errorOf(Response<?> response) {
        InAppSignupResponse<String> parsed = ResponseParser.INSTANCE.parseError((Response<InAppSignupResponse<String>>) response);
        // A failed parse still yields a TextMessage, whose text is null.
        return new ErrorMessage.TextMessage(parsed != null ? parsed.getErrorsAsSingleString() : null);
    }

    /**
     * Applied to the verify request's required string fields.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
