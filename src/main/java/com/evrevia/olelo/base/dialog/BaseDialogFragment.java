package com.evrevia.olelo.base.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog of the older screens, shown under its own tag, so a screen can tell whether it is up.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /** The tag the dialog is shown under. */
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    public boolean isShowing(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(getFragmentTag()) != null;
    }
}
