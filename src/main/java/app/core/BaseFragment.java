package app.core;

import com.evrevia.olelo.signup.BaseSlideFragment;

/**
 * A slide of the older sign-up that is done once its own task is complete: the user may continue
 * from it only then, and advance asks the host to move on.
 */
public abstract class BaseFragment extends BaseSlideFragment {
    public abstract boolean isComplete();

    public abstract boolean advance();

    public boolean canContinue() {
        return isComplete();
    }
}
