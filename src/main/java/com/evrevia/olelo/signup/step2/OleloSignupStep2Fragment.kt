/*
 * Collects an email and password on the second signup slide and enables Continue only when the
 * password is non-empty, the criteria view reports it fulfilled, and the trimmed email matches the
 * platform email pattern. On Continue, the credentials are stored in onboarding preferences and
 * passed to the view model. Its result LiveData then either advances to the next slide or shows a
 * login or error dialog. The emailVerified flag is set only by a successful result and cleared by
 * any edit, and canGoForward reports it. The view lookups in onViewCreated and bindListeners
 * depend on the lateinit views and view model that onCreateView assigns first.
 */
package com.evrevia.olelo.signup.step2

import android.app.AlertDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evrevia.olelo.R
import com.evrevia.olelo.customviews.password.PasswordCriteriaView
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.signup.BaseSlideFragment
import com.evrevia.olelo.signup.OleloSignupActivity
import app.core.Event
import javax.inject.Inject
import app.core.AnalyticsTracker
import app.core.DialogUtils
import app.core.InAppSignupApiProvider
import app.core.Logger as Log2
import app.core.OnboardingPrefs
import app.core.OnboardingScreen
import app.core.InAppSignupApi as SignupApi
import common.AppStateTracker as SignupAnalyticsTracker
import app.core.SignupStep2ViewModelFactory
import android.util.Patterns as ValidationPatterns
import app.core.MessageTextKt.resolveSubtitle
import app.core.MessageTextKt.resolveText
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseSlideFragment::class)
class OleloSignupStep2Fragment : Hilt_OleloSignupStep2Fragment() {
    private lateinit var fragmentView: View
    private lateinit var introActivity: OleloSignupActivity
    private lateinit var viewModel: SignupStep2ViewModel
    private lateinit var submitButton: MaterialButton
    private lateinit var inputEmailAddress: EditText
    private lateinit var emailAddressLayout: TextInputLayout
    @Inject
    lateinit var inAppSignupApiFactory: InAppSignupApiProvider
    @Inject
    lateinit var signupAnalyticsTracker: SignupAnalyticsTracker

    private var pendingEmailCheck: Boolean = false
    private val emailAddress: String
        get() = inputEmailAddress.text.trim().toString()
    private var viewCreated: Boolean = false
    /**
     * Lazy, so the injected provider is read only on first use in onCreateView, after Hilt has
     * filled the field.
     */
    private val signupApi: SignupApi by lazy { inAppSignupApiFactory.getApi() }
    /**
     * Looked up through requireView() on every access, so reading this before the view exists or
     * after it is destroyed throws IllegalStateException.
     */
    private val passwordView get() = requireView().requireViewById<TextInputEditText>(R.id.step2_input_password)
    private val passwordCriteriaView get() = requireView().requireViewById<PasswordCriteriaView>(R.id.step2_password_criteria)
    /**
     * Becomes true only in onVerificationResponse on success, and any email or password edit or an
     * invalid submit resets it, so the slide can't be left with unverified values.
     */
    private var emailVerified = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.olelo_signup_step2_fragment, container, false)
        // Scoped to this fragment, so a result posted during a configuration change is still
        // delivered to the recreated view.
        viewModel = ViewModelProvider(
            this, SignupStep2ViewModelFactory(
                requireActivity().application,
                signupApi
            )
        ).get(SignupStep2ViewModel::class.java)
        introActivity = activity as OleloSignupActivity

        val view = fragmentView
        submitButton = view.requireViewById<MaterialButton>(R.id.step2_continue).apply {
            setOnClickListener { onContinueClicked(it) }
            // Starts disabled; only updateSubmitButtonState turns it back on.
            isEnabled = false
        }
        inputEmailAddress = view.requireViewById(R.id.step2_input_email)
        // The prefill happens before the watcher is attached, so it does not recompute the button
        // state; the button stays disabled until the user edits a field.
        inputEmailAddress.setText(OnboardingPrefs.getInstance().emailAddress)
        inputEmailAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any change to the email invalidates an earlier successful verification.
                emailVerified = false
                updateSubmitButtonState()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        emailAddressLayout = view.requireViewById<View>(R.id.email_wrapper) as TextInputLayout
        viewCreated = true

        // onVerificationResponse acts only when getContentIfNotHandled returns content, so an
        // already handled result does not navigate again.
        viewModel.getResult().observe(viewLifecycleOwner, ::onVerificationResponse)
        viewModel.getHideKeyboardEvent().observe(viewLifecycleOwner) { hideKeyboard() }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        inputEmailAddress.setOnFocusChangeListener { _, hasFocus ->
            // Once the email field loses focus with a well-formed address, flag a pending check
            if (!hasFocus && isEmailValid) {
                pendingEmailCheck = true
                viewModel.requestHideKeyboard()
            }
        }
        bindListeners()
    }

    private fun onContinueClicked(it: View) {
        AnalyticsTracker.logButtonTap("signup step 2", "continue")
        submitCredentials()
    }

    override fun canGoForward(): Boolean {
        return emailVerified
    }

    override fun onSlideSelected() {
        AnalyticsTracker.logViewShown("signup step 2")

        //update user state in signup process for the 2nd screen
        signupAnalyticsTracker.track(OnboardingScreen.INPUT_CREDENTIALS_SCREEN)

        Log2.i("[UserSignupState] Changed to 'input credentials' screen")
    }

    private fun bindListeners() {
        requireView().apply {
            requireViewById<LinearLayoutCompat>(R.id.form_body).apply {
                // Touching the form body or toolbar moves focus onto it, and its focus listener
                // then asks the view model to hide the keyboard; the result of requestFocus
                // decides whether the touch is consumed.
                setOnTouchListener { v, _ ->
                    v.requestFocus()
                }
                setOnFocusChangeListener { _, _ ->
                    viewModel.requestHideKeyboard()
                }
            }
            requireViewById<Toolbar>(R.id.toolbar).apply {
                setOnTouchListener { v, _ ->
                    v.requestFocus()
                }
                setOnFocusChangeListener { _, _ ->
                    viewModel.requestHideKeyboard()
                }
            }
        }

        passwordView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Password edits also drop verification; a null text skips the criteria check.
                emailVerified = false

                s?.let {
                    passwordCriteriaView.checkPassword(it.toString())
                }
            }
        })

        // The button state on password changes is recomputed here, when the criteria view reports
        // its check, rather than directly in the password watcher.
        passwordCriteriaView.setOnFulfillmentCheck {
            updateSubmitButtonState()
        }
    }

    private fun updateSubmitButtonState() {
        val passwordLength = passwordView.text!!.toString().length
        val hasEnteredPassword = passwordLength > 0

        // The infix "and" does not short-circuit, so every condition is evaluated; a password of
        // "x" that fails the criteria keeps the button disabled even with a valid email.
        submitButton.isEnabled = hasEnteredPassword and passwordCriteriaView.isFulfilled and isEmailValid
    }

    private val isEmailValid: Boolean
        get() = ValidationPatterns.EMAIL_ADDRESS.matcher(emailAddress).matches()
    private fun submitCredentials() {
        //check email still matches formatting rules
        if (isEmailValid) {
            viewModel.requestHideKeyboard()
            // The progress dialog stays up until onVerificationResponse dismisses it.
            introActivity.showProgressDialog()
            val password = passwordView.text!!.toString()

            // save credentials to storage
            val prefs = OnboardingPrefs.getInstance()
            // Stored before the server answers, so the values persist even when verification
            // fails.
            prefs.emailAddress = emailAddress
            prefs.password = password

            //submit credentials
            viewModel.submitCredentials(emailAddress, password)

            //remove all errors from form
            emailAddressLayout.error = null
        } else {
            emailVerified = false

            // An invalid email shows an inline error and sends nothing.
            emailAddressLayout.error = getString(R.string.error_invalid_email)
        }
    }

    private fun onVerificationResponse(it: Event<SignupStep2Result>) {
        // Dismissed before checking whether the event was handled, so even a repeated event closes
        // the dialog.
        introActivity.dismissProgress()

        val result = it.getContentIfNotHandled() ?: return
        // A result that is neither successful nor Failed only dismisses the progress dialog.
        if (result.isSuccess) {
            //clear error
            emailAddressLayout.error = null
            emailVerified = true

            introActivity.nextSlide()
        } else if (result is SignupStep2Result.Failed) {
            // The failure chooses between offering sign-in through the login popup and showing a
            // plain error dialog.
            if (result.showLoginButton) {
                context?.let {
                    AnalyticsTracker.logViewShownDetailed(
                        "login popup",
                        null,
                        "signup step 2",
                        null
                    )
                }

                DialogUtils.showLoginPopup(
                    introActivity,
                    this::onLoginPopupSignIn,
                    this::onLoginPopupClose
                )
            } else {
                AnalyticsTracker.logViewShownDetailed(
                    "popup error",
                    null,
                    "signup step 2",
                    null
                )

                val title = resolveSubtitle(result.error, requireContext())
                // Falls back to the generic error text when no message can be resolved from the
                // error.
                val message = resolveText(result.error, requireContext()) ?: getString(R.string.generic_error)

                DialogUtils.showErrorDialog(introActivity, title, message)
            }
        }
    }

    private fun onLoginPopupSignIn(dialog: AlertDialog) {
        dialog.dismiss()
        context?.let {
            AnalyticsTracker.logButtonTapWithParent(
                "login popup",
                null,
                "sign in",
                "signup step 2",
                null
            )
        }

        val intent = Intent(requireContext(), WelcomeActivity::class.java)
        // With CLEAR_TOP, an existing WelcomeActivity in the task is brought forward and the
        // activities above it, including signup, are finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Closing only dismisses the popup, so the user stays on this slide with the values still
     * unverified.
     */
    private fun onLoginPopupClose(dialog: AlertDialog) {
        dialog.dismiss()
        context?.let {
            AnalyticsTracker.logButtonTapWithParent(
                "login popup",
                null,
                "close",
                "signup step 2",
                null
            )
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): OleloSignupStep2Fragment {
            return OleloSignupStep2Fragment()
        }
    }
}
