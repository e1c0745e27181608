/*
 * Shows the first-run onboarding screen. It is a three-page ViewPager2 of slide images with a dots
 * indicator, a header and message outside the pager that follow the selected page, and buttons
 * that lead to sign-in or account creation. onCreate runs the app initializer before inflating the
 * layout, then builds the slides and wires the page callback and button listeners. Each onStart
 * rechecks connectivity; when offline it hides both buttons and shows a dialog that offers to
 * restart the activity or quit. SlideAdapter binds only the images, so each page's text comes from
 * onPageSelected reading the same Slide list back from the adapter.
 */
package com.evrevia.olelo.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;
import com.evrevia.olelo.lifecycle.service.AppServiceType;
import com.evrevia.olelo.signup.OleloSignupActivity;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import app.core.AnalyticsTracker;
import app.core.AppInitializer;
import app.core.DialogBuilder;
import app.core.ErrorMessage;
import app.core.Logger;
import app.core.MessageTextKt;
import app.core.NetworkMonitor;
import app.core.OleloPendingIntents;
import com.evrevia.olelo.LoginManager;
import common.ServiceRegistry;
import o.HomeNavigation;
import o.SignupAuthManager;
import org.linphone.activities.BaseActivity;

/**
 * Activity for application onboarding process
 */
@AndroidEntryPoint(BaseActivity.class)
public class OleloOnboardingActivity extends Hilt_OleloOnboardingActivity {

    @Inject public NetworkMonitor networkMonitor;

    @Inject public SignupAuthManager authManager;

    @Inject public LoginManager configManager;

    @Inject public AppInitializer appInitializer;

    public ViewPager2 viewPager;
    public Button createAccountButton, signInButton;
    public AppCompatTextView headerView, messageView;
    public Intent intent;
    public Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first, before setContentView and before any of this screen's views or listeners
        // exist.
        appInitializer.initialize();

        OleloPendingIntents.setupWindow(true, getWindow());

        setContentView(R.layout.olelo_onboarding_activity);

        AnalyticsTracker.INSTANCE.logViewShown("welcome");

        viewPager = findViewById(R.id.onBoarding_viewPager);
        createAccountButton = findViewById(R.id.onBoarding_buttonCreateAccount);
        signInButton = findViewById(R.id.onBoarding_buttonSignIn);
        headerView = findViewById(R.id.onBoarding_page_header);
        messageView = findViewById(R.id.onBoarding_page_message);

        // List order is page order: index 0 is the welcome slide, which matches the page_number 0
        // that trackIntroNavigation reports.
        List<Slide> slides = new ArrayList<>(2);
        slides.add(new Slide(R.drawable.img_signup_1, getString(R.string.welcome_to_olelo), getString(R.string.onBoarding_slide1_message)));
        slides.add(new Slide(R.drawable.img_signup_2, getString(R.string.olelo_goes_anywhere), getString(R.string.onBoarding_slide2_message)));
        slides.add(new Slide(R.drawable.img_signup_3, getString(R.string.register_for_olelo), getString(R.string.onBoarding_slide3_message)));

        SlideAdapter adapter = new SlideAdapter(slides);
        viewPager.setAdapter(adapter);
        // With a limit of 2 and three pages, the pages beside the current one stay attached, so
        // swiping between them does not rebind a page.
        viewPager.setOffscreenPageLimit(2);
        DotsIndicator dotsIndicator = findViewById(R.id.onBoarding_dotsIndicator);
        dotsIndicator.setViewPager2(viewPager);

        // The header and message views sit outside the pager, so this callback forwards the
        // selected position to the activity's onPageSelected, which copies that slide's text into
        // them.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                OleloOnboardingActivity.this.onPageSelected(position);
            }
        });

        signInButton.setOnClickListener(v -> onSignInClick(v));
        createAccountButton.setOnClickListener(v -> onCreateAccountClick(v));

        trackIntroNavigation();
    }

    /**
     * Reads the slide through the pager's current adapter rather than a field, so it does nothing
     * when no adapter is set or the adapter holds a null list.
     */
    public final void onPageSelected(int position) {
        SlideAdapter adapter = (SlideAdapter) viewPager.getAdapter();
        if (adapter != null) {
            Slide slide = adapter.getSlide(position);
            if(slide != null) {
                headerView.setText(slide.title);
                messageView.setText(slide.message);
            }
        }
    }

    private void onSignInClick(View view) {
        // This activity is not finished here, so pressing back in WelcomeActivity returns to
        // onboarding.
        startActivity(intent = new Intent(this, com.evrevia.olelo.onboarding.welcome.WelcomeActivity.class));
    }

    private void onCreateAccountClick(View view) {
        // Called on every tap and before the signup screen is launched, so the auth manager sees
        // the start of signup first.
        authManager.startSignup();
        startActivity(intent = new Intent(this, OleloSignupActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back is overridden without calling super, so the activity is not simply finished;
        // HomeNavigation handles where the user goes.
        HomeNavigation.INSTANCE.goHomeAndClearStack(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back from the background re-evaluates connectivity.
        // When online, both buttons are shown and the method returns early.
        if(networkMonitor.isNetworkAvailable()) {
            createAccountButton.setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.VISIBLE);
            return;
        }
        createAccountButton.setVisibility(View.GONE);
        signInButton.setVisibility(View.GONE);
        // No exception was thrown; a new UnknownHostException is passed only as input to
        // fromException to build the error that is shown.
        showError(ErrorMessage.ResourceSubtitleMessage.Companion.fromException(new UnknownHostException()));
    }

    @Override
    public void onStop() {
        // Dismissing the dialog in onStop keeps a dialog window from staying attached to a stopped
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }

    /**
     * A null error shows nothing. The analytics view name is the class name followed by the error
     * text when the error is a TextMessage. The title falls back to a generic string when no
     * subtitle resolves, and no dialog appears when no message text resolves.
     */
    public final void showError(ErrorMessage errorMessage) {
        if (errorMessage != null) {
            String tag = (errorMessage instanceof ErrorMessage.TextMessage) ? ((ErrorMessage.TextMessage) errorMessage).getText() : null;
            Activity parent = getParent();
            String parentActivity = "";
            if(parent != null) {
                parentActivity = parent.getLocalClassName();
            }
            AnalyticsTracker.INSTANCE.logViewShownDetailed(getLocalClassName() + tag, null, parentActivity, null);

            String message = MessageTextKt.resolveText(errorMessage, this);
            String title = MessageTextKt.resolveSubtitle(errorMessage, this);

            if(title == null) {
                title = getString(R.string.generic_error_title);
            }

            if (message != null) {
                // The positive button restarts the screen through RestartListener, and the
                // negative button quits through QuitListener.
                DialogBuilder.showConfirmDialog(
                        this,
                        title,
                        message,
                        getString(R.string.try_again),
                        getString(R.string.quit_app),
                        true,
                        true,
                        new RestartListener(),
                        new QuitListener()
                );
            }
        }
    }

    public final void quitApp() {
        AnalyticsTracker.INSTANCE.logButtonTap(getLocalClassName(), "quit");
        HomeNavigation.INSTANCE.goHomeAndClearStack(this);
        ServiceRegistry.INSTANCE.stop(AppServiceType.KEEP_ALIVE);
    }

    public final void trackIntroNavigation() {
        // Any exception from analytics is recorded to Crashlytics instead of escaping, so it does
        // not abort onCreate.
        try {
            Bundle bundle = new Bundle();
            // This always reports the first page (0, welcome_to_olelo) because it runs only from
            // onCreate; page swipes are not reported here.
            bundle.putInt("page_number", 0);
            bundle.putString("page_name", "welcome_to_olelo");
            AnalyticsTracker.logEventWithBundle("intro_navigate", bundle);
            Logger.debug("Event intro_navigate %s", bundle);

        } catch (Exception analyticsException) {
            FirebaseCrashlytics.getInstance().recordException(analyticsException);
        }
    }

    public class RestartListener implements DialogBuilder.DialogAction {
        @Override
        public void onAction(AlertDialog dialog) {
            // Finishing and then starting the same intent recreates the screen, so onCreate and
            // the network check in onStart run again.
            finish();
            startActivity(getIntent());
        }
    }

    public class QuitListener implements DialogBuilder.DialogAction {
        @Override
        public void onAction(AlertDialog dialog) {
            quitApp();
        }
    }

    /**
     * Data for one page: the adapter shows imageRes, and the activity shows title and message.
     */
    public static class Slide {
        public final int imageRes;
        public final String message;
        public final String title;

        public Slide(int imageRes, String title, String message) {
            this.imageRes = imageRes;
            this.title = title;
            this.message = message;
        }

    }

    public static class SlideAdapter extends RecyclerView.Adapter<SlideAdapter.SlideViewHolder> {

         public List<Slide> slides;

        public SlideAdapter(List<Slide> slides) {
             this.slides = slides;
        }

        @Override
        public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_onboarding_slide, parent, false);
            return new SlideViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SlideViewHolder holder, int position) {
            // A null list leaves the inflated image untouched. getItemCount returns 0 in that
            // case, so binding is not normally requested.
            if(slides == null) {
                return;
            }
            Slide slide = getSlide(position);
            holder.imageView.setImageResource(slide.imageRes);
        }

        @Override
        public int getItemCount() {
            return slides != null ? slides.size() : 0;
        }

        public Slide getSlide(int position) {
            // Returns null only when the list is null; a position outside the list throws
            // IndexOutOfBoundsException from List.get.
            return slides == null ? null : slides.get(position);
        }

        public static class SlideViewHolder extends RecyclerView.ViewHolder {

            public final ImageView imageView;

            public SlideViewHolder(View itemView) {
                super(itemView);
                // The image view is looked up once per holder, so rebinding only swaps the
                // drawable.
                imageView = itemView.findViewById(R.id.iv);

            }

        }

    }
}
