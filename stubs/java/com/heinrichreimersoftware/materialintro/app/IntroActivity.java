/*
 * Stand-in for the material-intro library's intro activity (the library is not served): a pager of
 * slides with a back and a next button. Next moves on only when the current slide allows it, back
 * likewise; each page takes its slide's background colours. The stand-in has no call-to-action
 * button: its visibility switch is only kept.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts the slides in a plain ViewPager with only back and next buttons; the library's
 * IntroActivity also shows a call-to-action button, but there is none here, so setButtonCtaVisible
 * only stores its flag and nothing on screen changes.
 */
public class IntroActivity extends AppCompatActivity {
    private final List<Slide> slides = new ArrayList<>();
    private ViewPager pager;
    private SlidesAdapter adapter;
    private Button backButton;
    private Button nextButton;
    private boolean ctaVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new SlidesAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                applyBackground(position);
            }
        });

        backButton = new Button(this);
        backButton.setText("Back");
        backButton.setOnClickListener(v -> previousSlide());
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(v -> nextSlide());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        if (slides.size() == 1) {
            applyBackground(0);
        }
    }

    public List<Slide> getSlides() {
        return Collections.unmodifiableList(slides);
    }

    public Slide getSlide(int position) {
        return slides.get(position);
    }

    public int getCurrentSlidePosition() {
        return pager.getCurrentItem();
    }

    public void goToSlide(int position) {
        pager.setCurrentItem(position);
    }

    public void nextSlide() {
        int position = getCurrentSlidePosition();
        if (position + 1 < slides.size() && slides.get(position).canGoForward()) {
            goToSlide(position + 1);
        }
    }

    public void previousSlide() {
        int position = getCurrentSlidePosition();
        if (position > 0 && slides.get(position).canGoBackward()) {
            goToSlide(position - 1);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setButtonBackVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonNextVisible(boolean visible) {
        nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonCtaVisible(boolean visible) {
        ctaVisible = visible;
    }

    protected ViewPager getPager() {
        return pager;
    }

    protected Button getButtonBack() {
        return backButton;
    }

    protected Button getButtonNext() {
        return nextButton;
    }

    private void applyBackground(int position) {
        Slide slide = slides.get(position);
        if (slide.getBackground() != 0) {
            pager.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
        }
        if (slide.getBackgroundDark() != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
        }
    }

    private final class SlidesAdapter extends FragmentPagerAdapter {
        SlidesAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return slides.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return slides.size();
        }
    }
}
