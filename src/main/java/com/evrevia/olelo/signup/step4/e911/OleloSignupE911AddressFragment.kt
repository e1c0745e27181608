/*
 * Runs the signup E911 address bottom sheet. It prefills an address form from the stored
 * onboarding values. On save it checks the form locally and shows the activity's progress dialog.
 * It then asks the view model to validate the address and handles the observed response in one of
 * three ways: it stores the address, offers a suggested address, or shows an error. A child dialog
 * fills in the state field. Keyboard hiding goes through the view model's event and back to this
 * fragment.
 */
package com.evrevia.olelo.signup.step4.e911

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.evrevia.olelo.R
import com.evrevia.olelo.base.dialog.BaseBottomSheetDialogFragment
import com.evrevia.olelo.customviews.address.OleloAddressForm
import com.evrevia.olelo.customviews.address.suggestion.AddressSuggestionDialogFragment
import com.evrevia.olelo.signup.OleloSignupActivity
import com.evrevia.olelo.signup.step4.OleloStatePickerDialogFragment
import app.core.AddressData
import app.core.AnalyticsTracker
import app.core.DialogUtils
import app.core.E911AddressViewModel
import app.core.E911AddressViewModelFactory
import app.core.InAppSignupApi
import app.core.InAppSignupApiProvider
import app.core.KeyboardUtil
import app.core.OnboardingPrefs
import app.core.ValidationResponse
import app.core.MessageTextKt.resolveSubtitle
import app.core.MessageTextKt.resolveText
import app.core.toFormData
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseBottomSheetDialogFragment::class)
class OleloSignupE911AddressFragment : Hilt_OleloSignupE911AddressFragment() {

    @Inject
    lateinit var inAppSignupApiFactory: InAppSignupApiProvider

    /**
     * Shared onboarding store. It supplies the prefill and receives the E911 fields after a
     * successful save or an accepted suggestion.
     */
    private val oleloIntroData = OnboardingPrefs.getInstance()

    /**
     * onSaved receives either the validated form data or the chosen suggestion, which may be null.
     * onClose is called only from the close button.
     */
    interface Listener {
        fun onSaved(formData: AddressData?)
        fun onClose()
    }

    /**
     * Uses requireView, so it must not be read before onCreateView has returned a view.
     */
    val addressForm: OleloAddressForm by lazy { requireView().requireViewById(R.id.address_form) }
    private val signupApi: InAppSignupApi by lazy { inAppSignupApiFactory.getApi() }
    private var listener: Listener? = null

    companion object {
        fun newInstance() = OleloSignupE911AddressFragment()
    }

    /**
     * Scoped to this fragment's own viewModelStore rather than the activity's, so it is not shared
     * with other screens.
     */
    val viewModel: E911AddressViewModel by lazy {
        requireActivity().application.let {
            val factory = E911AddressViewModelFactory(it, signupApi)
            ViewModelProvider(viewModelStore, factory)[E911AddressViewModel::class.java]
        }
    }

    private val suggestionListener = object : AddressSuggestionDialogFragment.Listener {
        override fun onUseAddress(selectedAddress: AddressData?) {
            // A null selection skips storing the address, but listeners are still told
            // onSaved(null) and the sheet still dismisses.
            selectedAddress?.let { formData ->
                oleloIntroData.setE911StreetAddress(formData.streetAddress)
                oleloIntroData.setE911OptionalAddressType(formData.optionalAddressType)
                oleloIntroData.setE911State(formData.state)
                oleloIntroData.setE911City(formData.city)
                oleloIntroData.setE911Zip(formData.zip)
            }
            listener?.onSaved(selectedAddress)
            dismiss()
        }

        override fun onContinue() {
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsTracker.logViewShownDetailed(
            "E911",
            null,
            "signup step 4",
            null
        )
        return inflater.inflate(R.layout.fragment_signup_e911_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.requireViewById<MaterialButton>(R.id.btn_close).setOnClickListener { close() }
        view.requireViewById<MaterialButton>(R.id.btn_save).setOnClickListener { save() }
        addressForm.setStateViewListener(object : OleloAddressForm.StateViewEventListener {
            override fun onStateViewClicked() {
                showStatePicker()
            }
        })
        // Touching the form asks for focus. The lambda returns requestFocus's result, so the touch
        // is consumed only when focus is granted.
        addressForm.setOnTouchListener { v, _ ->
            v.requestFocus()
        }
        // Gaining focus hides the keyboard indirectly: the view model emits hideKeyboardEvent,
        // which is observed below and calls dismissKeyboard.
        addressForm.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) viewModel.hideKeyboard()
        }

        // Prefills the form before the observers are attached, so the form starts from the stored
        // E911 values.
        bindIntroData()

        viewModel.validationResponse.observe(this) {
            onValidationResponse(it)
        }

        viewModel.hideKeyboardEvent.observe(this) {
            dismissKeyboard()
        }
    }

    fun bindIntroData() {
        addressForm.let {
            it.setData(oleloIntroData.toFormData())
        }
    }

    fun close() {
        AnalyticsTracker.logButtonTapWithParent(
            "E911",
            null,
            "close",
            "signup step 4",
            null
        )

        // The listener hears about the close before dismissal. dismissAllowingStateLoss lets
        // closing work even after the state has been saved.
        listener?.onClose()
        viewModel.hideKeyboard()
        dismissAllowingStateLoss()
    }

    fun save() {
        AnalyticsTracker.logButtonTapWithParent(
            "E911",
            null,
            "save",
            "signup step 4",
            null
        )

        viewModel.hideKeyboard()
        // showErrors runs before the validity check so that invalid fields are marked. The network
        // validation and progress dialog start only for a valid form, and the host activity must
        // be an OleloSignupActivity.
        addressForm.showErrors()
        if (addressForm.isFormValid()) {
            (requireActivity() as OleloSignupActivity).showProgressDialog()
            viewModel.validateAddress(addressForm.formData)
        }
    }

    private fun onValidationResponse(validationResult: ValidationResponse) {
        (requireActivity() as OleloSignupActivity).dismissProgress()

        // The cases are checked in order, so a valid result wins even if a suggestion is present.
        // If none of the three cases applies, only the progress dialog is dismissed and the sheet
        // stays open.
        if (validationResult.isValid) {
            // Reads the form as it is when the response arrives. The listener is notified before
            // the values are stored.
            val formData = addressForm.formData
            listener?.onSaved(formData)
            oleloIntroData.setE911StreetAddress(formData.streetAddress)
            oleloIntroData.setE911OptionalAddressType(formData.optionalAddressType)
            oleloIntroData.setE911State(formData.state)
            oleloIntroData.setE911City(formData.city)
            oleloIntroData.setE911Zip(formData.zip)
            dismiss()
        } else if (validationResult.suggestedAddress != null) {
            validationResult.suggestedAddress?.let {
                // The suggestion dialog is shown on the parent fragment manager. Its result comes
                // back through suggestionListener, which stores the address and dismisses this
                // sheet.
                AddressSuggestionDialogFragment.newInstance().show(it, suggestionListener, requireFragmentManager(), "E911")
            }
        } else if (validationResult.error != null) {
            val title: String? = resolveSubtitle(validationResult.error, requireContext())
            // Falls back to the generic error string when the error does not resolve to any text.
            // The title may stay null.
            val message = resolveText(validationResult.error, requireContext()) ?: getString(R.string.generic_error)

            DialogUtils.showMessageDialog(requireActivity(),
                title, message)
        }
    }

    private fun showStatePicker() {
        // The state the form shows takes priority over the stored E911 state. The stored value is
        // used only when the form has none.
        val state = addressForm.formData.state ?: oleloIntroData.e911State
        val statePickerDialog = OleloStatePickerDialogFragment.newInstance(state)
        statePickerDialog.listener = object : OleloStatePickerDialogFragment.OnStateSelectedListener {
            override fun onStateSelected(state: String?) {
                setState(state)
            }
        }
        showDialog(statePickerDialog)
    }

    fun showDialog(dialogFragment: DialogFragment) {
        // Any dialog passed here uses the picker tag. While one is showing, later calls are
        // ignored, which stops repeated taps from stacking pickers.
        if (childFragmentManager.findFragmentByTag("OleloStatePicker") != null) {
            return
        }
        dialogFragment.show(childFragmentManager, "OleloStatePicker")
    }

    private fun setState(s: String?) {
        // Updates only the form. The prefs receive the state only through a successful save or an
        // accepted suggestion.
        addressForm.setStateText(s)
    }

    private fun dismissKeyboard() {
        KeyboardUtil.hideSoftInputFromView(
            requireContext(),
            requireView()
        )
    }
}
