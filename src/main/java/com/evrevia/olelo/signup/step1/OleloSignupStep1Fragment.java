/*
 * Runs the phone-verification step of signup as a three-state screen: 0 is phone entry, 1 is code
 * entry and 2 is verified, with the current state taken from each PhoneVerificationState that the
 * view model posts. Keyboard, button, SMS and code-completion events all funnel into
 * onPrimaryAction, which sends the number or the code to the view model depending on
 * verificationState. onVerificationResult then switches the visible layout, restarts the resend
 * countdown and shows any error. The SMS receiver, the code watchers and the countdown are started
 * in onStart and stopped in onStop, so they only run while the fragment is visible.
 */
package com.evrevia.olelo.signup.step1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;
import com.evrevia.olelo.api.model.PhoneVerificationMethod;
import com.evrevia.olelo.customviews.VerificationCodeView;
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity;
import com.evrevia.olelo.signup.OleloSignupActivity;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.core.AddressFormatter;
import app.core.AnalyticsTracker;
import app.core.DialogBuilder;
import app.core.ErrorMessage;
import app.core.InAppSignupApiProvider;
import app.core.Logger;
import app.core.MessageTextKt;
import app.core.OnboardingPrefs;
import app.core.OnboardingScreen;
import core.PhoneNumberInputFilter;
import core.PhoneVerificationState;
import core.PhoneVerificationViewModel;
import core.PhoneVerificationViewModelFactory;
import core.SignupStepFragment;
import common.AppStateTracker;
import dagger.hilt.android.AndroidEntryPoint;
import kotlin.Unit;

@AndroidEntryPoint(SignupStepFragment.class)
public class OleloSignupStep1Fragment extends Hilt_OleloSignupStep1Fragment {
  /**
   * Set only when this fragment itself submits a code, so that a later verified state advances to
   * the next step once; a verified state that arrives without it just shows the verified screen.
   */
  public boolean pendingVerification;
  /**
   * The resend countdown; each new countdown cancels the previous one, and onVerificationResult
   * and onStop also cancel it.
   */
  public CountDownTimer resendTimer;
  public AppCompatTextView resendCodeText;
  public AppCompatTextView verifiedNumberText;
  public LinearLayout phoneInputLayout;
  public RadioGroup verificationOptions;
  public LinearLayout resendCodeLayout;
  public LinearLayout verificationCodeLayout;
  public AppCompatTextView verificationCodeHeader;
  public TextInputEditText phoneNumberInput;
  public MaterialButton sendCodeButton;
  public MaterialButton continueButton;
  public PhoneVerificationViewModel viewModel;
  public AppCompatTextView errorMessage;
  /**
   * Holds the step from the last posted PhoneVerificationState; onEditPhoneNumberClicked also sets
   * it to 0 directly.
   */
  public int verificationState;
  public String validatingText;
  public String sendingCodeText;
  public String resendingCodeText;
  public VerificationCodeView verificationCodeView;
  /**
   * Counts incorrect-code results since the last edit or resend; from the second one on, every
   * further wrong code also opens the failure dialog.
   */
  public int wrongCodeAttempts;
  @javax.inject.Inject
  public AppStateTracker navigator;
  /**
   * Captured in onAttach and used as the host for dialogs and progress; the progress calls check
   * its type before casting.
   */
  public FragmentActivity activity;
  @javax.inject.Inject
  public InAppSignupApiProvider dependencyProvider;
  /**
   * Keeps the view model's reset request from resetting the phone entry again on every later
   * result; it is cleared whenever a new code is sent.
   */
  public boolean editedAutomatically;
  public View rootView;
  /**
   * Created once per fragment, so onStop unregisters the same instance that onStart registered.
   */
  public final BroadcastReceiver smsReceiver;

  public OleloSignupStep1Fragment() {
    pendingVerification = false;
    // Reads the code from the "key_sms_code" extra; it only receives local broadcasts with the
    // "sms_code" action while registered in onStart.
    smsReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("key_sms_code");
        Logger.i("[Signup] onReceive sms code");
        onSmsCodeReceived(stringExtra);
      }
    };
    wrongCodeAttempts = 0;
    editedAutomatically = false;
  }

  private void onSignInClicked(AlertDialog alertDialog) {
    AnalyticsTracker.instance.logButtonTapWithParent("popup login", null, "sign in", "signup step 1", getScreenStatus());
    alertDialog.dismiss();
    goToLogin();
  }

  /**
   * Closing the popup goes back to phone entry, so the user can enter a different number.
   */
  private void onCloseClicked(AlertDialog alertDialog) {
    AnalyticsTracker.instance.logButtonTapWithParent("popup login", null, "close", "signup step 1", getScreenStatus());
    alertDialog.dismiss();
    onEditPhoneNumberClicked(null);
  }


  public static void onSmsListenSuccess(Void aVoid) {
    Logger.d("onSuccess");
  }

  public static void onSmsListenFailure(Exception exc) {
    Logger.d("onFailure");
  }

  public static void onVerificationOptionChanged(RadioGroup radioGroup, int i) {
    // Any checked id other than rb_text is logged as "Phone".
    AnalyticsTracker.instance.logButtonTap("signup step 1", i == R.id.rb_text ? "SMS" : "Phone");
  }

  /**
   * Any edit hides the error line; once all digits are present the code is submitted without a
   * button press, and null is returned as the Kotlin Unit the callback expects.
   */
  private Unit onCodeInputChanged(String code) {
    errorMessage.setVisibility(View.GONE);
    if (verificationCodeView.isCodeComplete()) {
      Logger.i("[Signup] User typed entire code");
      onPrimaryAction(null);
    }
    return null;
  }

  private void onSendCodeClicked(View view) {
    AnalyticsTracker.instance.logButtonTap("signup step 1", "send code");
    Logger.i("[Signup] User entered phone number and clicked on Send Code");
    onPrimaryAction(view);
  }

  private void onContinueClicked(View view) {
    AnalyticsTracker.instance.logButtonTap("signup step 1", "continue");
    Logger.i("[Signup] User has verified phone number and clicked on Continue");
    onPrimaryAction(view);
  }

  private void onResendClicked(View view) {
    AnalyticsTracker.instance.logButtonTap("signup step 1", "resend code");
    onResendCodeClicked(view);
  }

  /**
   * Only action id 6 triggers the primary action; returning false in every case lets the editor
   * still apply its default handling.
   */
  private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    if (actionId == 6) {
      Logger.i("[Signup] User clicked done on keyboard");
      onPrimaryAction(null);
    }
    return false;
  }

  public static OleloSignupStep1Fragment newInstance() {
    return new OleloSignupStep1Fragment();
  }

  /**
   * Restores the plain resend label and makes it tappable; used when the countdown ends or the
   * code is already more than 30 seconds old.
   */
  public final void enableResendButton() {
    resendCodeText.setText(getString(R.string.verification_code_resend_code));
    resendCodeText.setEnabled(true);
  }

  public final void showAccountExistsPopup() {
    AnalyticsTracker.instance.logViewShownDetailed("popup login", null, "signup step 1", getScreenStatus());
    DialogBuilder.showAccountExistsDialog(activity, dialog -> onSignInClicked(dialog), dialog -> onCloseClicked(dialog));
  }

  public final String getScreenStatus() {
    // State 1 is split by whether resend is already enabled, so analytics can tell whether the
    // countdown is still running.
    return switch (verificationState) {
      case 0 -> "enter phone number";
      case 1 -> {
        if (resendCodeText.isEnabled()) {
          yield "enter verification code without timeout";
        } else {
          yield "enter verification code with timeout";
        }
      }
      default -> "phone number verified";
    };
  }

  /**
   * Strips every non-digit, so "(222) 333-4444" becomes "2223334444"; a null text fails
   * requireNonNull and yields an empty string.
   */
  public final String getPhoneDigits() {
    try {
      String text = Objects.requireNonNull(phoneNumberInput.getText()).toString();
      return text.replaceAll("[^0-9]", "");
    } catch (Exception e) {
      Logger.logException(e);
      return "";
    }
  }

  public final String formatPhoneNumber(String code) {
    // Drops one leading country digit, so "12223334444" becomes "2223334444" before formatting; a
    // lone "1" is kept as is.
    if (code.startsWith("1") && !code.equals("1")) {
      code = code.substring(1);
    } else if (code.startsWith("+1") && !code.equals("+1")) {
      code = code.substring(2);
    }
    return "+1 " + AddressFormatter.formatPhone(code);
  }

  public final PhoneVerificationMethod getVerificationMethod() {
    // Only a checked rb_call selects CALL; any other id, including no selection, falls back to
    // SMS.
    return verificationOptions.getCheckedRadioButtonId() == R.id.rb_call ? PhoneVerificationMethod.CALL : PhoneVerificationMethod.SMS;
  }

  public final void goToLogin() {
    activity.finish();
    startActivity(new Intent(activity, WelcomeActivity.class));
  }

  /**
   * Any failure here, such as when no view has focus, is ignored, because hiding the keyboard is
   * only cosmetic.
   */
  public final void hideKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager) ((Activity) Objects.requireNonNull(getActivity())).getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(((Activity) getActivity()).getCurrentFocus().getWindowToken(), 0);
    } catch (Exception ignored) {
    }
  }

  public final void notifySignupActivity() {
    // Dismisses the progress that updateActivityState showed before each send or verify request.
    if (activity != null && activity instanceof OleloSignupActivity) {
      ((OleloSignupActivity) activity).dismissProgress();
    }
  }

  public final void listenForSmsCode() {
    Logger.d("listenForSmsCode");
    // Started before the code is requested so the retriever is already listening when the SMS
    // arrives; success and failure are only logged.
    Task<Void> task = SmsRetriever.getClient(requireContext()).startSmsRetriever();
    task.addOnSuccessListener(aVoid -> onSmsListenSuccess(aVoid));
    task.addOnFailureListener(exc -> onSmsListenFailure(exc));
  }

  public final void onPrimaryAction(View view) {
    // Each state has one primary action: send the number, submit the code, or move on; an invalid
    // number or an incomplete code does nothing beyond the label update.
    int state = verificationState;
    if (state == 0) {
      // The label is filled before validation so the code screen already shows the number once the
      // send succeeds.
      verifiedNumberText.setText(formatPhoneNumber(phoneNumberInput.getText().toString()));
      if (isPhoneValid()) {
        listenForSmsCode();
        updateActivityState(sendingCodeText);
        hideKeyboard();
        // Clearing the flag lets a reset request tied to this new send be honored once more.
        editedAutomatically = false;
        viewModel.sendVerificationCode(getPhoneDigits(), getVerificationMethod());
        return;
      }
      return;
    } else if (state == 1) {
      if (isCodeComplete()) {
        String code = verificationCodeView.getCode();
        updateActivityState(validatingText);
        hideKeyboard();
        // Marks the verification as started here, so the verified result that follows advances to
        // the next step.
        pendingVerification = true;
        viewModel.verifyCode(code);
        return;
      }
      return;
    } else if (state == 2) {
      goToNextStep();
      return;
    } else {
      return;
    }
  }

  @Override // core.SignupStepFragment
  public boolean isSkippable() {
    return false;
  }

  public final void onEditPhoneNumberClicked(View view) {
    Logger.i("[Signup] User clicked to edit phone number");
    AnalyticsTracker.instance.logButtonTap("signup step 1", "edit");
    // Resets local state directly, then asks the view model to clear the number; the screen itself
    // changes when the next state is posted.
    verificationState = 0;
    wrongCodeAttempts = 0;
    errorMessage.setVisibility(View.GONE);
    verificationCodeView.setCode(null);
    viewModel.resetPhoneNumber();
  }

  @Override // core.SignupStepFragment
  public boolean isStepComplete() {
    return verificationState == 2;
  }

  public final void onPhoneInfoClicked(View view) {
    AnalyticsTracker.instance.logViewShownDetailed("popup phone number explainer", null, "signup step 1", getScreenStatus());
    DialogBuilder.showPhoneNumberExplainer(activity);
  }

  @Override // androidx.fragment.app.Fragment
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = getActivity();
  }

  @Override // androidx.fragment.app.Fragment
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Keyed to this fragment, so the same view model and its state outlive view recreation and
    // configuration changes.
    viewModel = new ViewModelProvider(this, new PhoneVerificationViewModelFactory(requireActivity().getApplication(), dependencyProvider, OnboardingPrefs.getInstance())).get(PhoneVerificationViewModel.class);
  }

  @Override // androidx.fragment.app.Fragment
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    rootView = layoutInflater.inflate(R.layout.olelo_signup_step1_fragment, viewGroup, false);
    phoneInputLayout = rootView.findViewById(R.id.phone_input_layout);
    verificationOptions = rootView.findViewById(R.id.verification_options);
    // Only logs the chosen method; getVerificationMethod reads the group when a code is sent.
    verificationOptions.setOnCheckedChangeListener((radioGroup, i) -> onVerificationOptionChanged(radioGroup, i));
    verificationCodeLayout = rootView.findViewById(R.id.verification_code_layout);
    verificationCodeView = rootView.findViewById(R.id.verification_code_view);
    verificationCodeView.setOnCodeInput(str -> onCodeInputChanged(str));
    resendCodeLayout = rootView.findViewById(R.id.resend_code_layout);
    verificationCodeHeader = rootView.findViewById(R.id.step1_verification_code_header);
    phoneNumberInput = rootView.findViewById(R.id.step1_phone_number_text_input);
    sendCodeButton = rootView.findViewById(R.id.step1_send_code_button);
    sendCodeButton.setOnClickListener(view -> onSendCodeClicked(view));
    continueButton = rootView.findViewById(R.id.step1_continue_button);
    continueButton.setOnClickListener(view -> onContinueClicked(view));
    rootView.findViewById(R.id.step1_phone_input_info_button).setOnClickListener(view -> onPhoneInfoClicked(view));
    rootView.findViewById(R.id.edit_phone_number_layout).setOnClickListener(view -> onEditPhoneNumberClicked(view));
    errorMessage = rootView.findViewById(R.id.step1_error_message);
    resendCodeText = rootView.findViewById(R.id.resend_code);
    resendCodeText.setOnClickListener(view -> onResendClicked(view));
    verifiedNumberText = rootView.findViewById(R.id.step1_verification_code_verified_number);
    // Both buttons start inactive; the text watcher enables send, and showVerifiedScreen enables
    // continue.
    sendCodeButton.setActivated(false);
    sendCodeButton.setEnabled(false);
    continueButton.setActivated(false);
    continueButton.setEnabled(false);
    validatingText = getString(R.string.validating);
    sendingCodeText = getString(R.string.progress_sending_code);
    resendingCodeText = getString(R.string.progress_resending_code);
    TextView.OnEditorActionListener r1 = (textView, i, keyEvent) -> onEditorAction(textView, i, keyEvent);
    // Formats input as a US number and shows send only when at least 10 digits remain after
    // dropping a leading 1, e.g. "222 333 4444" shows it while "1 222 333 444" leaves 9 digits and
    // hides it.
    phoneNumberInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US") {
      @Override // android.telephony.PhoneNumberFormattingTextWatcher, android.text.TextWatcher
      public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        String textPhone = editable.toString().replaceAll("[^0-9]", "");
        if (textPhone.startsWith("1") && !textPhone.equals("1")) {
          textPhone = textPhone.substring(1);
        } else if (textPhone.startsWith("+1") && !textPhone.equals("+1")) {
          textPhone = textPhone.substring(2);
        }
        if (textPhone.length() >= 10) {
          sendCodeButton.setVisibility(View.VISIBLE);
          sendCodeButton.setEnabled(true);
          sendCodeButton.setActivated(true);
          return;
        }
        sendCodeButton.setVisibility(View.GONE);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setActivated(false);
      }
    });
    InputFilter digitsFilter = new PhoneNumberInputFilter();
    // Caps the raw formatted text at 20 characters, which leaves room for the punctuation the
    // formatter inserts.
    InputFilter.LengthFilter iFilter = new InputFilter.LengthFilter(20);
    phoneNumberInput.setFilters(Arrays.asList(digitsFilter, iFilter).toArray(new InputFilter[0]));
    phoneNumberInput.setOnEditorActionListener(r1);
    // Bound to the view lifecycle so results stop reaching views that have been destroyed.
    viewModel.getVerificationState().observe(getViewLifecycleOwner(), resource -> onVerificationResult(resource));
    // With enlarged fonts, adds 16dp of side padding and margins; at density 2.0 that is 32
    // pixels.
    if (getResources().getConfiguration().fontScale > 1.0f) {
      int i = (int) (16 * getResources().getDisplayMetrics().density);
      phoneInputLayout.setPadding(i, 0, i, 0);
      verificationCodeLayout.setPadding(i, 0, i, 0);
      ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) sendCodeButton.getLayoutParams();
      ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) continueButton.getLayoutParams();
      params1.setMarginStart(i);
      params1.setMarginEnd(i);
      params2.setMarginStart(i);
      params2.setMarginEnd(i);
    }
    return rootView;
  }

  @Override // androidx.fragment.app.Fragment
  public void onStart() {
    super.onStart();
    LocalBroadcastManager.getInstance(requireContext()).registerReceiver(smsReceiver, new IntentFilter("sms_code"));
    // Code watchers are attached only while started, matching detachWatchers in onStop.
    verificationCodeView.attachWatchers();
    // Restarts the countdown only if it was still running at stop; an enabled resend label needs
    // no timer.
    if (verificationState == 1 && resendTimer != null && !resendCodeText.isEnabled()) {
      PhoneVerificationState state = viewModel.getVerificationState().getValue();
      if (state != null) {
        // The state's seconds were counted when it was posted; the time away is counted anew.
        showCodeVerificationScreen(state.getPhoneNumber(), (System.currentTimeMillis() - OnboardingPrefs.getInstance().getPhoneValidationStartTime()) / 1000);
      }
    }
  }

  @Override // androidx.fragment.app.Fragment
  public void onStop() {
    // Stops the countdown so it can't tick into views of a stopped fragment.
    // onStart restarts it through showCodeVerificationScreen from the view model's elapsed time.
    CountDownTimer timer = resendTimer;
    if (timer != null) {
      timer.cancel();
    }
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(smsReceiver);
    verificationCodeView.detachWatchers();
    super.onStop();
  }

  public final void onResendCodeClicked(View view) {
    Logger.i("[Signup] User clicked to resend phone verification code");
    // A resend starts a fresh attempt, so the wrong-code count, the error line and the entered
    // code are cleared.
    wrongCodeAttempts = 0;
    errorMessage.setVisibility(View.GONE);
    verificationCodeView.setCode(null);
    updateActivityState(resendingCodeText);
    hideKeyboard();
    editedAutomatically = false;
    viewModel.sendVerificationCode(getPhoneDigits(), getVerificationMethod());
  }

  /**
   * Empty or null codes are ignored; if filling the code view fails the code is still verified,
   * since the view model needs only the string.
   */
  public void onSmsCodeReceived(String code) {
    if (TextUtils.isEmpty(code)) {
      return;
    }
    try {
      verificationCodeView.setCode(code);
    } catch (Exception e) {
      Logger.logException(e);
    }
    updateActivityState(validatingText);
    hideKeyboard();
    pendingVerification = true;
    viewModel.verifyCode(code);
  }

  /**
   * j is the number of seconds since the code was sent; the resend button unlocks 30 seconds after
   * sending.
   */
  public final void showCodeVerificationScreen(String phone, long j) {
    phoneInputLayout.setVisibility(View.GONE);
    sendCodeButton.setVisibility(View.GONE);
    verificationCodeLayout.setVisibility(View.VISIBLE);
    verificationCodeView.setVisibility(View.VISIBLE);
    errorMessage.setVisibility(View.GONE);
    resendCodeLayout.setVisibility(View.VISIBLE);
    continueButton.setVisibility(View.GONE);
    verificationCodeHeader.setText(R.string.verification_code_title);
    verifiedNumberText.setText(formatPhoneNumber(phone));
    // Above 30 seconds resend is enabled at once; at exactly 30 the countdown runs for zero
    // milliseconds and finishes right away.
    if (j > 30) {
      enableResendButton();
      return;
    }
    resendCodeText.setEnabled(false);
    CountDownTimer timer = resendTimer;
    if (timer != null) {
      timer.cancel();
    }
    // For j = 12 the countdown lasts 18000 ms with one tick per second, so the label counts down
    // from about 18.
    resendTimer = new CountDownTimer((30 - j) * 1000, 1000) {
      @Override
      public void onFinish() {
        enableResendButton();
        // Logs the screen again so analytics records the status change to "without timeout".
        goToNumberVerifyScreen();
      }

      @Override
      public void onTick(long millis) {
        // Truncated seconds can reach 0 before onFinish, in which case the label unlocks a little
        // early.
        int timeLeft = (int) TimeUnit.MILLISECONDS.toSeconds(millis);
        if (timeLeft > 0) {
          resendCodeText.setText(getString(R.string.verification_code_resend_code_text, timeLeft));
          resendCodeText.setEnabled(false);
        } else {
          enableResendButton();
        }
      }
    }.start();
  }

  public final void showPhoneEntryScreen(String str) {
    phoneInputLayout.setVisibility(View.VISIBLE);
    // The send button is shown only when a number was restored; the text watcher then decides
    // again as setText changes the input.
    sendCodeButton.setVisibility(!TextUtils.isEmpty(str) ? View.VISIBLE : View.GONE);
    verificationCodeLayout.setVisibility(View.GONE);
    continueButton.setVisibility(View.GONE);
    continueButton.setActivated(false);
    continueButton.setEnabled(false);
    if (str == null) {
      return;
    }
    try {
      // Setting the text goes through the formatting watcher and filters like typed input.
      phoneNumberInput.setText(AddressFormatter.formatPhone(str));
    } catch (Exception e) {
      Logger.logException(e);
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  public final void updateActivityState(String message) {
    if (activity != null && (activity instanceof OleloSignupActivity)) {
      ((OleloSignupActivity) activity).showProgress(message);
    }
  }

  public final void showVerifiedScreen(String phone) {
    phoneInputLayout.setVisibility(View.GONE);
    sendCodeButton.setVisibility(View.GONE);
    verificationCodeLayout.setVisibility(View.VISIBLE);
    verificationCodeView.setVisibility(View.GONE);
    errorMessage.setVisibility(View.GONE);
    resendCodeLayout.setVisibility(View.GONE);
    continueButton.setVisibility(View.VISIBLE);
    continueButton.setActivated(true);
    continueButton.setEnabled(true);
    verificationCodeHeader.setText(R.string.title_phone_validated);
    verifiedNumberText.setText(formatPhoneNumber(phone));
  }

  /**
   * Order matters: progress is dismissed first, the state is stored, an optional one-time reset
   * may set it back to 0, and only then is the screen picked from verificationState.
   */
  public final void onVerificationResult(PhoneVerificationState verificationData) {
    notifySignupActivity();
    verificationState = verificationData.getStep();
    // The reset applies only before verification and only once per send, guarded by
    // editedAutomatically.
    if (viewModel.shouldResetPhoneEntry() && verificationState != 2 && !editedAutomatically) {
      onEditPhoneNumberClicked(null);
      editedAutomatically = true;
    }
    // Any running countdown is cancelled before the screen is rebuilt; state 1 starts a new one
    // from the posted elapsed seconds.
    CountDownTimer timer = resendTimer;
    if (timer != null) {
      timer.cancel();
    }
    switch (verificationState) {
      case 0:
        showPhoneEntryScreen(verificationData.getPhoneNumber());
        break;
      case 1:
        verificationCodeView.setCode(null);
        verificationCodeView.requestFocus();
        showCodeVerificationScreen(verificationData.getPhoneNumber(), verificationData.getSecondsSinceSent());
        break;
      case 2:
        showVerifiedScreen(verificationData.getPhoneNumber());
        if (pendingVerification) {
          // Posted rather than called, so navigation runs after this observer callback returns;
          // clearing pendingVerification stops later verified results from advancing again.
          new Handler().post(() -> goToNextStep());
          pendingVerification = false;
          break;
        }
        break;
    }
    goToNumberVerifyScreen();
    // An existing account opens the sign-in popup; an incorrect code shows the inline error and,
    // after two in a row, a dialog; any other error shows a dialog whose title falls back to the
    // generic error title.
    if ("IAS_ACCOUNT_EXISTS".equals(verificationData.getErrorCode())) {
      showAccountExistsPopup();
    } else if ("IAS_VERIFICATION_INCORRECT".equals(verificationData.getErrorCode())) {
      AnalyticsTracker.instance.logViewShownDetailed("invalid verification code", null, "signup step 1", getScreenStatus());
      wrongCodeAttempts++;
      errorMessage.setVisibility(View.VISIBLE);
      verificationCodeView.setError(true);
      if (wrongCodeAttempts >= 2) {
        AnalyticsTracker.instance.logViewShownDetailed("popup " + verificationData.getErrorCode(), null, "signup step 1", getScreenStatus());
        DialogBuilder.showVerificationFailedDialog(activity);
      }
    } else if (verificationData.getError() != null) {
      AnalyticsTracker.instance.logViewShownDetailed("popup " + verificationData.getErrorCode(), null, "signup step 1", getScreenStatus());
      ErrorMessage err = verificationData.getError();
      String title = MessageTextKt.resolveSubtitle(err, requireContext());
      String message = MessageTextKt.resolveText(err, requireContext());
      if (title == null) {
        title = getString(R.string.generic_error_title);
      }
      DialogBuilder.showErrorDialog(activity, title, message);
    }
  }

  @Override // core.SignupStepFragment
  public void goToNumberVerifyScreen() {
    if (isActiveStep()) {
      AnalyticsTracker.instance.logViewShownWithType("signup step 1", getScreenStatus());
      navigator.track(OnboardingScreen.NUMBER_VERIFY_SCREEN);
      Logger.i("[UserSignupState] Changed to number verify screen");
    }
  }

  public final boolean isCodeComplete() {
    // The code counts as complete only at exactly 6 characters.
    return verificationCodeView.getCode().length() == 6;
  }

  /**
   * Any exception from validation is logged and reported, and the number is then treated as
   * invalid.
   */
  public final boolean isPhoneValid() {
    try {
      return AddressFormatter.isValidPhone(getPhoneDigits());
    } catch (Exception e) {
      Logger.logException(e);
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }
}
