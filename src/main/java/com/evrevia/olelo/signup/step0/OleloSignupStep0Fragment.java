/*
 * Runs the signup agreements checklist, where four agreements (e-signature, self-certification,
 * E911 limitations, URD consent) are unlocked one at a time in that fixed order. Each
 * AgreementState the view model emits goes through onStateChanged, which stores it, restyles the
 * step buttons and shows the done button once all four are accepted, then schedules the dialog for
 * the first one still open. As the AgreementsListener, onAgreementAccepted shows the host
 * activity's progress dialog and forwards the acceptance to the view model, and a later state or
 * error emission dismisses that progress. The done button hands control to the host activity's
 * advanceIfStepValid.
 */
package com.evrevia.olelo.signup.step0;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.R;
import com.evrevia.olelo.legal.AgreementsListener;
import com.evrevia.olelo.legal.dialog.E911LimitationsDialogFragment;
import com.evrevia.olelo.legal.dialog.ESignatureDialogFragment;
import com.evrevia.olelo.legal.dialog.SelfCertificationDialogFragment;
import com.evrevia.olelo.legal.dialog.TermsAndConditionsDialogFragment;
import com.evrevia.olelo.legal.dialog.URDConsentDialogFragment;
import com.evrevia.olelo.legal.ui.CompletionButton;
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity;
import com.evrevia.olelo.signup.OleloSignupActivity;

import app.core.AgreementState;
import app.core.AnalyticsTracker;
import app.core.BaseFragment;
import app.core.ErrorMessage;
import app.core.InAppSignupApiProvider;
import app.core.Logger;
import app.core.MessageTextKt;
import app.core.OnboardingScreen;
import app.core.Resource;
import app.core.SignupViewModel;
import app.core.DialogBuilder;
import common.AppStateTracker;
import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(BaseFragment.class)
public class OleloSignupStep0Fragment extends Hilt_OleloSignupStep0Fragment implements AgreementsListener {

    /**
     * Supplies the API that onCreate passes to the SignupViewModel constructor.
     */
    @javax.inject.Inject
    public InAppSignupApiProvider viewModelFactory;
    /**
     * Records the agreements screen as the current onboarding screen on every resume.
     */
    @javax.inject.Inject
    public AppStateTracker screenTracker;
    /**
     * Built in onCreate, so it already exists when onViewCreated registers its observers.
     */
    public SignupViewModel signupViewModel;
    /**
     * Starts with all four flags false until the view model emits a state, so the done button
     * stays hidden and only the e-signature step is current.
     */
    public AgreementState agreementState = new AgreementState(false, false, false, false);

    /**
     * Bound by bindButtons; applyState and updateButtonStates dereference these fields, so they
     * must not run before bindButtons has run for the current view.
     */
    public MaterialButton doneButton;

    public CompletionButton eSignatureButton;
    public CompletionButton selfCertificationButton;
    public CompletionButton e911Button;
    public CompletionButton urdButton;

    public static OleloSignupStep0Fragment newInstance() {
        return new OleloSignupStep0Fragment();
    }

    /**
     * Dismisses the progress dialog started by notifyStepCompleted; it does nothing when the
     * fragment is detached or hosted by another activity.
     */
    public final void notifySignupActivity() {
        if (getActivity() != null) {
            if (getActivity() instanceof OleloSignupActivity) {
                ((OleloSignupActivity) getActivity()).dismissProgress();
            }
        }
    }

    /**
     * Progress is dismissed first so a failed acceptance doesn't leave the spinner up, and a
     * result with null content shows nothing.
     */
    public final void showResultPopup(Resource<ErrorMessage> result) {
        notifySignupActivity();

        final ErrorMessage resultMessage = result.getContent();
        if (resultMessage != null) {
            // Only TextMessage carries raw text for the analytics label; for any other message
            // kind the concatenation yields "popup null".
            String message = resultMessage instanceof ErrorMessage.TextMessage ? ((ErrorMessage.TextMessage) resultMessage).getText() : null;

            AnalyticsTracker.instance.logViewShownDetailed("popup " + message, null, "agreements checklist", null);

            String body = MessageTextKt.resolveText(resultMessage, requireContext());
            String title = MessageTextKt.resolveSubtitle(resultMessage, requireContext());
            // A message without a subtitle falls back to the generic error title.
            if (title == null) {
                title = getString(R.string.generic_error_title);
            }
            // The popup view is logged even when there is no body, but no dialog is shown then.
            if (body != null) {
                DialogBuilder.showMessage(requireActivity(), title, body);
            }
        }
    }

    @Override
    public void onAgreementAccepted(int action) {
        // Action codes 0 to 3 follow checklist order (e-signature, self-certification, E911, URD);
        // any other code is ignored and no progress is shown. Progress goes up before the view
        // model call so it covers the request until the next state or error emission dismisses it.
        switch (action) {
            case 0:
                notifyStepCompleted();
                signupViewModel.acceptESignature();
                break;
            case 1:
                notifyStepCompleted();
                signupViewModel.acceptSelfCertification();
                break;
            case 2:
                notifyStepCompleted();
                signupViewModel.acceptE911Limitations();
                break;
            case 3:
                notifyStepCompleted();
                signupViewModel.acceptUrdConsent();
                break;
        }
    }

    public final void notifyStepCompleted() {
        if (getActivity() != null) {
            if (getActivity() instanceof OleloSignupActivity) {
                ((OleloSignupActivity) getActivity()).showProgressDialog();
            }
        }
    }

    /**
     * applyState runs first so agreementState and the buttons already reflect the new state when
     * the next dialog is scheduled.
     */
    public final void onStateChanged(final AgreementState oleloState) {
        applyState(oleloState);
        advanceToFirstIncomplete(oleloState);
    }

    public final void applyState(AgreementState state) {
        notifySignupActivity();

        // The whole state object is replaced, and isAllAccepted, isComplete and the create calls
        // in the show methods all read this field.
        agreementState = state;
        doneButton.setVisibility(isAllAccepted() ? View.VISIBLE : View.GONE);
        updateButtonStates();
    }

    /**
     * Requires all four flags; one open agreement keeps the done button hidden and isComplete
     * false.
     */
    public final boolean isAllAccepted() {
        return agreementState.isESignatureDone() &&
                agreementState.isSelfCertificationDone() &&
                agreementState.isE911Done() &&
                agreementState.isUrdDone();
    }

    /**
     * Called from both onViewCreated and onResume; re-finding the views and setting listeners
     * again just replaces the previous listeners.
     */
    public final void bindButtons() {
        // --- Initialize buttons ---
        doneButton = requireView().findViewById(R.id.terms_buttonDone);
        doneButton.setVisibility(isAllAccepted() ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(this::onDoneClick);
        eSignatureButton = requireView().findViewById(R.id.terms_eSignatureButton);
        eSignatureButton.setOnClickListener(this::onESignatureClick);
        selfCertificationButton = requireView().findViewById(R.id.terms_selfCertificationButton);
        selfCertificationButton.setOnClickListener(this::onSelfCertificationClick);
        e911Button = requireView().findViewById(R.id.terms_e911Button);
        e911Button.setOnClickListener(this::onE911Click);
        urdButton = requireView().findViewById(R.id.terms_urdButton);
        urdButton.setOnClickListener(this::onUrdClick);

        updateButtonStates();
    }

    /**
     * Only the matched phrase is bolded, but the click span covers the whole label, so a tap
     * anywhere on it opens WelcomeActivity. If the phrase is not found, the label keeps its plain
     * text and is not clickable.
     */
    public final void setupSignInLabel() {
        final AppCompatTextView termsDetails = requireView().findViewById(R.id.terms_signInLabel);
        termsDetails.setMovementMethod(LinkMovementMethod.getInstance());
        final String sequence = getString(R.string.existing_account_sign_in_bold_and_link);
        final SpannableString spannableString = new SpannableString(termsDetails.getText());
        final int startIndex = termsDetails.getText().toString().indexOf(sequence);
        if (startIndex != -1) {
            final int endingIndex = startIndex + sequence.length();
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AnalyticsTracker.instance.logButtonTap("agreements checklist", "sign in");
                    requireContext().startActivity(new Intent(requireContext(), WelcomeActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the default link underline so the phrase reads as bold text rather
                    // than a link.
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endingIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsDetails.setText(spannableString);
        }
    }

    /**
     * Styles the matched phrase as bold, underlined, black and clickable, and a tap opens the
     * terms and conditions dialog through the same single-dialog guard.
     */
    public final void setupTermsLink() {
        final AppCompatTextView termsDetails = requireView().findViewById(R.id.terms_details);
        termsDetails.setMovementMethod(LinkMovementMethod.getInstance());
        final String sequence = getString(R.string.terms_and_conditions_link);
        final SpannableString spannableString = new SpannableString(termsDetails.getText());
        final int startIndex = termsDetails.getText().toString().indexOf(sequence);
        final int endingIndex = startIndex + sequence.length();
        final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(boldStyle, startIndex, endingIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final ClickableSpan link = new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View view) {
                showDialog(TermsAndConditionsDialogFragment.Companion.newInstance());
            }
        };
        spannableString.setSpan(link, startIndex, endingIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.color_black_87)), startIndex, endingIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsDetails.setText(spannableString);
    }

    /**
     * The shared tag allows only one agreement dialog at a time: if one is already attached to the
     * child fragment manager, the new request is dropped, for example when a delayed auto-open
     * fires while the user has already opened a dialog by tapping.
     */
    public final void showDialog(DialogFragment dialogFragment) {
        if (getChildFragmentManager().findFragmentByTag("agreementDialog") != null) {
            return;
        }
        dialogFragment.show(getChildFragmentManager(), "agreementDialog");
    }

    private void onESignatureClick(View v) {
        showESignatureDialog();
    }

    private void onSelfCertificationClick(View v) {
        showSelfCertificationDialog();
    }

    private void onE911Click(View v) {
        showE911Dialog();
    }

    private void onUrdClick(View v) {
        showUrdConsentDialog();
    }

    public final void showESignatureDialog() {
        AnalyticsTracker.instance.logViewShown("E Signature");
        // Passes the agreement's current done flag to the dialog factory.
        final ESignatureDialogFragment eSignatureDialogFragment = ESignatureDialogFragment.Companion.create(agreementState.isESignatureDone(), false);
        showDialog(eSignatureDialogFragment);
    }

    public final void showSelfCertificationDialog() {
        AnalyticsTracker.instance.logViewShown("Self Certification");
        final SelfCertificationDialogFragment selfCertificationDialogFragment = SelfCertificationDialogFragment.Companion.create(agreementState.isSelfCertificationDone(), false);
        showDialog(selfCertificationDialogFragment);
    }

    public final void showE911Dialog() {
        AnalyticsTracker.instance.logViewShown("E911 Limitations");
        final E911LimitationsDialogFragment e911LimitationsDialogFragment = E911LimitationsDialogFragment.Companion.create(agreementState.isE911Done(), false);
        showDialog(e911LimitationsDialogFragment);
    }

    public final void showUrdConsentDialog() {
        AnalyticsTracker.instance.logViewShown("URD Consent");
        final URDConsentDialogFragment urdConsentDialogFragment = URDConsentDialogFragment.Companion.create(agreementState.isUrdDone(), false);
        showDialog(urdConsentDialogFragment);
    }

    /**
     * Checks in the same order as the buttons and opens only the first open agreement, posted 100
     * ms later on the view's queue; for example, with e-signature done and self-certification
     * open, only the self-certification dialog is scheduled. When all are done, nothing is posted.
     */
    public final void advanceToFirstIncomplete(final AgreementState state) {
        if (!state.isESignatureDone()) {
            // eSignature not done
            requireView().postDelayed(this::showESignatureDialog, 100);

        } else if (!state.isSelfCertificationDone()) {
            // Self certification not done
            requireView().postDelayed(this::showSelfCertificationDialog, 100);

        } else if (!state.isE911Done()) {
            // E911 not done
            requireView().postDelayed(this::showE911Dialog, 100);

        } else if (!state.isUrdDone()) {
            // URD not done
            requireView().postDelayed(this::showUrdConsentDialog, 100);

        }
    }

    /**
     * Walks the chain in checklist order: each finished step is marked completed and not current,
     * the first open step becomes current, and every step after it is disabled. For example, with
     * e-signature and self-certification done and E911 open, those two show completed, E911 is
     * current and enabled, and URD is disabled. The e-signature button is never enabled or
     * disabled here.
     */
    public final void updateButtonStates() {
        final boolean eSigDone = agreementState.isESignatureDone();
        final boolean selfCertDone = agreementState.isSelfCertificationDone();
        final boolean e911Done = agreementState.isE911Done();
        final boolean urdDone = agreementState.isUrdDone();

        if (!eSigDone) {
            eSignatureButton.setCurrent(true);
            selfCertificationButton.setEnabled(false);
            e911Button.setEnabled(false);
            urdButton.setEnabled(false);

        } else {
            eSignatureButton.setCompleted(true);
            eSignatureButton.setCurrent(false);

            if (!selfCertDone) {
                selfCertificationButton.setCurrent(true);
                selfCertificationButton.setEnabled(true);
                e911Button.setEnabled(false);
                urdButton.setEnabled(false);

            } else {
                selfCertificationButton.setCompleted(true);
                selfCertificationButton.setCurrent(false);

                if (!e911Done) {
                    e911Button.setCurrent(true);
                    e911Button.setEnabled(true);
                    urdButton.setEnabled(false);

                } else {
                    e911Button.setCompleted(true);
                    e911Button.setCurrent(false);

                    if (!urdDone) {
                        urdButton.setCurrent(true);
                        urdButton.setEnabled(true);

                    } else {
                        urdButton.setCompleted(true);
                        urdButton.setCurrent(false);

                    }
                }
            }
        }
    }

    /**
     * The cast requires the host to be OleloSignupActivity, otherwise it throws; the method always
     * reports true, and whether the step actually advances is left to the activity.
     */
    @Override
    public boolean advance() {
        AnalyticsTracker.instance.logButtonTap("agreements checklist", "all done");
        ((OleloSignupActivity) requireActivity()).advanceIfStepValid();
        return true;
    }

    private void onDoneClick(View v) {
        advance();
    }

    // ===== BaseFragment =====

    @Override
    public boolean isComplete() {
        // Reports completion to BaseFragment with the same all-four rule that controls the done
        // button.
        return isAllAccepted();
    }

    // ===== Fragment =====

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance, not per view, so it survives view recreation.
        signupViewModel = new SignupViewModel(viewModelFactory.getApi());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.olelo_signup_step0_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding again on resume re-applies button styles from the stored state, and the screen
        // view and tracking are recorded on every resume.
        bindButtons();
        AnalyticsTracker.instance.logViewShown("agreements checklist");
        screenTracker.track(OnboardingScreen.AGREEMENTS_SCREEN);
        Logger.i("[UserSignupState] Changed to agreements screen");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Buttons must be bound before the observers below, because each state emission calls
        // applyState, which uses these fields.
        bindButtons();

        setupTermsLink();
        setupSignInLabel();

        // Observed with the view's lifecycle owner, so callbacks stop when the view is destroyed
        // and are registered again with the next view.
        signupViewModel.getErrorEvent().observe(getViewLifecycleOwner(), this::showResultPopup);
        signupViewModel.getAgreementState().observe(getViewLifecycleOwner(), this::onStateChanged);
    }
}
