/*
 * Stand-in for the material-intro library's fragment slide: a slide showing a given fragment on the
 * given background colours; it may be left when its fragment, if a SlideFragment, allows it.
 */
package com.heinrichreimersoftware.materialintro.slide;

import androidx.annotation.ColorRes;
import androidx.fragment.app.Fragment;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

public class FragmentSlide implements Slide {
    private final Fragment fragment;
    private final int background;
    private final int backgroundDark;

    protected FragmentSlide(Builder builder) {
        this.fragment = builder.fragment;
        this.background = builder.background;
        this.backgroundDark = builder.backgroundDark;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public int getBackground() {
        return background;
    }

    @Override
    public int getBackgroundDark() {
        return backgroundDark;
    }

    @Override
    public boolean canGoForward() {
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoForward();
    }

    @Override
    public boolean canGoBackward() {
        return !(fragment instanceof SlideFragment) || ((SlideFragment) fragment).canGoBackward();
    }

    public static class Builder {
        private Fragment fragment;
        private int background;
        private int backgroundDark;

        public Builder background(@ColorRes int background) {
            this.background = background;
            return this;
        }

        public Builder backgroundDark(@ColorRes int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        public Builder fragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public FragmentSlide build() {
            if (fragment == null) {
                throw new IllegalArgumentException("A fragment slide needs a fragment");
            }
            return new FragmentSlide(this);
        }
    }
}
