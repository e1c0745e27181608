/*
 * Stand-in for the material-intro library's slide (the library is not served): a page of an intro,
 * its fragment, its background colours and whether the user may leave it forward or backward.
 */
package com.heinrichreimersoftware.materialintro.slide;

import androidx.fragment.app.Fragment;

public interface Slide {
    Fragment getFragment();

    int getBackground();

    int getBackgroundDark();

    boolean canGoForward();

    boolean canGoBackward();
}
