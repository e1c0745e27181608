/*
 * Stand-in for the material-intro library's slide fragment: a fragment shown as an intro slide, which
 * tells its intro whether the user may move on from it or back.
 */
package com.heinrichreimersoftware.materialintro.app;

import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment {
    public boolean canGoForward() {
        return true;
    }

    public boolean canGoBackward() {
        return true;
    }

    protected IntroActivity getIntroActivity() {
        return (IntroActivity) getActivity();
    }
}
