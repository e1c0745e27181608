/*
 * Shows a teaser dialog when an eligible activity resumes and dismisses it when any activity
 * pauses; it is registered app-wide as activity lifecycle callbacks. Eligibility is rechecked on
 * every resume, so the teaser can appear again as long as newLookManager reports enabled and the
 * other checks pass. Accepting the dialog calls accept and then closes it. The dialog field keeps
 * only the most recently shown dialog, which is the one dismissDialog acts on.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

import com.evrevia.olelo.OleloLoginActivity;
import com.evrevia.olelo.onboarding.OleloOnboardingActivity;
import com.evrevia.olelo.signup.OleloSignupActivity;

import org.linphone.activities.LinphoneLauncherActivity;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.call.CallOutgoingActivity;

public final class TeaserPopupLifecycle implements Application.ActivityLifecycleCallbacks {

    public final TutorialRenderer tutorialRenderer;

    public final NewLookManager newLookManager;

    /**
     * Last dialog returned by showTeaserDialog. It is null until the first show and is overwritten
     * on each later show.
     */
    public AlertDialog dialog;

    public TeaserPopupLifecycle(TutorialRenderer tutorialRenderer, NewLookManager newLookManager) {
        Intrinsics.checkNotNullParameter(tutorialRenderer, "tutorialRenderer");
        Intrinsics.checkNotNullParameter(newLookManager, "newLookManager");
        this.tutorialRenderer = tutorialRenderer;
        this.newLookManager = newLookManager;
    }

    /**
     * Dismisses only a dialog that is still showing. Any exception is logged rather than thrown,
     * so the pause callback never fails because of the dialog.
     */
    public final void dismissDialog() {
        try {
            AlertDialog alertDialog = this.dialog;
            boolean showing = false;
            if (alertDialog != null && alertDialog.isShowing()) {
                showing = true;
            }
            if (showing) {
                AlertDialog alertDialog2 = this.dialog;
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();
                }
            }
        } catch (Throwable th) {
            Logger.instance.log(th);
        }
    }

    /**
     * Logs a ui_view_shown analytics event naming the popup before building the dialog, and wires
     * the dialog's accept action to acceptAndDismiss.
     */
    public final void showTeaser(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("view_name", "popup cc teaser");
        AnalyticsTracker.logEvent("ui_view_shown", bundle);
        this.dialog = DialogBuilder.showTeaserDialog(activity, alertDialog -> acceptAndDismiss(this, alertDialog));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // A pause of any activity, not only the one the teaser appeared on, dismisses the current
        // teaser.
        dismissDialog();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // No teaser over call, launcher, onboarding, signup or login screens
        boolean excluded = (activity instanceof CallActivity) || (activity instanceof CallIncomingActivity) || (activity instanceof CallOutgoingActivity) || (activity instanceof LinphoneLauncherActivity) || (activity instanceof OleloOnboardingActivity) || (activity instanceof OleloSignupActivity) || (activity instanceof OleloLoginActivity);
        // Before a teaser is shown, the account must be ready and the user must either have
        // history or have a nonzero count from CoreWrapper.
        boolean ready = AccountManager.getInstance().isReady();
        boolean active = AccountManager.getInstance().hasHistory() || CoreWrapper.instance.count() > 0;
        // A tutorial already on screen also suppresses the teaser, and so does a disabled
        // newLookManager.
        if (this.tutorialRenderer.isShowing() || excluded || !active || !ready || !this.newLookManager.isEnabled()) {
            return;
        }
        showTeaser(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    /**
     * Records acceptance through newLookManager, then closes the dialog that invoked it.
     */
    public static final void acceptAndDismiss(TeaserPopupLifecycle teaserPopupLifecycle, AlertDialog alertDialog) {
        Intrinsics.checkNotNullParameter(teaserPopupLifecycle, "teaserPopupLifecycle");
        Intrinsics.checkNotNullParameter(alertDialog, "alertDialog");
        teaserPopupLifecycle.newLookManager.accept();
        alertDialog.dismiss();
    }
}
