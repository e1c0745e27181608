/*
 * Shows a splash screen with a progress bar, sends the user to the right screen, then closes
 * itself. onCreate creates an empty launch intent and handles deep links: referral codes are
 * stored, and password reset links open the reset screen when the user is logged out. onStart
 * starts the progress bar and calls launchTargetActivity. That method picks a destination from the
 * login state, an "Activity" extra and whether a call is running. It copies the incoming intent's
 * extras, action, type and data onto the launch intent and starts it.
 */
package org.linphone.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.OleloCallActivity;
import com.evrevia.olelo.R;
import com.evrevia.olelo.callhistory.CallHistoryActivity;
import com.evrevia.olelo.customviews.LauncherProgressBarView;
import com.evrevia.olelo.forgotpassword.OleloForgotPasswordActivity;
import com.evrevia.olelo.onboarding.OleloOnboardingActivity;

import androidx.core.content.ContextCompat;
import app.core.CoreWrapper;
import app.core.Logger;
import app.core.ReferralManager;
import app.core.TaskRedirector;

import javax.inject.Inject;

import com.evrevia.olelo.main.MainComposeActivity;

import dagger.hilt.android.AndroidEntryPoint;

import org.linphone.settings.OleloPreferences;

@AndroidEntryPoint(BaseActivity.class)
public class LinphoneLauncherActivity extends Hilt_LinphoneLauncherActivity {
    /**
     * Supplies the default destination for a logged-in user when no call screen is needed.
     */
    @Inject public TaskRedirector activityResolver;
    /**
     * Created in onCreate, then filled and started by launchTargetActivity; it must exist before
     * onStart runs.
     */
    public Intent launchIntent;
    @Inject public LoginManager sessionStore;
    @Inject public ReferralManager referralManager;
    public LauncherProgressBarView progressBarView;

    // True when the launcher icon is tapped while the app's task already exists.
    public final boolean isLauncherIntent() {
        Intent intent = getIntent();
        // If this activity is not the task root, the launcher icon was tapped on top of a task
        // that already exists.
        return intent != null && !isTaskRoot()
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction());
    }

    /**
     * Example: logged in, extra "Activity"="Contacts", call running: it selects bottom item 2 and
     * opens MainComposeActivity. Logged in, no extras, a call running, no invite pending: it opens
     * OleloCallActivity.
     */
    public void launchTargetActivity() {
        Class nextActivity;

        if (!sessionStore.isLoggedIn()) {
            nextActivity = OleloOnboardingActivity.class;
        } else {

            // Stay on the call screen only when a call is running and no invite is pending.
            boolean isInCall = !CoreWrapper.instance.isIncomingInvitePending() && CoreWrapper.instance.isInCall();

            // The "History" and "Contacts" extras take priority over a running call. Any other
            // value falls through to the call check.
            if (getIntent().getExtras() != null) {
                String activity = getIntent().getExtras().getString("Activity", null);
                if ("History".equals(activity)) {
                    nextActivity = CallHistoryActivity.class;
                } else if ("Contacts".equals(activity)) {
                    new OleloPreferences(this).setSelectedBottomItem(2);
                    nextActivity = MainComposeActivity.class;
                } else if (!isInCall) {
                    nextActivity = activityResolver.getTargetActivity();
                } else {
                    nextActivity = OleloCallActivity.class;
                }
            } else if (!isInCall) {
                nextActivity = activityResolver.getTargetActivity();
            } else {
                nextActivity = OleloCallActivity.class;
            }
        }

        // When the launcher is stacked on an existing task, nothing is started. Only this activity
        // finishes, so the user returns to whatever that task shows.
        if (!isLauncherIntent()) {
            launchIntent.setClass(this, nextActivity);
            // Extras are forwarded so the destination receives the same values this activity was
            // launched with.
            if (getIntent() != null && getIntent().getExtras() != null) {
                launchIntent.putExtras(getIntent().getExtras());
            }
            launchIntent.setAction(getIntent().getAction());
            launchIntent.setType(getIntent().getType());
            launchIntent.setData(getIntent().getData());
            startActivity(launchIntent);
        }
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());

        launchIntent = new Intent();

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.app_primary_splash_screen_background));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.launch_screen);

        progressBarView = (LauncherProgressBarView) findViewById(R.id.progress_bar_view);

        // If a password reset link finishes the activity here in onCreate, Android skips onStart,
        // so the normal routing never runs.
        handleDeepLinks(getIntent());
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() in launchTargetActivity still returns the
        // original intent, not this one.
        handleDeepLinks(intent);
    }


    public final void handleDeepLinks(Intent intent) {
        Logger.debug("checkForDeepLinks()");

        Uri intentUri = intent.getData();

        if(intentUri != null) {
            // A referral link is recognised by its "referral" authority, and the code is the last
            // path segment. For example, a path ending in /ABC123 stores "ABC123". Nothing
            // finishes here, so routing continues in onStart.
            if ("referral".equals(intentUri.getAuthority())) {
                String referralCode = intentUri.getLastPathSegment();
                if(referralCode != null) {
                    referralManager.setReferralCode(referralCode);
                }

                Logger.info("Referral Code: %s", referralCode);
            }
            else if(!sessionStore.isLoggedIn() && intentUri != null && isPasswordResetLink(intentUri)) {
                String token = intentUri.getQueryParameter("code");
                Logger.debug("Starting ForgotPasswordActivity with code: %s", token);
                startActivity(OleloForgotPasswordActivity.Companion.createIntent(this, token));
                finish();
            }
        }
    }

    public final boolean isPasswordResetLink(Uri uri){
        // Matches when the substring appears anywhere in the path, not only at its start.
        return uri.getPath().contains("resetpassword/verify");
    }


    @Override
    public void onStart() {
        super.onStart();
        if (progressBarView != null) {
            progressBarView.start();
        }
        // Routing runs on every start, and it always calls finish, so the splash screen only lasts
        // until its first start.
        launchTargetActivity();
    }

    @Override
    public void onStop() {
        if (progressBarView != null) {
            progressBarView.stop();
        }
        super.onStop();
    }

}
