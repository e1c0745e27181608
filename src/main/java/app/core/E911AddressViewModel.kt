/*
 * Checks an emergency address with the sign-up API and then confirms it, posting one
 * ValidationResponse per attempt. validateAddress sends the address, and only a successful verify
 * response goes on to confirm(). A refused response or a failed request at either step posts
 * isValid false with an error. The screen observes the result and a hide-keyboard signal through
 * LiveData, and toFormData fills the form from the saved preferences.
 */
package app.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.InAppSignupResponse
import com.evrevia.olelo.api.model.VerifyAddressRequest
import com.evrevia.olelo.api.model.VerifyAddressResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Outcome of checking an emergency address: valid, or an address suggested instead, or an error. */
data class ValidationResponse(
    val isValid: Boolean,
    val suggestedAddress: AddressData? = null,
    val error: ErrorMessage? = null,
)

/** The emergency address the older sign-up keeps in its preferences, as the address form shows it. */
fun OnboardingPrefs.toFormData(): AddressData =
    AddressData(e911StreetAddress, e911OptionalAddressType, e911City, e911State, e911Zip)

/**
 * The older sign-up's emergency (E911) address sheet: the address is verified by the server as an
 * emergency address and then confirmed as such.
 */
class E911AddressViewModel(application: Application, private val signupApi: InAppSignupApi) : AndroidViewModel(application) {
    private val mutableValidationResponse = MutableLiveData<ValidationResponse>()
    val validationResponse: LiveData<ValidationResponse> = mutableValidationResponse
    private val mutableHideKeyboardEvent = MutableLiveData<Unit>()
    val hideKeyboardEvent: LiveData<Unit> = mutableHideKeyboardEvent

    /**
     * Setting Unit again still notifies active observers, since LiveData delivers every value that
     * is set, so each call hides the keyboard once more.
     */
    fun hideKeyboard() {
        mutableHideKeyboardEvent.value = Unit
    }

    fun validateAddress(address: AddressData) {
        // A null street, city, state or zip is sent as an empty string; the optional address type
        // is passed as it is.
        val request = VerifyAddressRequest(
            address.streetAddress.orEmpty(), address.optionalAddressType, address.city.orEmpty(),
            address.state.orEmpty(), address.zip.orEmpty(), false, true
        )
        signupApi.verifyAddress(request).enqueue(object : Callback<InAppSignupResponse<VerifyAddressResponse>> {
            override fun onResponse(
                call: Call<InAppSignupResponse<VerifyAddressResponse>>,
                response: Response<InAppSignupResponse<VerifyAddressResponse>>
            ) {
                // Only the HTTP status decides here: the verify body is not read, so a success
                // goes straight to confirmation and suggestedAddress stays null.
                if (response.isSuccessful) confirm() else mutableValidationResponse.postValue(ValidationResponse(false, error = errorOf(response)))
            }

            override fun onFailure(call: Call<InAppSignupResponse<VerifyAddressResponse>>, t: Throwable) {
                Logger.d(t)
                // An IOException, such as no network, gives the no-connection message; any other
                // throwable gives the generic error.
                mutableValidationResponse.postValue(ValidationResponse(false, error = ErrorMessage.ResourceSubtitleMessage.fromThrowable(t)))
            }
        })
    }

    private fun confirm() {
        // Reached only after a successful verify; the confirm request carries no address, only its
        // two flags.
        signupApi.confirmAddress(ConfirmAddressRequest(false, true)).enqueue(object : Callback<InAppSignupResponse<String>> {
            override fun onResponse(call: Call<InAppSignupResponse<String>>, response: Response<InAppSignupResponse<String>>) {
                mutableValidationResponse.postValue(
                    if (response.isSuccessful) ValidationResponse(true) else ValidationResponse(false, error = errorOf(response))
                )
            }

            override fun onFailure(call: Call<InAppSignupResponse<String>>, t: Throwable) {
                Logger.d(t)
                mutableValidationResponse.postValue(ValidationResponse(false, error = ErrorMessage.ResourceSubtitleMessage.fromThrowable(t)))
            }
        })
    }

    /**
     * The cast lets either call's response be parsed as InAppSignupResponse<String>. parseError
     * reads the error body, and when it yields null the TextMessage holds a null text.
     */
    @Suppress("UNCHECKED_CAST")
    private fun errorOf(response: Response<*>): ErrorMessage =
        ErrorMessage.TextMessage(ResponseParser.parseError(response as Response<InAppSignupResponse<String>>)?.errorsAsSingleString)
}

class E911AddressViewModelFactory(private val application: Application, private val signupApi: InAppSignupApi) :
    androidx.lifecycle.ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
        // Any other ViewModel class makes require throw IllegalArgumentException instead of
        // returning an object of the wrong type.
        require(modelClass == E911AddressViewModel::class.java) { "Unknown ViewModel class" }
        return E911AddressViewModel(application, signupApi) as T
    }
}
