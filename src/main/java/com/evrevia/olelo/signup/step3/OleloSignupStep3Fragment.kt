/*
 * Collects a user's first name, last name, last four SSN digits and date of birth on one signup
 * slide, prefilling each field from OnboardingPrefs. Every text change clears that field's error,
 * resets completed and recomputes whether the confirm button is enabled; the date field also
 * reruns validateDob. Confirm runs validateInputs, which writes each non-blank value back to
 * OnboardingPrefs, then shows the activity's progress dialog and passes the four strings to the
 * view model. The view model's result event dismisses the progress; success sets completed so
 * canGoForward returns true before the activity is asked to advance, and a Failed result shows a
 * message dialog.
 */
package com.evrevia.olelo.signup.step3

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.evrevia.olelo.R
import com.evrevia.olelo.signup.BaseSlideFragment
import com.evrevia.olelo.signup.OleloSignupActivity
import app.core.AnalyticsTracker
import app.core.InAppSignupApi as ApiComponent
import app.core.DateUtils2
import app.core.DialogUtils
import app.core.DobInputFilter
import app.core.DobTextWatcher
import app.core.Event
import app.core.InAppSignupApiProvider
import app.core.Logger
import app.core.OnboardingPrefs
import app.core.OnboardingScreen
import common.AppStateTracker as SignupAnalyticsTracker
import app.core.SignupViewModelFactory
import app.core.MessageTextKt.resolveSubtitle
import app.core.MessageTextKt.resolveText
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import javax.inject.Inject

@AndroidEntryPoint(BaseSlideFragment::class)
class OleloSignupStep3Fragment : Hilt_OleloSignupStep3Fragment() {

    private lateinit var ssnInfoIcon: ImageView
    private lateinit var dobLayout: TextInputLayout
    private lateinit var dobInput: EditText
    private lateinit var firstNameLayout: TextInputLayout
    private lateinit var firstNameInput: EditText
    private lateinit var lastNameLayout: TextInputLayout
    private lateinit var lastNameInput: EditText
    private lateinit var ssnLayout: TextInputLayout
    private lateinit var ssnInput: EditText
    private lateinit var confirmButton: Button

    /**
     * Written only by validateDob and read by isFormValid. It is true only after an eight-digit
     * date matched the pattern and the age check.
     */
    private var dobValid = false
    /**
     * Set true only by a successful result and reset by any edit to the four inputs, so
     * canGoForward refuses to advance once the user changes anything after a successful submit.
     */
    private var completed = false

    private lateinit var viewModel: SignupStep3ViewModel

    @Inject
    lateinit var inAppSignupApiFactory: InAppSignupApiProvider

    @Inject
    lateinit var signupAnalyticsTracker: SignupAnalyticsTracker

    /**
     * Lazy, so the provider is first asked for the API in onCreateView, after the injected factory
     * field has been set.
     */
    private val apiComponent: ApiComponent by lazy {
        inAppSignupApiFactory.getApi()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The provider is scoped to this fragment, so the same view model and its pending result
        // survive the view being destroyed and recreated.
        viewModel = ViewModelProvider(this, SignupViewModelFactory(requireActivity().application, apiComponent))
            .get(SignupStep3ViewModel::class.java)

        return inflater.inflate(R.layout.olelo_signup_new_step3_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers use the view's lifecycle owner, so they are removed with the view.
        viewModel.hideKeyboardEvent.observe(viewLifecycleOwner) { hideKeyboard() }
        viewModel.result.observe(viewLifecycleOwner, ::handleSignupResult)

        setupForm()
    }

    /**
     * Called when this slide becomes the visible one; it records the screen with the analytics
     * tracker, the signup state tracker and the logger.
     */
    override fun onSlideSelected() {
        AnalyticsTracker.instance.logViewShown("signup step 3")
        signupAnalyticsTracker.track(OnboardingScreen.INPUT_USER_DETAILS_SCREEN)
        Logger.instance.info("[UserSignupState] Changed to 'input user details' screen")
    }

    override fun canGoForward(): Boolean {
        return completed
    }

    private fun setupForm() {
        findViews()

        requireView().requireViewById<TextView>(R.id.tv_dob_label).apply {
            val mainLabel = getString(R.string.date_of_birth)
            val formatLabel = getString(R.string.date_of_birth_hint).uppercase()
            text = "$mainLabel ($formatLabel)"
        }

        // The prefills run before any text watcher is attached, so they do not reset completed or
        // clear errors.
        firstNameInput.setText(OnboardingPrefs.getInstance().firstName)

        lastNameInput.setText(OnboardingPrefs.getInstance().lastName)

        ssnInput.setText(OnboardingPrefs.getInstance().lastFour)

        // Skipped when no date of birth is saved. Otherwise the stored string is parsed,
        // reformatted into the field and validated so dobValid matches the prefilled text.
        getSavedDob()?.apply {
            dobInput.setText(DateUtils2.formatDate(this))
            dobLayout.error = null
            validateDob()
        }

        // Runs after all prefills so a fully restored form starts with the confirm button enabled.
        updateSubmitEnabled()

        ssnInfoIcon.setOnClickListener {
            AnalyticsTracker.instance.logViewShownDetailed("popup SSN explainer", null, "signup step 3", null)
            SSNInfoDialogFragment().show(childFragmentManager, "SSNInfoDialogFragment")
        }

        // The length limit of 10 matches the pattern in validateDob, which needs exactly two
        // digits, slash, two digits, slash and four digits.
        dobInput.filters = arrayOf(DobInputFilter(), InputFilter.LengthFilter(10))
        dobInput.addTextChangedListener(DobTextWatcher())
        // Registered after DobTextWatcher, so it sees the text only after that watcher has been
        // notified.
        dobInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                completed = false
                dobLayout.error = null
                // An emptied field skips validation, which leaves dobValid as it was.
                if (!s.isNullOrEmpty()) {
                    validateDob()
                }
                updateSubmitEnabled()
            }
        })

        firstNameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                completed = false
                firstNameLayout.error = null
                updateSubmitEnabled()
            }
        })

        lastNameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                completed = false
                lastNameLayout.error = null
                updateSubmitEnabled()
            }
        })

        ssnInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                completed = false
                ssnLayout.error = null
                updateSubmitEnabled()
            }
        })

        confirmButton.setOnClickListener {
            submitForm()
        }

        // Touching outside the inputs takes the focus, which asks the view model to hide the keyboard
        requireView().requireViewById<ConstraintLayout>(R.id.form_body).run {
            setOnTouchListener { v, _ -> v.requestFocus() }
            setOnFocusChangeListener { _, _ -> viewModel.requestHideKeyboard() }
        }

        // The toolbar gets the same focus-stealing touch handling as the form body.
        requireView().requireViewById<Toolbar>(R.id.toolbar).run {
            setOnTouchListener { v, _ -> v.requestFocus() }
            setOnFocusChangeListener { _, _ -> viewModel.requestHideKeyboard() }
        }
    }

    /**
     * Only checks that fields are non-blank plus the date flag; the four-digit SSN length is
     * enforced later in validateInputs. For example, SSN "123" enables the button but a tap then
     * shows the SSN error.
     */
    private fun isFormValid(): Boolean {
        return ((!firstNameInput.text.toString().isBlank())
                && (!lastNameInput.text.toString().isBlank())
                && (!ssnInput.text.toString().isBlank()) && dobValid)
    }

    private fun submitForm() {
        AnalyticsTracker.instance.logButtonTap("signup step 3", "confirm")
        // validateInputs sets field errors and saves valid fields; on any failure no progress
        // dialog is shown and nothing is sent.
        if (!validateInputs()) return
        (activity as OleloSignupActivity).showProgressDialog()
        viewModel.submitSsn(
            firstNameInput.text.toString(),
            lastNameInput.text.toString(),
            ssnInput.text.toString(),
            dobInput.text.toString()
        )
    }

    /**
     * Progress is dismissed for every emission, even when the event's content has already been
     * consumed and nothing else happens.
     */
    private fun handleSignupResult(event: Event<SignupStep3Result>) {
        (activity as OleloSignupActivity).dismissProgress()

        event.consume()?.let {
            // A non-success result that is not SignupStep3Result.Failed is ignored without any
            // dialog.
            if (it.isSuccess()) {
                completed = true
                (activity as OleloSignupActivity).advanceIfStepValid()
            } else if (it is SignupStep3Result.Failed) {
                val error = it.getError()
                val context = requireContext()
                DialogUtils.showMessageDialog(requireActivity(),
                    resolveSubtitle(error, context),
                    resolveText(error, context) ?: getString(R.string.generic_error))
            }
        }
    }

    private fun updateSubmitEnabled() {
        confirmButton.isEnabled = isFormValid()
    }

    /**
     * The date is kept in prefs as a string and parsed back into a LocalDate here.
     */
    private fun getSavedDob(): LocalDate? {
        return OnboardingPrefs.getInstance().dateOfBirth?.let { DateUtils2.parseDate(it) }
    }

    private fun findViews() {
        ssnInfoIcon = requireView().requireViewById(R.id.iv_ssn_info)
        dobLayout = requireView().requireViewById(R.id.til_dob)
        dobInput = requireView().requireViewById(R.id.et_dob)
        firstNameLayout = requireView().requireViewById(R.id.til_first_name)
        firstNameInput = requireView().requireViewById(R.id.et_first_name)
        lastNameLayout = requireView().requireViewById(R.id.til_last_name)
        lastNameInput = requireView().requireViewById(R.id.et_last_name)
        ssnLayout = requireView().requireViewById(R.id.til_ssn)
        ssnInput = requireView().requireViewById(R.id.et_ssn)
        confirmButton = requireView().requireViewById(R.id.btn_confirm)
    }

    /**
     * All four checks run without stopping early, so every bad field shows its error at once;
     * fields that pass are saved to OnboardingPrefs even when another fails.
     */
    private fun validateInputs(): Boolean {
        var valid = true

        if (firstNameInput.text.toString().isBlank()) {
            firstNameLayout.error = getString(R.string.error_first_name_empty)
            valid = false
        } else {
            OnboardingPrefs.getInstance().firstName = firstNameInput.text.toString()
        }

        if (lastNameInput.text.toString().isBlank()) {
            lastNameLayout.error = getString(R.string.error_last_name_empty)
            valid = false
        } else {
            OnboardingPrefs.getInstance().lastName = lastNameInput.text.toString()
        }

        // Requires exactly four characters: "1234" passes, while "123" or "12345" set the SSN
        // error.
        if (ssnInput.text.toString().isBlank()
            || ssnInput.text.toString().length != 4
        ) {
            ssnLayout.error = getString(R.string.error_ssn_empty)
            valid = false
        } else {
            OnboardingPrefs.getInstance().lastFour = ssnInput.text.toString()
        }

        // Here the date is only checked for blank; its format and age were already required by
        // dobValid, because the confirm button stays disabled without it.
        if (dobInput.text.toString().isBlank()) {
            dobLayout.error = getString(R.string.error_dob_empty)
            valid = false
        } else {
            OnboardingPrefs.getInstance().dateOfBirth = dobInput.text.toString()
        }

        return valid
    }

    private fun validateDob() {
        val dob = dobInput.text.toString()
        // Only digits are counted, so separators do not matter: "01/02/199" has 7 digits and is
        // treated as incomplete.
        val inputDigits = dob.count { Character.isDigit(it) }

        if (inputDigits == 8) {
            // Month must be 01 to 12, day 01 to 31 and year 1900 to 2099, e.g. "13/01/1990" fails
            // on the month; a matching date must also pass isAgeInRange with the bounds 5 and 120.
            dobValid = DateUtils2.matchesPattern(dob, "^(0[1-9]|1[0-2])\\/(0[1-9]|1\\d|2[0-9]|3[01])\\/(19\\d{2}|20[0-9]\\d)$") &&
                    DateUtils2.isAgeInRange(dob, 5, 120)
            // The error is shown only when all eight digits are entered, so a date still being
            // typed never shows it.
            dobLayout.error = if (dobValid) null else getString(R.string.error_dob_invalid)
        } else {
            // An incomplete date is never valid
            dobValid = false
        }
    }

    companion object {
        @JvmStatic
        fun create(): OleloSignupStep3Fragment {
            return OleloSignupStep3Fragment()
        }
    }
}
