package app.core;

import com.evrevia.olelo.signup.BaseSlideFragment;

/**
 * A slide of the older sign-up that says itself whether the user may continue from it or go back.
 */
public abstract class SignupSlideFragment extends BaseSlideFragment {
    public boolean canContinue() {
        return true;
    }

    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean canGoForward() {
        return canContinue();
    }

    @Override
    public boolean canGoBackward() {
        return canGoBack();
    }
}
