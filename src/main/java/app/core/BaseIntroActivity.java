package app.core;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;

/**
 * The older sign-up's intro base: material-intro's pager with next and back buttons that the screen
 * enables and points at its own handlers, swiping that can be switched off, the back key stepping
 * back a slide, and the fragment of a slide by position.
 */
public class BaseIntroActivity extends IntroActivity {
    public static final int BUTTON_BACK_FUNCTION_SKIP = 1;
    public static final int BUTTON_BACK_FUNCTION_BACK = 2;

    private boolean swipeEnabled = true;

    public void setNextButtonEnabled(boolean enabled) {
        getButtonNext().setEnabled(enabled);
    }

    public void setBackButtonEnabled(boolean enabled) {
        getButtonBack().setEnabled(enabled);
    }

    /** Skip jumps to the last slide; back steps to the previous one. */
    public void setBackButtonFunction(int function) {
        getButtonBack().setOnClickListener(v -> {
            if (function == BUTTON_BACK_FUNCTION_SKIP) {
                goToSlide(getSlides().size() - 1);
            } else {
                previousSlide();
            }
        });
    }

    public void setNextButtonClickListener(View.OnClickListener listener) {
        getButtonNext().setOnClickListener(listener);
    }

    /** With swiping off, the pager takes no touch; the slides move only through the code. */
    @SuppressLint("ClickableViewAccessibility")
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        getPager().setOnTouchListener((v, event) -> !swipeEnabled);
    }

    public Fragment getFragmentAt(int position) {
        return getSlide(position).getFragment();
    }

    @Override
    public void onBackPressed() {
        if (getCurrentSlidePosition() > 0) {
            previousSlide();
        } else {
            super.onBackPressed();
        }
    }
}
