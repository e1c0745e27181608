package core;

import com.evrevia.olelo.signup.BaseSlideFragment;

/**
 * A step of the older sign-up: the user may continue once the step is complete (or when it may be
 * skipped); it reports its screen when its slide is selected.
 */
public abstract class SignupStepFragment extends BaseSlideFragment {
    public abstract boolean isSkippable();

    public abstract boolean isStepComplete();

    /** Reports the step's screen as the one shown. */
    public abstract void goToNumberVerifyScreen();

    public boolean canContinue() {
        return isSkippable() || isStepComplete();
    }

    public final boolean isActiveStep() {
        return isAdded() && isCurrentSlide();
    }

    /** Moves the intro to the next slide when this step may be left. */
    public final void goToNextStep() {
        if (canContinue()) {
            getIntroActivity().nextSlide();
        }
    }

    @Override
    public void onSlideSelected() {
        goToNumberVerifyScreen();
    }
}
