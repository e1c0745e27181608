/*
 * Runs a six-slide signup wizard. It builds the slides, lets Next and Back through only when the
 * current slide allows it, and saves the page reached in the shared OnboardingPrefs so that
 * onResume can return to it. Area codes start from a bundled resource array and are replaced by
 * the server list once a non-empty one downloads. Submission runs createSignupRequest, then
 * createAccount, then sendCreateAccount; after a successful response, submitSignupRequest logs in
 * through LoginManager, and the result comes back as a Message to SignupHandler. On success that
 * handler registers the SIP account and moves to the next slide on the main thread; on failure it
 * dismisses progress and shows a toast.
 */
package com.evrevia.olelo.signup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;
import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.R;
import com.evrevia.olelo.api.model.AvailableAreaCodeResponse;
import com.evrevia.olelo.api.model.AvailableAreaCodesRequest;
import com.evrevia.olelo.api.model.InAppSignupResponse;
import com.evrevia.olelo.api.model.SIPAccountInfo;
import com.evrevia.olelo.progress.OleloProgressDialogFragment;
import com.evrevia.olelo.signup.step0.OleloSignupStep0Fragment;
import com.evrevia.olelo.signup.step1.OleloSignupStep1Fragment;
import com.evrevia.olelo.signup.step2.OleloSignupStep2Fragment;
import com.evrevia.olelo.signup.step3.OleloSignupStep3Fragment;
import com.evrevia.olelo.signup.step4.main.OleloSignupStep4AddressFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.AccountManager;
import app.core.AnalyticsTracker;
import app.core.BaseIntroActivity;
import app.core.CreateAccountRequest;
import app.core.DialogBuilder;
import app.core.DialogButtonListener;
import app.core.FacebookEventLogger;
import app.core.InAppSignupApiProvider;
import app.core.KeyboardUtil;
import app.core.Logger;
import app.core.MessageDialog;
import app.core.OnboardingPrefs;
import app.core.ResponseParser;
import app.core.SessionHelper;
import app.core.InAppSignupApi;
import app.core.TaskRedirector;
import dagger.hilt.android.AndroidEntryPoint;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@AndroidEntryPoint(BaseIntroActivity.class)
public class OleloSignupActivity extends Hilt_OleloSignupActivity {

    /**
     * The slides are kept as fields so advanceIfStepValid can recognise the first two by identity
     * (==) rather than by position.
     */
    public Slide step0Page;
    public Slide step1Page;
    public Slide step2Page;
    public Slide step3Page;
    public Slide step4Page;
    public Slide step5Page;
    /**
     * When true, onCreate adds the six slides in order, so a slide's position equals its step
     * number, and that position is what gets saved as the current page.
     */
    public boolean pagesAdded = true;

    /**
     * This value holds the data captured by the user.
     */
    public OnboardingPrefs signupState = OnboardingPrefs.getInstance();

    /**
     * This is set only after the server accepts account creation, and submitSignupRequest does
     * nothing while it is null, so login cannot start earlier.
     */
    @Nullable
    public CreateAccountRequest signupRequest = null;

    /**
     * LoginManager.login is given this as the receiver of login results; see
     * SignupHandler.handleMessage.
     */
    public final SignupHandler handler = new SignupHandler();

    public InAppSignupApi apiService;
    public FacebookEventLogger eventLogger;
    public FirebaseAnalytics firebaseAnalytics;
    public OleloProgressDialogFragment progressDialog;
    public MessageDialog errorDialog;

    /**
     * The fragment of the slide that is currently shown to the user.
     */
    @Nullable
    public Fragment currentFragment;

    /**
     * This starts as the bundled resource list and is swapped for the sorted server list when a
     * non-empty download arrives.
     */
    public List<String> areaCodes;

    @javax.inject.Inject
    public InAppSignupApiProvider apiFactory;
    @javax.inject.Inject
    public LoginManager sipManager;
    /**
     * This is bound to the main looper, so tasks posted from SignupHandler run on the UI thread.
     */
    public final Handler mainThreadRunner = new Handler(Looper.getMainLooper());
    @javax.inject.Inject
    public TaskRedirector callLauncher;
    @javax.inject.Inject
    public SessionHelper sessionHelper;

    @Override
    public void onBackPressed() {
        // Only go back when the current slide allows it
        Slide currentPage = getSlide(getCurrentSlidePosition());
        // If the slide refuses, the press is swallowed and the activity stays open. When going
        // back, Next is turned off first so that it starts disabled on the slide that returns to
        // view.
        if (currentPage != null && currentPage.canGoBackward()) {
            setNextButtonEnabled(false);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("%s - %s", getClass().getSimpleName(), hashCode());

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The injected apiFactory is available only after super.onCreate has run, and
        // loadAreaCodes below needs apiService to be set.
        apiService = apiFactory.getApi();
        eventLogger = FacebookEventLogger.getInstance(this);

        // Both buttons start disabled and swiping is off, so the only way forward is the Next
        // button, which goes through advanceIfStepValid.
        setNextButtonEnabled(false);
        setBackButtonEnabled(false);
        setBackButtonFunction(1);
        setSwipeEnabled(false);

        // This single progress dialog is reused by showProgress, showProgressDialog and
        // dismissProgress for the life of the activity.
        progressDialog = OleloProgressDialogFragment.Companion.create(getString(R.string.validating));

        // This puts the bundled area codes into signupState at once; the asynchronous download may
        // replace them later.
        loadAreaCodes();

        step0Page = new FragmentSlide.Builder()
                .background(R.color.sorenson_white_100percent)
                .backgroundDark(R.color.sorenson_white_100percent)
                .fragment(OleloSignupStep0Fragment.newInstance())
                .build();

        step1Page = new FragmentSlide.Builder()
                .background(R.color.sorenson_white_100percent)
                .backgroundDark(R.color.sorenson_white_100percent)
                .fragment(OleloSignupStep1Fragment.newInstance())
                .build();

        step2Page = new FragmentSlide.Builder()
                .background(R.color.sorenson_white_100percent)
                .backgroundDark(R.color.sorenson_white_100percent)
                .fragment(OleloSignupStep2Fragment.newInstance())
                .build();

        step3Page = new FragmentSlide.Builder()
                .background(R.color.sorenson_white_100percent)
                .backgroundDark(R.color.sorenson_white_100percent)
                .fragment(OleloSignupStep3Fragment.create())
                .build();

        step4Page = new FragmentSlide.Builder()
                .background(R.color.sorenson_white_100percent)
                .backgroundDark(R.color.sorenson_white_100percent)
                .fragment(OleloSignupStep4AddressFragment.newInstance())
                .build();

        step5Page = new FragmentSlide.Builder()
                .background(R.color.app_primary_background)
                .backgroundDark(R.color.app_primary_background)
                .fragment(OleloSignupStep5Fragment.create())
                .build();

        // The order of addition fixes the positions: step0Page is 0 and step5Page is 5.
        if (pagesAdded) {
            addSlide(step0Page);
            addSlide(step1Page);
            addSlide(this.step2Page);
            addSlide(this.step3Page);
            addSlide(this.step4Page);
            addSlide(step5Page);
        }
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change hides the keyboard and turns Back off before the new slide is
                // set up.
                hideKeyboard();
                setBackButtonEnabled(false);
                Logger.i("[Signup] onPageSelected: " + position);

                // If no fragment is found at this position, none of the steps below run, and the
                // page is not saved.
                currentFragment = getFragmentAt(position);

                if (currentFragment != null) {
                    // Only attached fragments get onSlideSelected, so a slide that is not yet
                    // added to the fragment manager is skipped.
                    if (currentFragment instanceof BaseSlideFragment && currentFragment.isAdded()) {
                        ((BaseSlideFragment) currentFragment).onSlideSelected();
                    }

                    // Failures in the step-specific setup are logged and reported to Crashlytics
                    // instead of being thrown, so the page number below is still saved.
                    try {
                        if (currentFragment instanceof OleloSignupStep4AddressFragment) {
                            ((OleloSignupStep4AddressFragment) currentFragment).populateUi();
                        } else if (currentFragment instanceof OleloSignupStep5Fragment) {
                            ((OleloSignupStep5Fragment) currentFragment).setRetryEnabled(false);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    // The final slide's position is never saved, so goToSavedPage and the error
                    // dialog's Go back button return to the last data-entry slide, not the
                    // confirmation slide.
                    if (!(currentFragment instanceof OleloSignupStep5Fragment)) {
                        signupState.setCurrentPageNumber(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setNextButtonClickListener(this::onNextClicked);

        // The screen stays on while the wizard is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        Logger.d("%s - %s", getClass().getSimpleName(), hashCode());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.log("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.log("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log("onResume");

        // This runs on every resume, including the first one right after onCreate.
        goToSavedPage();
    }

    /**
     * Logs in with the credentials of the account that was just created.
     */
    public void submitSignupRequest() {
        // The request is null until sendCreateAccount gets a successful response, so calling this
        // earlier does nothing.
        if (signupRequest != null) {
            sessionHelper.reset();
            sipManager.login(signupRequest.email, signupRequest.password, handler);
        }
    }

    /**
     * This shows the progress dialog and sends the create-account call asynchronously. A
     * successful response stores the request and starts login, and a failed response shows the
     * server's error text in a dialog.
     */
    public final void sendCreateAccount(CreateAccountRequest request) {
        logSignupSubmit();
        showProgress(getString(R.string.progress_creating_account));
        apiService.createAccount(new Object()).enqueue(new Callback<InAppSignupResponse<String>>() {
            @Override
            public void onResponse(Call<InAppSignupResponse<String>> call, Response<InAppSignupResponse<String>> responses) {
                // On a successful response the progress dialog stays up, because login follows at
                // once and SignupHandler dismisses the dialog when the login result arrives.
                if (responses.isSuccessful()) {
                    Logger.d("CreateAccount SUCCESSFUL");
                    Logger.i("CreateAccount SUCCESSFUL");
                    logConfirmationSubmit();
                    logAppsFlyerRegistration();
                    signupState.setSignupSuccessful(true);

                    signupRequest = request;
                    submitSignupRequest();
                } else {
                    dismissProgress();
                    Logger.d("CreateAccount FAILED");
                    Logger.i("CreateAccount FAILED");
                    // If the error body parses, its errors are joined into one message; otherwise
                    // the generic error string is shown.
                    InAppSignupResponse<String> errorObj = ResponseParser.INSTANCE.parseError(responses);
                    String emailError = errorObj == null ? null : errorObj.getErrorsAsSingleString();

                    String error = emailError == null ? getString(R.string.error_creating_account) : emailError;
                    AnalyticsTracker.instance.logViewShownDetailed("popup error", null, "signup activity", null);
                    DialogBuilder.showMessage(OleloSignupActivity.this, null, error);
                }
            }

            @Override
            public void onFailure(Call<InAppSignupResponse<String>> call, Throwable t) {
                Logger.logError(t, "CreateAccount FAILED");
                dismissProgress();
                logSignupResponseFailed(t);
                // Retry and the generic dialog appear only when the final slide is showing; on any
                // other slide the failure is only logged and the progress dialog dismissed.
                if (currentFragment != null && currentFragment instanceof OleloSignupStep5Fragment) {
                    ((OleloSignupStep5Fragment) currentFragment).setRetryEnabled(true);
                    showGenericError();
                }
            }

        });
    }

    /**
     * This fills areaCodes and signupState from the bundled array at once, then asks the server
     * for the list. Only a successful, non-empty reply replaces it, sorted. Example: a reply of
     * 808, 201 gives areaCodes [201, 808].
     */
    public final void loadAreaCodes() {
        areaCodes = Arrays.asList(getResources().getStringArray(R.array.area_codes_array));
        signupState.setAvailableAreaCodes(new HashSet<>(areaCodes));
        apiService.getAvailableAreaCodes(new AvailableAreaCodesRequest(false, false)).enqueue(new Callback<InAppSignupResponse<List<AvailableAreaCodeResponse>>>() {
            @Override
            public void onResponse(Call<InAppSignupResponse<List<AvailableAreaCodeResponse>>> call,
                                   Response<InAppSignupResponse<List<AvailableAreaCodeResponse>>> response) {
                if (response.isSuccessful()) {
                    try {
                        List<String> codes = new ArrayList<>();
                        // A null body or null data throws here, and the catch below restores the
                        // bundled list; signupState keeps the set written at the start.
                        List<AvailableAreaCodeResponse> data = response.body().getData();
                        for (AvailableAreaCodeResponse obj : data) {
                            codes.add(obj.getAreaCode());
                        }
                        Collections.sort(codes);
                        // An empty server list keeps the bundled codes instead of leaving no
                        // choices.
                        if (codes.size() > 0) {
                            Logger.i("Just finished downloading area codes: " + codes.size());
                            areaCodes = codes;
                            signupState.setAvailableAreaCodes(new HashSet<>(codes));
                        } else {
                            Logger.log("Downloaded 0 area codes");
                        }
                    } catch (Exception e) {
                        areaCodes = Arrays.asList(getResources().getStringArray(R.array.area_codes_array));
                    }
                } else {
                    // A non-2xx reply, like a transport failure in onFailure, leaves the bundled
                    // codes in place.
                    Logger.log("Fail code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<InAppSignupResponse<List<AvailableAreaCodeResponse>>> call, Throwable t) {
                Logger.logException(t);
            }
        });
    }

    public void startCalling() {
        callLauncher.redirect(this);
    }

    /**
     * executePendingTransactions makes the dismissal finish now, so showProgress can show the same
     * dialog fragment again immediately afterwards. Any exception is ignored, so calling this when
     * nothing is shown has no effect.
     */
    public void dismissProgress() {
        try {
            progressDialog.dismiss();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception ignored) {
        }
    }

    private void onNextClicked(View v) {
        advanceIfStepValid();
    }

    /**
     * Steps 0 and 1 are checked with their own canContinue; every other slide must be a
     * SlideFragment whose canGoForward is true. Otherwise Next does nothing.
     */
    public void advanceIfStepValid() {
        // Slides 0 and 1 are special cases
        Slide currentPage = getSlide(getCurrentSlidePosition());
        if (currentPage == step0Page) {
            // Slide 0
            if (((OleloSignupStep0Fragment) currentPage.getFragment()).canContinue()) {
                nextSlide();
            }
        } else if (currentPage == step1Page) {
            // Slide 1
            if (((OleloSignupStep1Fragment) currentPage.getFragment()).canContinue()) {
                nextSlide();
            }
        } else {
            // All the rest
            Fragment frag = currentPage.getFragment();
            if (frag instanceof SlideFragment && ((SlideFragment) frag).canGoForward()) {
                nextSlide();
            }
        }
    }

    /**
     * This method is called by {@link #onResume()}.
     */
    public final void goToSavedPage() {
        int savedPage = signupState.getCurrentPageNumber();
        Slide current = getSlide(getCurrentSlidePosition());
        // The jump happens only when the current slide allows moving both ways and is not position
        // 0. On the first resume the wizard is at position 0, so it stays on the first slide.
        if (current.canGoForward() && getCurrentSlidePosition() != 0 && current.canGoBackward()) {
            goToSlide(savedPage);
        }
    }

    /**
     * Exceptions are caught here because this runs in the create-account success path before
     * submitSignupRequest; a throw would skip the login.
     */
    public final void logAppsFlyerRegistration() {
        try {
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_registration_method", "in_app_android");
            AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "af_complete_registration", eventValues);
        } catch (Exception e) { // NOSONAR
            Logger.logException(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void logConfirmationSubmit() {
        AnalyticsTracker.logEvent("confirmation_submit");
    }

    /**
     * This logs two events: a registration event to the Facebook logger and a login event whose
     * destination is the username.
     */
    public void logLoginSuccess(String username) {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("fb_registration_method", "login");
        eventLogger.logEvent("fb_mobile_complete_registration", bundle);

        bundle = new Bundle();
        bundle.putString("destination", username);
        AnalyticsTracker.logEventWithBundle("login", bundle);
    }

    /**
     * The details key is added only when details is non-null; otherwise the event is sent with an
     * empty bundle.
     */
    public final void logLoginFailed(String details) {
        Bundle bundle = new Bundle();
        if (details != null) {
            bundle.putString("details", details);
        }
        AnalyticsTracker.logEventWithBundle("user_login_failed", bundle);
    }

    public final void logSignupResponseFailed(Throwable t) {
        Bundle bundle = new Bundle();
        bundle.putString("signup_response_failed", t.getMessage());
        AnalyticsTracker.logEventWithBundle("signup_response_failed", bundle);
    }

    public final void logSignupSubmit() {
        AnalyticsTracker.logEvent("signup_submit");
    }

    public final void postToMainThread(Runnable task) {
        mainThreadRunner.post(task);
    }

    public final void showGenericError() {
        AnalyticsTracker.instance.logViewShownDetailed("popup generic error", null, "signup activity", null);
        showErrorDialog(getString(R.string.error_creating_account));
    }

    /**
     * The dialog is built and shown once with the first message, and later calls show the same
     * instance again. Its single button returns to the saved page.
     */
    public final void showErrorDialog(String error) {
        if (errorDialog == null) {
            errorDialog = new MessageDialog.Builder(this)
                    .setTitle(R.string.error_signup)
                    .setTitleSize(20.0F)
                    .setMessage(error)
                    .setMessageSize(18.0F)
                    .setMessageColor(R.color.colorL)
                    .setButtonText(R.string.go_back)
                    .setCancelable(false)
                    .setListener(new DialogButtonListener() {
                        @Override
                        public void onButtonClick() {
                            int savedPage = signupState.getCurrentPageNumber();
                            goToSlide(savedPage);
                        }
                    })
                    .setDismissOnClick(true)
                    .setModal(true)
                    .show();
        } else {
            errorDialog.show();
        }
    }

    /**
     * Dismissing first keeps the reused dialog fragment from being shown twice.
     */
    public void showProgressDialog() {
        try {
            dismissProgress();
            progressDialog.showProgress(getSupportFragmentManager());
        } catch (Exception ignored) {
        }
    }

    public void showProgress(String title) {
        try {
            dismissProgress();
            // A null or empty title keeps whatever title the dialog already had.
            if (!TextUtils.isEmpty(title)) {
                progressDialog.setTitleText(title);
            }
            progressDialog.showProgress(getSupportFragmentManager());
        } catch (Exception ignored) {
        }
    }

    public void hideKeyboard() {
        KeyboardUtil util = KeyboardUtil.INSTANCE;
        util.hideSoftInput(this);
    }

    /**
     * This builds the request from signupState and submits it. For example, the first name Ana and
     * the last name Lee give the fullName "Ana Lee", and the type Apt with the number 4 gives the
     * addressLine2 "Apt 4". An empty address type gives an empty addressLine2.
     */
    public void createSignupRequest() {
        CreateAccountRequest request = new CreateAccountRequest();
        request.fullName = String.format(Locale.getDefault(), "%s %s", signupState.getFirstName(), signupState.getLastName());
        request.email = signupState.getEmailAddress();
        request.password = signupState.getPassword();
        request.dateOfBirth = signupState.getDateOfBirth();
        request.streetAddress = signupState.getStreetAddress();
        if (!TextUtils.isEmpty(signupState.getOptionalAddressType())) {
            request.addressLine2 = signupState.getOptionalAddressType() + " " + signupState.getOptionalAddressNumber();
        } else {
            request.addressLine2 = "";
        }
        request.city = signupState.getCity();
        request.state = signupState.getState();
        request.zip = signupState.getZip();
        request.phoneNumber = signupState.getPhoneNumber();
        request.lastFour = signupState.getLastFour();
        request.areaCode = signupState.getAreaCode();
        request.termsAccepted = "true";

        createAccount(request);
    }

    public void createAccount(CreateAccountRequest request) {
        sendCreateAccount(request);
    }

    /**
     * This receives login results from LoginManager. Codes without a case here do nothing beyond
     * super.handleMessage.
     */
    public class SignupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {

                // Interpret result of login result (sip Authentication)
                switch (msg.what) {
                    // Each failure code logs its label, dismisses the progress dialog left up by
                    // sendCreateAccount, and shows a toast; the wizard stays on the current slide.
                    case 7:
                        logLoginFailed("MSG_PLEASE_TRY_AGAIN");
                        dismissProgress();
                        Toast.makeText(OleloSignupActivity.this, R.string.error_login_try_again,
                                Toast.LENGTH_LONG).show();
                        break;

                    case 6:
                        logLoginFailed("MSG_SERVER_ERROR");
                        dismissProgress();
                        Toast.makeText(OleloSignupActivity.this, R.string.error_login_contact_olelo,
                                Toast.LENGTH_LONG).show();
                        break;

                    case 5:
                        logLoginFailed("MSG_JSON_PARSE_ERROR");
                        dismissProgress();
                        Toast.makeText(OleloSignupActivity.this, R.string.error_parsing_account_info,
                                Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        logLoginFailed("MSG_ERROR_CONNECTING");
                        dismissProgress();
                        Toast.makeText(OleloSignupActivity.this, R.string.error_network,
                                Toast.LENGTH_LONG).show();
                        break;

                    case 1:
                        logLoginFailed("MSG_INVALID_LOGIN");
                        dismissProgress();
                        Toast.makeText(OleloSignupActivity.this, R.string.error_invalid_username_password,
                                Toast.LENGTH_LONG).show();
                        break;

                    // Existing SIP accounts are cleared before the new one is registered. msg.obj
                    // must be a SIPAccountInfo; anything else throws and is caught below.
                    case 4:
                        sipManager.clearAllSipAccounts();
                        SIPAccountInfo sipInfo = (SIPAccountInfo) msg.obj;
                        firebaseAnalytics.setUserId(sipInfo.getUserId());
                        sipManager.registerSip(sipInfo);
                        logLoginSuccess(sipInfo.Account);
                        hideKeyboard();
                        // Posting the task defers it until after this message is handled, so the
                        // slide change runs as a separate main-thread task.
                        postToMainThread(this::finishLoginFlow);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Logger.log("Error on handle message " + msg.what + ": " + e.getMessage());
            }
        }

        /**
         * The account data is refreshed, the progress dialog closed, and the wizard advanced one
         * slide.
         */
        private void finishLoginFlow() {
            AccountManager.getInstance().refresh();
            dismissProgress();
            nextSlide();
        }
    }
}
