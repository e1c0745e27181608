/*
 * Shows the settings screen inside the main activity layout and adapts its back and exit
 * behaviour. The bottom bar stays hidden and locked, and back does not quit the app. The status
 * bar back button walks back through settings before exiting.
 */
package org.linphone.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.evrevia.olelo.R;

import app.core.Logger;

import org.linphone.activities.MainActivity;
import org.linphone.fragments.StatusBarModel;

public class OleloSettingsActivity extends MainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(
                "%s - %s",
                getClass().getSimpleName(),
                hashCode());

        // These are assigned after super.onCreate, so they are the values in effect once creation
        // ends.
        exitOnBack = false;
        bottomBarLocked = true;

        FragmentManager fm = getSupportFragmentManager();

        // The settings fragment is added only when the container is empty, so after recreation the
        // restored fragment is kept and no second copy is stacked.
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            replaceFragment(new SettingsFragment(), "Settings", false);

            if (isLargeLayout()) {
                findViewById(R.id.fragmentContainer2).setVisibility(View.GONE);
            }
        }

        StatusBarModel.StatusBarModelBuilder builder =
                new StatusBarModel.StatusBarModelBuilder(getString(R.string.settings));
        builder.setBackAction(this::finishWithExit);
        onStatusOptionSelected(301, new StatusBarModel(builder));
    }

    @Override
    public void finishWithExit() {
        // On large layouts this exits at once; otherwise, if back navigation was handled inside
        // settings, the title is reset instead of leaving.
        if (isLargeLayout() || !handleBackNavigation()) {
            super.finishWithExit();
        } else {
            setTopBarTitle(getString(R.string.settings));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideBottomBar();
    }

    /** Clears the whole fragment back stack. */
    @Override
    public void onNewIntent(Intent intentToLaunch) {
        super.onNewIntent(intentToLaunch);

        FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate runs synchronously, so the count drops on each pass and the loop
        // ends at an empty stack.
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
    }
}
