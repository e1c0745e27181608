/*
 * Hosts the about screen in the main activity shell. On first creation it places an AboutFragment
 * and hides the second pane on large layouts. It also sets a status bar whose back action routes
 * to finishWithExit. A new intent clears the fragment back stack, and resuming hides the bottom
 * bar.
 */
package org.linphone.about;

import android.content.Intent;
import android.os.Bundle;

import com.evrevia.olelo.R;

import app.core.Logger;

import org.linphone.activities.MainActivity;
import org.linphone.fragments.StatusBarModel;

public class AboutActivity extends MainActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("%s - %s", this.getClass().getSimpleName(), this.hashCode());
        // Skipped when a fragment is already present, such as after recreation, so a second
        // AboutFragment is never stacked on top.
        if (this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            this.replaceFragment(new AboutFragment(), "About", false);
            if (this.isLargeLayout()) {
                this.findViewById(R.id.fragmentContainer2).setVisibility(8);
            }
        }
        final StatusBarModel.StatusBarModelBuilder baseStatusBar= new StatusBarModel.StatusBarModelBuilder(this.getString(R.string.about));
        baseStatusBar.setBackAction(() -> this.finishWithExit());
        this.onStatusOptionSelected(301, new StatusBarModel(baseStatusBar));
        this.exitOnBack = false;

    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Pops entries until the count reaches zero, returning to the root page.
        while (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    public void onResume() {
        super.onResume();
        this.hideBottomBar();
    }

    public void finishWithExit() {
        // On small layouts back navigation is tried first, and the activity finishes only when
        // that navigation reports it was not handled.
        if (!this.isLargeLayout()) {
            if (this.handleBackNavigation()) {
                return;
            }
        }
        super.finishWithExit();
    }
}
