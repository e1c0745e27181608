/*
 * Lets the user enter an email address to request a password reset, prefilled from OnboardingPrefs
 * and written back there on submit. Each edit clears the field error and enables the reset button
 * only while the text matches Patterns.EMAIL_ADDRESS. Tapping the button shows the host activity's
 * progress indicator and passes the trimmed address to ForgotPasswordViewModel. Its emailResponse
 * LiveData returns an Event to onResponse, which hides progress and then moves to the next slide
 * on success or shows an error dialog. The host activity must be an OleloForgotPasswordActivity,
 * since the fragment casts to it to show and hide progress.
 */
package com.evrevia.olelo.forgotpassword.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.util.Patterns
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.R
import com.evrevia.olelo.forgotpassword.OleloForgotPasswordActivity
import app.core.AnalyticsTracker
import app.core.DialogUtils
import app.core.Event
import app.core.ForgotPasswordViewModel
import app.core.ForgotPasswordViewModelFactory
import app.core.OnboardingPrefs
import common.ApiFactory as ResetPasswordApiFactory
import app.core.ResetPasswordResult
import app.core.MessageTextKt
import dagger.hilt.android.AndroidEntryPoint
import com.evrevia.olelo.signup.BaseSlideFragment
import javax.inject.Inject

@AndroidEntryPoint(BaseSlideFragment::class)
class OleloForgotPasswordFragment : Hilt_OleloForgotPasswordFragment() {

  @Inject
  lateinit var resetPasswordApiFactory: ResetPasswordApiFactory
  /**
   * These lookups are lazy and go through requireView(), so they must not be read before
   * onCreateView has returned a view.
   */
  private val emailWrapper: TextInputLayout by lazy { requireView().requireViewById(R.id.forgot_password_email_wrapper) }
  private val emailField: TextInputEditText by lazy { requireView().requireViewById(R.id.forgot_password_email) }
  private val resetButton: MaterialButton by lazy { requireView().requireViewById(R.id.olelo_reset_password) }
  /**
   * Built on first access with the injected factory's API, so it must not be read before injection
   * has set resetPasswordApiFactory; the provider scopes it to this fragment.
   */
  private val viewModel: ForgotPasswordViewModel by lazy {
    ViewModelProvider(
        this,
        ForgotPasswordViewModelFactory(resetPasswordApiFactory.getApi(), OleloApplication.applicationHolder)
    )[ForgotPasswordViewModel::class.java]
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_olelo_forgot_password, container, false)
  }

  override fun onResume() {
    super.onResume()
    // Logs the view-shown analytics event again every time the fragment resumes.
    onSlideSelected()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The text watcher is added after this call, so this prefill does not run
    // updateResetButtonState.
    emailField.setText(OnboardingPrefs.getInstance().getEmailAddress())
    emailField.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // Any edit removes a shown error and recomputes whether the button is enabled.
        emailWrapper.error = null
        updateResetButtonState()
      }

      override fun afterTextChanged(p0: Editable?) {}
    })
    resetButton.setOnClickListener { submitEmail() }
    val backButton = view.requireViewById<MaterialButton>(R.id.forgot_password_back)
    backButton.setOnClickListener {
      requireActivity().onBackPressed()
    }
    // Touching the form body moves focus onto it, which clears the email error
    val formBody = view.requireViewById<View>(R.id.form_body)
    // The lambda returns requestFocus()'s result, so the touch is treated as consumed only when
    // the view actually takes focus.
    formBody.setOnTouchListener { v, event ->
      v.requestFocus()
    }
    // Runs on both gaining and losing focus, so the error is cleared either way.
    formBody.setOnFocusChangeListener { view, hasFocus -> viewModel.clearEmailError() }
    // Uses viewLifecycleOwner so the observer is removed when the view is destroyed.
    viewModel.emailResponse.observe(viewLifecycleOwner) {
      onResponse(it)
    }
  }

  override fun onSlideSelected() {
    AnalyticsTracker.logViewShownWithType("reset password", "enter email")
  }

  private fun onResponse(response: Event<ResetPasswordResult>) {
    (requireActivity() as OleloForgotPasswordActivity).hideProgress()
    // The body runs only when getContentIfNotHandled returns non-null content.
    response.getContentIfNotHandled()?.let {
      if (it.isSuccess) {
        introActivity.nextSlide()
      } else if (it is ResetPasswordResult.Failure) {
        AnalyticsTracker.logViewShownDetailed(
            "popup error",
            null,
            "reset password",
            null
        )
        val error = it.error
        val context = requireContext()
        DialogUtils.showErrorDialog(
            requireActivity(),
            MessageTextKt.resolveSubtitle(error, context),
            MessageTextKt.resolveText(error, context) ?: getString(R.string.generic_error)
        )
      }
    }
  }

  private fun submitEmail() {
    AnalyticsTracker.logButtonTapWithType(
        "reset password",
        "enter email",
        "reset password"
    )
    // The tap is already logged above, even when the text is null and nothing is submitted.
    val emailText = emailField.text ?: return
    val email = emailText.trim().toString()
    OnboardingPrefs.getInstance().setEmailAddress(email)
    (requireActivity() as OleloForgotPasswordActivity).showProgress(getString(R.string.validating))
    viewModel.submitEmail(email)
  }

  private fun updateResetButtonState() {
    resetButton.isEnabled = isEmailValid()
  }

  /**
   * Null text counts as invalid. The check runs on untrimmed text, so leading or trailing spaces
   * fail the match even though submitEmail trims them.
   */
  private fun isEmailValid(): Boolean {
    return emailField.text?.let { emailText ->
      val email = emailText.toString()
      Patterns.EMAIL_ADDRESS.matcher(email)
          .matches()
    } ?: false
  }

  fun isSubmitted(): Boolean {
    // True whenever OnboardingPrefs holds a non-blank email, which submitEmail writes before
    // calling the view model.
    return OnboardingPrefs.getInstance().getEmailAddress()?.isNotBlank() == true
  }

  companion object {
    fun newInstance(): OleloForgotPasswordFragment {
      return OleloForgotPasswordFragment()
    }
  }
}
