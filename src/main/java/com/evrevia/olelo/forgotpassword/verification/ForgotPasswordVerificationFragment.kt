/*
 * Runs the code-entry step of a password reset. It shows the saved email address, takes a
 * verification code and passes it to the view model for checking. On success it moves to the next
 * slide; on an error response it shows an error dialog. A code can also arrive from outside
 * through applyCode, and it is held until the view exists if the fragment isn't visible. Progress
 * is shown on the host OleloForgotPasswordActivity before each verify call and hidden when a
 * result arrives, so the fragment assumes it is hosted by that activity.
 */
package com.evrevia.olelo.forgotpassword.verification

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.R
import com.evrevia.olelo.customviews.ResendCodeView
import com.evrevia.olelo.customviews.VerificationCodeView
import com.evrevia.olelo.forgotpassword.OleloForgotPasswordActivity
import app.core.Event
import app.core.AnalyticsTracker
import app.core.DialogUtils
import app.core.OnboardingPrefs
import common.ApiFactory as ResetPasswordApiFactory
import app.core.ResetPasswordResponse
import app.core.ResetPasswordViewModel
import app.core.ResetPasswordViewModelFactory
import app.core.MessageTextKt
import com.evrevia.olelo.signup.BaseSlideFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseSlideFragment::class)
class ForgotPasswordVerificationFragment : Hilt_ForgotPasswordVerificationFragment() {

    @Inject
    lateinit var resetPasswordApiFactory: ResetPasswordApiFactory
    /**
     * Set only after a successful verify response and never cleared here; isResetDone reads it.
     */
    private var resetDone = false

    /**
     * Each lookup runs on first access and throws if the view has not been created yet; the found
     * view is kept for later calls.
     */
    private val emailView by lazy { requireView().requireViewById<TextView>(R.id.forgot_password_email) }
    private val editButton by lazy { requireView().requireViewById<MaterialButton>(R.id.forgot_password_edit) }
    private val openMailButton by lazy { requireView().requireViewById<MaterialButton>(R.id.olelo_open_email) }
    private val codeView by lazy { requireView().requireViewById<VerificationCodeView>(R.id.verification_code_view) }
    private val resendView by lazy { requireView().requireViewById<ResendCodeView>(R.id.resend_view) }

    /**
     * Built on first use from the injected factory, so it must not be touched before injection has
     * happened.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, ResetPasswordViewModelFactory(resetPasswordApiFactory.create(), OleloApplication.applicationHolder)).get(ResetPasswordViewModel::class.java)
    }

    // Code received while the fragment was not visible; applied once the view is created.
    private var pendingCode: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_forgot_password_verification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindListeners()

        // Observers are tied to viewLifecycleOwner, so they are removed together with the view.
        viewModel.verifyCodeResult().observe(viewLifecycleOwner, ::onResponse)
        viewModel.resendCodeResult().observe(viewLifecycleOwner, ::onResendCodeResponse)

        // A held code is submitted only after the observers are registered, so its result is not
        // missed.
        pendingCode?.let { code ->
            codeView.code = code
            submitCode()
            // Cleared so the same held code is not submitted again when the view is recreated.
            pendingCode = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Watchers are attached in onStart and detached in onStop, so they are active only while
        // the fragment is started.
        codeView.attachWatchers()
    }

    override fun onStop() {
        codeView.detachWatchers()
        super.onStop()
    }

    fun isResetDone(): Boolean {
        return resetDone
    }

    override fun onSlideSelected() {
        // Skips logging when the fragment is not attached to a context.
        if (context != null) {
            AnalyticsTracker.logViewShownWithType("reset password", "confirm email")
        }
    }

    fun populateEmail() {
        emailView.text = OnboardingPrefs.getInstance().emailAddress
    }

    fun applyCode(code: String) {
        // isVisible is false when the fragment is not added, has no view or is hidden; in all
        // these cases the code is stored for onViewCreated.
        if (isVisible) {
            codeView.code = code
            submitCode()
        } else {
            pendingCode = code
        }
    }

    private fun bindListeners() {
        emailView.text = OnboardingPrefs.getInstance().emailAddress

        // Stops the timer and clears the resend text and the typed code before going back, so the
        // user starts again from a clean state after editing the email.
        editButton.setOnClickListener {
            introActivity.previousSlide()
            resendView.cancelTimer()
            resendView.resetResendText()
            codeView.code = null
        }
        openMailButton.setOnClickListener {
            AnalyticsTracker.logButtonTapWithType("reset password", "confirm email", "open email")
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_APP_EMAIL)
            // NEW_TASK opens the mail app in its own task instead of on top of this flow.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        // The resend request uses the email as shown on screen.
        resendView.setOnResetCode { viewModel.resendCode(emailView.text.toString()) }

        codeView.onCodeInput = { code ->
            if (codeView.isCodeComplete) {
                hideKeyboard()
                submitCode()
            }
        }
    }

    fun startResendCountdown() {
        resendView.startCountdown(0)
    }

    private fun submitCode() {
        (requireActivity() as OleloForgotPasswordActivity).showProgress(getString(R.string.validating))
        viewModel.verifyCode(codeView.code)
    }

    private fun onResendCodeResponse(response: Event<ResetPasswordResponse>) {
        (requireActivity() as OleloForgotPasswordActivity).hideProgress()
    }

    private fun onResponse(response: Event<ResetPasswordResponse>) {
        (requireActivity() as OleloForgotPasswordActivity).hideProgress()
        // The progress indicator is hidden first, even when the event was already handled (for
        // example when it is delivered again) and the method returns early.
        val body = response.getContentIfNotHandled() ?: return
        if (body.isSuccess()) {
            resetDone = true
            introActivity.nextSlide()
        } else if (body is ResetPasswordResponse.Error) {
            AnalyticsTracker.logViewShownDetailed("popup error", null, "reset password", null)

            val title = MessageTextKt.resolveSubtitle(body.error(), requireContext())
            // Falls back to the generic error string when no text can be resolved for the error.
            val message = MessageTextKt.resolveText(body.error(), requireContext()) ?: getString(R.string.generic_error)
            DialogUtils.showErrorDialog(requireActivity(), title, message)
        }
    }

    companion object {
        fun newInstance(): ForgotPasswordVerificationFragment {
            val fragment = ForgotPasswordVerificationFragment()
            return fragment
        }
    }
}
