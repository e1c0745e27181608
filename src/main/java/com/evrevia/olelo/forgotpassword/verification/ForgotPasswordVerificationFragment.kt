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
import app.core.DialogBuilder
import app.core.OnboardingPrefs
import common.ApiFactory as ResetPasswordApiFactory
import app.core.ResetPasswordResponse
import app.core.ResetPasswordViewModel
import app.core.ResetPasswordViewModelFactory
import app.core.resolveSubtitle
import app.core.resolveText
import javax.inject.Inject

class ForgotPasswordVerificationFragment : Hilt_ForgotPasswordVerificationFragment() {

    @Inject
    lateinit var resetPasswordApiFactory: ResetPasswordApiFactory
    private var resetDone = false

    private val emailView by lazy { requireView().findViewById<TextView>(R.id.forgot_password_email) }
    private val editButton by lazy { requireView().findViewById<MaterialButton>(R.id.forgot_password_edit) }
    private val openMailButton by lazy { requireView().findViewById<MaterialButton>(R.id.olelo_open_email) }
    private val codeView by lazy { requireView().findViewById<VerificationCodeView>(R.id.verification_code_view) }
    private val resendView by lazy { requireView().findViewById<ResendCodeView>(R.id.resend_view) }

    /**
     * Lazy so resetPasswordApiFactory is read only after injection has set it.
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

        // Bound to viewLifecycleOwner so the observers stop when the view is destroyed.
        viewModel.verifyCodeResult().observe(viewLifecycleOwner, ::onResponse)
        viewModel.resendCodeResult().observe(viewLifecycleOwner, ::onResendCodeResponse)

        // Cleared after submitting so a stored code is sent only once.
        pendingCode?.let { code ->
            codeView.setCode(code)
            submitCode()
            pendingCode = null
        }
    }

    override fun onStart() {
        super.onStart()
        // The code watchers are active only between onStart and onStop.
        codeView.attachWatchers()
    }

    override fun onStop() {
        codeView.detachWatchers()
        super.onStop()
    }

    override fun isResetDone(): Boolean {
        return resetDone
    }

    override fun onSlideSelected() {
        // context is null while detached, so no view event is logged then.
        if (context != null) {
            AnalyticsTracker.logViewShown("reset password", "confirm email")
        }
    }

    fun populateEmail() {
        emailView.text = OnboardingPrefs.getInstance().emailAddress
    }

    fun applyCode(code: String) {
        // When the view is not shown, only the latest code is kept; onViewCreated applies and
        // submits it.
        if (isVisible) {
            codeView.setCode(code)
            submitCode()
        } else {
            pendingCode = code
        }
    }

    private fun bindListeners() {
        emailView.text = OnboardingPrefs.getInstance().emailAddress

        // Going back clears the resend state and the entered code, so the user starts fresh on
        // return.
        editButton.setOnClickListener {
            hostActivity().showPreviousSlide()
            resendView.reset()
            codeView.setCode(null)
        }
        openMailButton.setOnClickListener {
            AnalyticsTracker.logButtonTap("reset password", "confirm email", "open email")
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_APP_EMAIL)
            // FLAG_ACTIVITY_NEW_TASK opens the mail app in its own task.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        // The resend request uses the address currently shown in emailView.
        resendView.setOnResetCode { viewModel.resendCode(emailView.text.toString()) }

        codeView.setOnCodeInput { code ->
            if (codeView.isCodeComplete) {
                hideKeyboard()
                resetDone = true
                submitCode()
            }
        }
    }

    fun startResendCountdown() {
        resendView.setResendTime(0)
    }

    private fun submitCode() {
        (requireActivity() as OleloForgotPasswordActivity).showProgress()
        viewModel.verifyCode(codeView.code)
    }

    private fun onResendCodeResponse(response: Event<ResetPasswordResponse>) {
        (requireActivity() as OleloForgotPasswordActivity).hideProgress()
    }

    private fun onResponse(response: Event<ResetPasswordResponse>) {
        (requireActivity() as OleloForgotPasswordActivity).hideProgress()
        // The progress indicator is hidden before this check, so a re-delivered event that was
        // already consumed still clears it but triggers nothing else.
        val body = response.getContentIfNotHandled() ?: return
        if (body.isSuccess()) {
            resetDone = true
            hostActivity().showNextSlide()
        } else if (body is ResetPasswordResponse.Error) {
            AnalyticsTracker.logPopupShown("popup error", null, "reset password", null)

            val title = body.error().resolveSubtitle(requireContext())
            // Falls back to the generic message when the error resolves to no text.
            val message = body.error().resolveText(requireContext()) ?: getString(R.string.generic_error)
            DialogBuilder.showErrorDialog(hostActivity(), title, message)
        }
    }

    companion object {
        fun newInstance(): ForgotPasswordVerificationFragment {
            val fragment = ForgotPasswordVerificationFragment()
            return fragment
        }
    }
}
