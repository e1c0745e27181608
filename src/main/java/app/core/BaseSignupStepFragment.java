package app.core;

import androidx.fragment.app.FragmentActivity;

import com.evrevia.olelo.signup.BaseSlideFragment;

/**
 * A step of the older sign-up that submits what it gathered: the intro may move on from it once it
 * is ready to submit, and the host's next button follows that state.
 */
public abstract class BaseSignupStepFragment extends BaseSlideFragment {
    public abstract boolean isReadyToSubmit();

    /** Reports the step's screen as the one shown. */
    public abstract void onScreenShown();

    @Override
    public boolean canGoForward() {
        return isReadyToSubmit();
    }

    @Override
    public void onSlideSelected() {
        onScreenShown();
    }

    public void updateSignupState() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseIntroActivity) {
            ((BaseIntroActivity) activity).setNextButtonEnabled(isReadyToSubmit());
        }
    }
}
