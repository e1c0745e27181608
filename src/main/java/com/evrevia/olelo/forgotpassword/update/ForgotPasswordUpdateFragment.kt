/*
 * Second reset step: the user types a new password, and every change is checked by
 * PasswordCriteriaView. Only its fulfillment callback enables the reset button. Tapping the button
 * shows progress and sends the password to UpdatePasswordViewModel. resetPasswordResponse feeds
 * onResponse, which hides progress, skips an Event object it has already seen, and shows a success
 * or error dialog. The success dialog's action restarts at WelcomeActivity in a cleared task. The
 * host activity must be an OleloForgotPasswordActivity, since the fragment casts to it for
 * progress.
 */
package com.evrevia.olelo.forgotpassword.update

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.R
import com.evrevia.olelo.customviews.password.PasswordCriteriaView
import com.evrevia.olelo.forgotpassword.OleloForgotPasswordActivity
import app.core.AnalyticsTracker
import app.core.DialogUtils
import app.core.Event
import app.core.OnboardingPrefs
import common.ApiFactory as ResetPasswordApiFactory
import app.core.ResetPasswordResult
import app.core.UpdatePasswordViewModel
import app.core.UpdatePasswordViewModelFactory
import app.core.MessageTextKt
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.signup.BaseSlideFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseSlideFragment::class)
class ForgotPasswordUpdateFragment : Hilt_ForgotPasswordUpdateFragment() {

  @Inject
  lateinit var resetPasswordApiFactory: ResetPasswordApiFactory
  private val passwordCriteriaView: PasswordCriteriaView by lazy { requireView().requireViewById(R.id.password_critera) }
  private val emailView: TextView by lazy { requireView().requireViewById(R.id.forgot_password_email) }
  private val passwordView: TextInputEditText by lazy { requireView().requireViewById(R.id.password) }
  private val resetButton: MaterialButton by lazy { requireView().requireViewById(R.id.reset_button) }
  private val viewModel: UpdatePasswordViewModel by lazy {
    ViewModelProvider(
        this,
        UpdatePasswordViewModelFactory(
            resetPasswordApiFactory.getApi(),
            OleloApplication.applicationHolder
        )
    )[UpdatePasswordViewModel::class.java]
  }
  private var submitted: Boolean = false
  /**
   * Holds the last Event instance handled and is compared by reference. It lives on the fragment
   * rather than the view, so when LiveData re-sends its latest value to a new view observer, the
   * same result is not shown twice.
   */
  private var lastHandledEvent: Event<ResetPasswordResult>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Sets pan mode on the whole activity window so the focused field is panned into view instead
    // of the layout being resized; nothing in this class restores the previous mode.
    requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_forgot_password_update, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindListeners()
    viewModel.resetPasswordResponse.observe(viewLifecycleOwner) {
      onResponse(it)
    }
  }

  override fun onSlideSelected() {
    AnalyticsTracker.logViewShownWithType("reset password", "new password")
  }

  /**
   * Shows the address the first step stored. It needs the view to exist, because emailView is
   * looked up through requireView().
   */
  fun prefillEmail() {
    emailView.text = OnboardingPrefs.getInstance().getEmailAddress()
  }

  private fun onResponse(resetPasswordEvent: Event<ResetPasswordResult>) {
    (requireActivity() as OleloForgotPasswordActivity).hideProgress()
    // The identity check is the only guard against repeats, because peekContent below returns
    // content whether or not it was handled before.
    if (resetPasswordEvent === lastHandledEvent) return
    lastHandledEvent = resetPasswordEvent
    // A null content ends handling after progress has already been hidden.
    val resetPasswordResponse = resetPasswordEvent.peekContent() ?: return
    if (resetPasswordResponse.isSuccess) {
      showSuccessDialog()
    } else if (resetPasswordResponse is ResetPasswordResult.Failure) {
      AnalyticsTracker.logViewShownDetailed(
          "popup error",
          null,
          "reset password",
          null
      )
      val context = requireContext()
      val error = resetPasswordResponse.error
      DialogUtils.showErrorDialog(
          requireActivity(),
          MessageTextKt.resolveSubtitle(error, context),
          MessageTextKt.resolveText(error, context) ?: getString(R.string.generic_error)
      )
    }
  }

  private fun showSuccessDialog() {
    DialogUtils.showDialog(
        requireActivity(),
        null,
        getString(R.string.password_reset_successful),
        getString(R.string.go_to_sign_in),
        null,
        true,
        false,
        {
          // Opens the current welcome and log-in screens.
          val intent = Intent(requireContext(), WelcomeActivity::class.java)
          // NEW_TASK together with CLEAR_TASK finishes every activity in the existing task, so
          // Back cannot return to the reset flow.
          intent.flags =
            intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
          startActivity(intent)
        },
        null
    )
  }

  private fun bindListeners() {
    // Starts disabled, so a reset cannot be sent until the criteria view reports fulfillment.
    resetButton.isEnabled = false
    passwordCriteriaView.setOnFulfillmentCheck {
      resetButton.isEnabled = it
    }
    passwordView.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // Every change re-checks the whole text, and the verdict comes back through the
        // setOnFulfillmentCheck callback above.
        passwordCriteriaView.checkPassword(p0.toString())
      }

      override fun afterTextChanged(p0: Editable?) {}
    })
    resetButton.setOnClickListener {
      AnalyticsTracker.logButtonTapWithType(
          "reset password",
          "new password",
          "reset password"
      )
      (requireActivity() as OleloForgotPasswordActivity).showProgress(getString(R.string.resetting))
      // The `!!` throws if the field's text is null; the button is normally enabled only after
      // typed text passed the criteria check.
      viewModel.submitResetPassword(passwordView.text!!.toString())
    }
  }

  fun isSubmitted(): Boolean {
    return submitted
  }

  fun canNavigateUp(): Boolean {
    // Always false.
    return false
  }

  companion object {
    fun newInstance(): ForgotPasswordUpdateFragment {
      return ForgotPasswordUpdateFragment()
    }
  }
}
