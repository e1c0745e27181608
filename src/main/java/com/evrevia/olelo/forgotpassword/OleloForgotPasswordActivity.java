/*
 * Runs the forgot-password flow as three intro slides in a fixed order: request at index 0,
 * verification at 1 and update at 2. A page listener reacts to each selected slide by hiding any
 * progress dialog, notifying BaseSlideFragment slides, and having the verification or update
 * fragment fill in its state. When the launching intent carries an extra_code and onboarding
 * preferences hold an email address, the activity waits for the verification fragment to be ready,
 * then jumps to it and applies the code. Callers show and hide one shared progress dialog through
 * showProgress and hideProgress.
 */
package com.evrevia.olelo.forgotpassword;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evrevia.olelo.R;
import com.evrevia.olelo.forgotpassword.main.OleloForgotPasswordFragment;
import com.evrevia.olelo.forgotpassword.update.ForgotPasswordUpdateFragment;
import com.evrevia.olelo.forgotpassword.verification.ForgotPasswordVerificationFragment;
import com.evrevia.olelo.progress.OleloProgressDialogFragment;
import com.evrevia.olelo.signup.BaseSlideFragment;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;

import dagger.hilt.android.AndroidEntryPoint;

import app.core.OnboardingPrefs;
import app.core.SlideNavigationListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

@AndroidEntryPoint(IntroActivity.class)
public final class OleloForgotPasswordActivity extends Hilt_OleloForgotPasswordActivity implements SlideNavigationListener, ViewPager.OnPageChangeListener {
    public static final Companion Companion = new Companion(null);
    /**
     * There is one dialog instance for the activity's lifetime, so showProgress and hideProgress
     * always act on the same fragment.
     */
    public final OleloProgressDialogFragment progressDialog = OleloProgressDialogFragment.Companion.createDefault(OleloProgressDialogFragment.Companion, null, 1, null);
    /**
     * This is kept so the code-from-intent path can reach the same fragment instance that was
     * placed in the verification slide.
     */
    public ForgotPasswordVerificationFragment verificationFragment;

    /**
     * The activity's own page-change and slide-navigation callbacks are empty; page changes are
     * handled by the listener added in onCreate.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onSlideNavigation(int i, int i2) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The built-in back, next and call-to-action buttons are hidden, so moving between slides
        // depends on calls such as goToSlide.
        setButtonBackVisible(false);
        setButtonNextVisible(false);
        setButtonCtaVisible(false);
        FragmentSlide requestSlide = new FragmentSlide.Builder().background(R.color.sorenson_white_100percent).backgroundDark(R.color.sorenson_white_100percent).fragment(OleloForgotPasswordFragment.Companion.newInstance()).build();
        this.verificationFragment = ForgotPasswordVerificationFragment.Companion.newInstance();
        FragmentSlide.Builder verificationSlideBuilder = new FragmentSlide.Builder().background(R.color.sorenson_white_100percent).backgroundDark(R.color.sorenson_white_100percent).fragment(this.verificationFragment);
        FragmentSlide verificationSlide = verificationSlideBuilder.build();
        FragmentSlide updateSlide = new FragmentSlide.Builder().background(R.color.sorenson_white_100percent).backgroundDark(R.color.sorenson_white_100percent).fragment(ForgotPasswordUpdateFragment.Companion.newInstance()).build();
        // The order of these calls fixes the slide indices that onPageSelected and goToSlide(1)
        // rely on; reordering them would send a code from the intent to the wrong slide.
        addSlide(requestSlide);
        addSlide(verificationSlide);
        addSlide(updateSlide);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Any dialog left over from the previous slide is closed before the new slide sets
                // itself up.
                OleloForgotPasswordActivity.this.hideProgress();
                Fragment fragment = OleloForgotPasswordActivity.this.getSlide(i).getFragment();
                if (fragment instanceof BaseSlideFragment) {
                    BaseSlideFragment baseSlideFragment = (BaseSlideFragment) fragment;
                    baseSlideFragment.onSlideSelected();
                }
                // The resend countdown is started and the email populated each time the
                // verification slide is selected, not only the first time.
                if (fragment instanceof ForgotPasswordVerificationFragment) {
                    ForgotPasswordVerificationFragment forgotPasswordVerificationFragment = (ForgotPasswordVerificationFragment) fragment;
                    forgotPasswordVerificationFragment.startResendCountdown();
                    forgotPasswordVerificationFragment.populateEmail();
                } else if (fragment instanceof ForgotPasswordUpdateFragment) {
                    ((ForgotPasswordUpdateFragment) fragment).prefillEmail();
                }
            }
        });
        BaseBundle extras = getIntent().getExtras();
        final String string = extras != null ? extras.getString("extra_code") : null;
        // Both the code and a stored email address are required; if either is missing, the flow
        // stays on the request slide.
        if (string != null && OnboardingPrefs.getInstance().getEmailAddress() != null) {
            ForgotPasswordVerificationFragment forgotPasswordVerificationFragment = this.verificationFragment;
            // once the verification slide is ready, jump to it and fill in the code from the intent
            final class ApplyCodeAction extends Lambda implements Function0 {
                public ApplyCodeAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    goToVerificationAndApplyCode();
                    return Unit.INSTANCE;
                }

                public final void goToVerificationAndApplyCode() {
                    OleloForgotPasswordActivity.this.goToSlide(1);
                    ForgotPasswordVerificationFragment verificationFragment = OleloForgotPasswordActivity.this.verificationFragment;
                    verificationFragment.applyCode(string);
                }
            }
            // Deferring through runWhenReady makes the slide change and applyCode wait until the
            // verification fragment reports it is ready, instead of running them during onCreate.
            forgotPasswordVerificationFragment.runWhenReady(new ApplyCodeAction());
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The str becomes the extra_code extra read in onCreate; passing null means the flow
         * starts at the first slide.
         */
        public final Intent createIntent(Context context, String str) {
            Intent intent = new Intent(context, OleloForgotPasswordActivity.class);
            intent.putExtra("extra_code", str);
            return intent;
        }
    }

    /**
     * Bit 1 of the mask means no title was given, so the validating string is used instead.
     */
    public static void showProgressWithDefault$default(OleloForgotPasswordActivity oleloForgotPasswordActivity, String str, int i, Object obj) {
        if ((i & 1) != 0) {
            str = oleloForgotPasswordActivity.getString(R.string.validating);
        }
        oleloForgotPasswordActivity.showProgress(str);
    }

    public final void hideProgress() {
        OleloProgressDialogFragment oleloProgressDialogFragment = this.progressDialog;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The dialog is dismissed only while it is showing. dismissAllowingStateLoss avoids an
        // exception if this runs after the activity has saved its state.
        if (oleloProgressDialogFragment.isShowing(supportFragmentManager)) {
            this.progressDialog.dismissAllowingStateLoss();
        }
    }

    public final void showProgress(String title) {
        OleloProgressDialogFragment oleloProgressDialogFragment = this.progressDialog;
        oleloProgressDialogFragment.setTitleText(title);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        oleloProgressDialogFragment.showProgress(supportFragmentManager);
    }
}
