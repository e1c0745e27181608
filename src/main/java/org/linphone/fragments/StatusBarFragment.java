/*
 * Drives the app's top bar, a row of buttons and texts whose visible set is chosen by an integer
 * code, plus a separate state strip that reports the account's registration state. Screens call
 * bindState with a code and a StatusBarModel: resetViews hides everything, bindActions wires each
 * control's click to the matching model action, the model's texts are copied, and then the views
 * that code needs are shown. The strip follows the core: onResume applies the current registration
 * state and adds a listener under TAG, which onPause removes, and every change goes through
 * handleRegistrationState into updateStateBar. A Handler delays the progress spinner, so a
 * registration that settles within three seconds does not show it.
 */
package org.linphone.fragments;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;

import app.core.AnalyticsTracker;
import app.core.AvatarLoader;
import app.core.CoreWrapper;
import app.core.NetworkMonitor;
import app.core.Logger;
import app.core.CoreListener2;
import app.core.NetworkManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import org.linphone.core.Account;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.linphone.mediastream.Version;

@AndroidEntryPoint(Fragment.class)
public class StatusBarFragment extends Hilt_StatusBarFragment {

    /**
     * Key under which the registration listener is added to and removed from CoreWrapper; onResume
     * and onPause must use the same string for the removal to match.
     */
    public static final String TAG = "StatusBarFragment";

    /**
     * Taken from the inflated view in onCreateView and null before it, so updateStateBar, the
     * delete colours in bindState and the settings click all need the view to exist.
     */
    public Context context;
    /**
     * Created in onCreateView and registered with the core only between onResume and onPause.
     */
    public CoreListener2 registrationListener;

    /**
     * Bound to the Looper of the thread that constructs the fragment; used only to delay and
     * cancel showProgressRunnable.
     */
    public final Handler handler = new Handler();
    public AppCompatImageView sideMenuButton;
    public AppCompatImageView backButton;
    public AppCompatImageView closeButton;
    public AppCompatImageView callPauseButton;
    /**
     * Read only in the None branch of handleRegistrationState: networkMonitor decides whether any
     * network is available, networkManager whether the app is connected.
     */
    @Inject public NetworkManager networkManager;
    @Inject public NetworkMonitor networkMonitor;

    public RelativeLayout avatarLayout;
    public ImageView contactPicture;
    public AppCompatImageView shareButton;
    public AppCompatImageView trashButton;
    public AppCompatImageView contactEditButton;
    public AppCompatImageView plusButton;
    public AppCompatImageView dotsHorizontalButton;
    public AppCompatImageView dotsVerticalButton;
    public AppCompatImageView sideCallButton;
    public MaterialButton callButton;
    public AppCompatTextView cancelButton;
    public AppCompatTextView titleView;
    public AppCompatTextView subtitleView;
    public AppCompatTextView callInfoView;
    public AppCompatTextView callTimeView;
    public AppCompatTextView editButton;
    public AppCompatTextView blockButton;
    public AppCompatTextView deleteButton;
    public AppCompatTextView selectAllButton;
    public AppCompatTextView deselectAllButton;
    public View divider;

    /**
     * The strip's visibility doubles as state: handleRegistrationState reads it to decide whether
     * the spinner may replace the strip at once.
     */
    public LinearLayout statesLayout;
    public AppCompatImageView stateIcon;
    public AppCompatTextView stateMessage;
    public AppCompatTextView stateAction;

    /**
     * Posted by handleRegistrationState with a three-second delay and removed on every later
     * state, so it runs only if Progress is still the latest state after the delay. It catches
     * Throwable and logs it because it runs from the handler's message loop, outside any caller's
     * try block.
     */
    public final Runnable showProgressRunnable = () -> {
        try {
            updateStateBar(true,
                    false,
                    R.drawable.ic_static_spinner,
                    R.string.status_in_progress,
                    0,
                    null);
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
    };

    /**
     * Empty: a new size has no effect on this fragment's views.
     */
    public void onSizeChanged(int width, int height) {
    }

    /**
     * Gives bindState a blank bar, so each code only has to switch its own views on. Texts, click
     * listeners and the delete button's enabled state and colour are left as they were. Requires
     * onCreateView to have run, since every field touched here is set there.
     */
    public final void resetViews() {
        sideMenuButton.setVisibility(GONE);
        backButton.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        callPauseButton.setVisibility(GONE);

        avatarLayout.setVisibility(GONE);
        contactPicture.setImageResource(R.drawable.avatar);
        shareButton.setVisibility(GONE);
        trashButton.setVisibility(GONE);
        contactEditButton.setVisibility(GONE);
        plusButton.setVisibility(GONE);
        dotsHorizontalButton.setVisibility(GONE);
        dotsVerticalButton.setVisibility(GONE);
        sideCallButton.setVisibility(GONE);
        callButton.setVisibility(GONE);

        cancelButton.setVisibility(GONE);
        titleView.setVisibility(GONE);
        subtitleView.setVisibility(GONE);
        callInfoView.setVisibility(GONE);
        callTimeView.setVisibility(GONE);
        editButton.setVisibility(GONE);
        blockButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
        selectAllButton.setVisibility(GONE);
        deselectAllButton.setVisibility(GONE);
        divider.setVisibility(VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.status_bar, container, false);

        context = view.getContext();
        sideMenuButton = view.findViewById(R.id.status_bar_side_menu);
        backButton = view.findViewById(R.id.status_bar_back);
        closeButton = view.findViewById(R.id.status_bar_x);
        callPauseButton = view.findViewById(R.id.status_bar_call_pause);
        avatarLayout = view.findViewById(R.id.avatar_layout);
        contactPicture = view.findViewById(R.id.contact_picture);
        shareButton = view.findViewById(R.id.status_bar_share);
        trashButton = view.findViewById(R.id.status_bar_trash);
        contactEditButton = view.findViewById(R.id.status_bar_contact_edit);
        plusButton = view.findViewById(R.id.status_bar_plus);
        dotsHorizontalButton = view.findViewById(R.id.status_bar_dots_horizontal);
        dotsVerticalButton = view.findViewById(R.id.status_bar_dots_vertical);
        sideCallButton = view.findViewById(R.id.status_bar_side_call_button);
        callButton = view.findViewById(R.id.status_bar_call_button);
        cancelButton = view.findViewById(R.id.status_bar_cancel);
        titleView = view.findViewById(R.id.status_bar_title);
        subtitleView = view.findViewById(R.id.status_bar_subtitle);
        callInfoView = view.findViewById(R.id.status_bar_call_info);
        callTimeView = view.findViewById(R.id.status_bar_call_time);
        editButton = view.findViewById(R.id.status_bar_edit);
        blockButton = view.findViewById(R.id.status_bar_block);
        deleteButton = view.findViewById(R.id.status_bar_delete);
        selectAllButton = view.findViewById(R.id.status_bar_select_all);
        deselectAllButton = view.findViewById(R.id.status_bar_deselect_all);
        divider = view.findViewById(R.id.divider);

        statesLayout = view.findViewById(R.id.status_bar_states);
        stateIcon = view.findViewById(R.id.state_icon);
        stateMessage = view.findViewById(R.id.state_message);
        stateAction = view.findViewById(R.id.state_action);

        // Only the new state is forwarded; the core, account and message arguments are ignored.
        this.registrationListener = new CoreListener2() {
            @Override
            public void onAccountRegistrationStateChanged(Core core,
                                                          Account account,
                                                          RegistrationState state,
                                                          String message) {
                dispatchRegistrationState(StatusBarFragment.this, state);
            }
        };

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener added in onResume, matched by the same TAG key.
        CoreWrapper.instance.removeCoreListener(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The current state is applied before the listener is added, so the strip is correct at
        // once even if no change event arrives while the fragment is shown.
        CoreWrapper coreManager = CoreWrapper.instance;
        RegistrationState state = coreManager.getRegistrationState();
        handleRegistrationState(state);

        coreManager.addCoreListener(TAG, registrationListener);
    }

    /**
     * Goes through updateStateBar like any other update, so it also returns early when the
     * fragment has no activity.
     */
    public final void hideStatusBar() {
        updateStateBar(false,
                false,
                0,
                0,
                0,
                null);
    }

    /**
     * Maps a registration state onto the strip. Ok hides it; Progress shows a spinner at once if a
     * strip is already visible, otherwise after three seconds; Failed and the two None cases show
     * a red strip with an action; Cleared shows a red strip without an action and records a
     * non-fatal report in Crashlytics.
     */
    public final void handleRegistrationState(RegistrationState state) {
        try {
            // Every new state cancels a spinner still waiting to be shown; for example, Progress
            // followed by Ok two seconds later never shows it.
            handler.removeCallbacks(showProgressRunnable);

            if (state == RegistrationState.Ok) {
                Logger.debug("status Ok");
                hideStatusBar();
            } else if (state == RegistrationState.Progress) {
                Logger.debug("status Progress");
                // A strip that is already visible, such as a Failed error, is replaced by the
                // spinner straight away instead of staying up while the delay runs.
                if (statesLayout.getVisibility() == VISIBLE) {
                    updateStateBar(
                            true,
                            false,
                            R.drawable.ic_static_spinner,
                            R.string.status_in_progress,
                            0,
                            null);
                } else {
                    // Show the progress state only if it is still pending after the delay
                    handler.postDelayed(showProgressRunnable, 3 * 1000);
                }
            } else if (state == RegistrationState.Failed) {
                Logger.warn("status Failed");

                // isError true turns the strip red; the Retry action asks the core to refresh its
                // registrations.
                updateStateBar(
                        true,
                        true,
                        R.drawable.ic_alert_white,
                        R.string.status_error,
                        R.string.retry,
                        view -> onFailedRetryClicked(view));
            } else if (state == RegistrationState.Cleared) {
                Logger.warn("status Cleared");

                updateStateBar(
                        true,
                        true,
                        R.drawable.ic_no_account,
                        R.string.no_default_account,
                        0,
                        null);

                // Recorded each time this state is handled, including on every onResume while the
                // account stays cleared.
                FirebaseCrashlytics.getInstance().recordException(new Exception("account unregistered"));
            } else if (state == RegistrationState.None) {
                Logger.warn("status None");
                // The network check comes first: with no network available, the action opens
                // connectivity settings instead of Retry.
                if (!networkMonitor.isNetworkAvailable()) {
                    updateStateBar(
                            true,
                            true,
                            R.drawable.ic_no_network,
                            R.string.error_network_unreachable,
                            R.string.settings,
                            view -> onConnectivitySettingsClicked(view));
                } else if (!networkManager.isConnected()) {
                    // Reached only when a network is available but the app is not connected; when
                    // both checks pass, None leaves the strip as it was.
                    updateStateBar(
                            true,
                            true,
                            R.drawable.ic_alert_white,
                            R.string.status_not_connected,
                            R.string.retry,
                            view -> onNotConnectedRetryClicked(view));
                }
            }

        } catch (Exception e) {
            // Any Exception from the branches above ends with the strip hidden; Errors are not
            // caught here.
            hideStatusBar();
        }
    }

    private void onFailedRetryClicked(View view) {
        reRegister();
    }

    /**
     * Shared by both Retry actions. Any resulting state change reaches this fragment through
     * registrationListener while it is resumed.
     */
    public final void reRegister() {
        CoreWrapper.instance.refreshRegisters();
    }

    private void onConnectivitySettingsClicked(View view) {
        // Settings.Panel exists from API 29 on and shows the internet connectivity panel; older
        // versions open the main settings screen. FLAG_ACTIVITY_NEW_TASK lets startActivity work
        // even when context is not an Activity.
        if (Version.sdkAboveOrEqual(29)) {
            Intent panelIntent = new Intent(android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(panelIntent);
        } else {
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);
        }
    }

    private void onNotConnectedRetryClicked(View view) {
        reRegister();
    }

    /**
     * Rebuilds the bar for one screen. The order matters: reset, then listeners, then texts, then
     * visibility, because codes 505 and 506 decide on the subtitle by reading the text written
     * just before. With a null model, listeners, title, call info, call time and avatar are left
     * untouched, the subtitle is cleared, and only the code's views change visibility.
     */
    public void bindState(int state, StatusBarModel model) {
        resetViews();

        bindActions(model);

        // Title, call info and call time are written only when non-empty, so an empty value keeps
        // the text from an earlier bind. The subtitle is the only text cleared explicitly.
        if (model != null && !TextUtils.isEmpty(model.getTitle())) {
            titleView.setText(model.getTitle());
        }
        // Example: a subtitle of "" leads to setText(""), the text length is 0, and 505 and 506
        // keep the subtitle hidden.
        if (model != null && model.getSubtitle() != null && !TextUtils.isEmpty(model.getSubtitle())) {
            subtitleView.setText(model.getSubtitle());
        } else {
            subtitleView.setText("");
        }
        if (model != null && !TextUtils.isEmpty(model.getCallInfo())) {
            callInfoView.setText(model.getCallInfo());
        }
        if (model != null && !TextUtils.isEmpty(model.getCallTime())) {
            callTimeView.setText(model.getCallTime());
        }

        // Without an avatar, the default picture restored by resetViews stays in place.
        if (model != null && model.getAvatar() != null) {
            AvatarLoader.setAvatarForContact(model.getAvatar(), avatarLayout);
        }

        // Each code turns on a fixed set of views; for example, 302 shows back, title and edit.
        // Codes starting with 1 show the side menu, 2 the close button, 3 the back button and 4
        // the cancel button. Codes starting with 5 show combinations of avatar, call info, call
        // time, call buttons and the vertical dots, and 503, 505 and 506 also show back.
        if (state == 101) {
            sideMenuButton.setVisibility(VISIBLE);
        } else if (state == 102) {
            sideMenuButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);

        } else if (state == 104) {
            sideMenuButton.setVisibility(VISIBLE);
            editButton.setVisibility(VISIBLE);

        } else if (state == 103) {
            sideMenuButton.setVisibility(VISIBLE);
            editButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);

        } else if (state == 201) {
            closeButton.setVisibility(VISIBLE);

        } else if (state == 301) {
            backButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);

        } else if (state == 302) {
            backButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            editButton.setVisibility(VISIBLE);

        } else if (state == 303) {
            backButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            plusButton.setVisibility(VISIBLE);

        } else if (state == 304) {
            backButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            plusButton.setVisibility(VISIBLE);
            dotsHorizontalButton.setVisibility(VISIBLE);

        } else if (state == 305) {
            backButton.setVisibility(VISIBLE);
            shareButton.setVisibility(VISIBLE);
            trashButton.setVisibility(VISIBLE);

        } else if (state == 401) {
            cancelButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            blockButton.setVisibility(VISIBLE);

        } else if (state == 402) {
            cancelButton.setVisibility(VISIBLE);
            selectAllButton.setVisibility(VISIBLE);

        } else if (state == 403) {
            cancelButton.setVisibility(VISIBLE);
            deselectAllButton.setVisibility(VISIBLE);

        } else if (state == 404) {
            cancelButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            // The enabled state and colour are set here because resetViews does not reset them;
            // 406 and 407 disable and grey the button, so whichever of these codes ran last
            // decides.
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(ContextCompat.getColor(context, R.color.sorenson_secondary_negative_button_text_enabled));

        } else if (state == 405) {
            cancelButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(ContextCompat.getColor(context, R.color.sorenson_secondary_negative_button_text_enabled));

        } else if (state == 406) {
            cancelButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(ContextCompat.getColor(context, R.color.sorenson_black_60percent));

        } else if (state == 407) {
            cancelButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(ContextCompat.getColor(context, R.color.sorenson_black_60percent));

        } else if (state == 501) {
            callPauseButton.setVisibility(VISIBLE);
            avatarLayout.setVisibility(VISIBLE);
            callInfoView.setVisibility(VISIBLE);
            callTimeView.setVisibility(VISIBLE);
            dotsVerticalButton.setVisibility(VISIBLE);

        } else if (state == 502) {
            avatarLayout.setVisibility(VISIBLE);
            callInfoView.setVisibility(VISIBLE);
            callTimeView.setVisibility(VISIBLE);
            dotsVerticalButton.setVisibility(VISIBLE);

        } else if (state == 504) {
            avatarLayout.setVisibility(VISIBLE);
            callInfoView.setVisibility(VISIBLE);
            callTimeView.setVisibility(VISIBLE);
            sideCallButton.setVisibility(VISIBLE);

        } else if (state == 505) {
            backButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            // Shown only when the model supplied a non-empty subtitle, which was written just
            // above in this same call.
            if (subtitleView.getText().length() > 0) subtitleView.setVisibility(VISIBLE);
            callButton.setVisibility(VISIBLE);
            dotsVerticalButton.setVisibility(VISIBLE);

        } else if (state == 506) {
            backButton.setVisibility(VISIBLE);
            avatarLayout.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            if (subtitleView.getText().length() > 0) subtitleView.setVisibility(VISIBLE);
            callButton.setVisibility(VISIBLE);
            dotsVerticalButton.setVisibility(VISIBLE);

        } else if (state == 503) {
            backButton.setVisibility(VISIBLE);
            callInfoView.setVisibility(VISIBLE);
            callTimeView.setVisibility(VISIBLE);
            dotsVerticalButton.setVisibility(VISIBLE);
            // 503 is the only code that hides the divider; resetViews makes it visible again on
            // the next bind.
            divider.setVisibility(GONE);

        } else {
            // Any other code, including 0 or a negative value, falls back to the side menu alone,
            // the same as 101.
            sideMenuButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Static bridge used by the listener created in onCreateView; handleRegistrationState does the
     * work.
     */
    private static void dispatchRegistrationState(StatusBarFragment statusBarFragment, RegistrationState state) {
        statusBarFragment.handleRegistrationState(state);
    }

    /**
     * Shows or hides the state strip. When shown, title is a string resource turned into the
     * message and logged as an analytics view, and the background is the neutral colour or, with
     * isError, the red one. icon and action are resource ids, where 0 means none. Returns without
     * any change when the fragment is not attached to an activity.
     */
    public final void updateStateBar(boolean shouldBeVisible, boolean isError, @DrawableRes int icon, @StringRes int title, @StringRes int action, @Nullable View.OnClickListener actionClickListener) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (shouldBeVisible) {
            // Resolved first because the same text serves as the strip message, the analytics view
            // label and the tap label.
            String message = context.getString(title);

            AnalyticsTracker.INSTANCE.logViewShownWithType("status bar", message);

            statesLayout.setVisibility(View.VISIBLE);

            int bgColor = ContextCompat.getColor(activity, R.color.sorenson_black_84percent);
            if (isError) {
                bgColor = ContextCompat.getColor(activity, R.color.sorenson_primary_red_default);
            }
            statesLayout.setBackgroundColor(bgColor);

            // Resource ids are positive, so > 0 separates a real drawable from the 0 passed by
            // hideStatusBar.
            if (icon > 0) {
                stateIcon.setImageResource(icon);
            } else {
                stateIcon.setVisibility(View.GONE);
            }

            stateMessage.setText(message);

            // Example: Failed passes R.string.retry, so the Retry label is underlined and bold
            // over its whole length and shown; Cleared passes 0, so the action view is hidden.
            if (action > 0) {
                String actionString = context.getString(action);
                SpannableString content = new SpannableString(actionString);
                content.setSpan(new UnderlineSpan(), 0, actionString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, actionString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stateAction.setVisibility(View.VISIBLE);
                stateAction.setText(content);
                if (actionClickListener != null) {
                    // The click goes through invokeRetry, which logs the tap before running the
                    // given listener.
                    stateAction.setOnClickListener(view -> invokeRetry(message, actionClickListener, view));
                }
            } else {
                stateAction.setVisibility(View.GONE);
            }
        } else {
            statesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the tap with the strip's message and the label "retry", then runs the caller's listener
     * with the tapped view.
     */
    private static void invokeRetry(String message, View.OnClickListener actionClickListener, View view) {
        AnalyticsTracker.INSTANCE.logButtonTapWithType("status bar", message, "retry");
        actionClickListener.onClick(view);
    }

    /**
     * Sets a click listener on every control, whether or not the current code shows it. Each
     * listener keeps this model and calls perform() on its action at tap time, outside these try
     * blocks, so every control a code shows needs its action set on the model. A null model
     * returns at once and leaves the previous model's listeners in place.
     */
    public final void bindActions(StatusBarModel model) {
        if (model == null) {
            return;
        }

        try {
            sideMenuButton.setOnClickListener(view -> onSideMenuClicked(model, view));
        } catch (Exception e) {

        }

        try {
            backButton.setOnClickListener(view -> onBackClicked(model, view));
        } catch (Exception e) {

        }

        try {
            closeButton.setOnClickListener(view -> onCloseClicked(model, view));
        } catch (Exception e) {

        }

        try {
            callPauseButton.setOnClickListener(view -> onCallPauseClicked(model, view));
        } catch (Exception e) {

        }

        try {
            callInfoView.setOnClickListener(view -> onCallInfoClicked(model, view));
        } catch (Exception e) {

        }

        try {
            shareButton.setOnClickListener(view -> onShareClicked(model, view));
        } catch (Exception e) {

        }

        try {
            trashButton.setOnClickListener(view -> onTrashClicked(model, view));
        } catch (Exception e) {

        }

        try {
            contactEditButton.setOnClickListener(view -> onContactEditClicked(model, view));
        } catch (Exception e) {

        }

        try {
            plusButton.setOnClickListener(view -> onPlusClicked(model, view));
        } catch (Exception e) {

        }

        try {
            dotsHorizontalButton.setOnClickListener(view -> onDotsHorizontalClicked(model, view));
        } catch (Exception e) {

        }

        try {
            dotsVerticalButton.setOnClickListener(view -> onDotsVerticalClicked(model, view));
        } catch (Exception e) {

        }

        try {
            cancelButton.setOnClickListener(view -> onCancelClicked(model, view));
        } catch (Exception e) {

        }

        try {
            editButton.setOnClickListener(view -> onEditClicked(model, view));
        } catch (Exception e) {

        }

        try {
            blockButton.setOnClickListener(view -> onBlockClicked(model, view));
        } catch (Exception e) {

        }

        try {
            deleteButton.setOnClickListener(view -> onDeleteClicked(model, view));
        } catch (Exception e) {

        }

        try {
            selectAllButton.setOnClickListener(view -> onSelectAllClicked(model, view));
        } catch (Exception e) {

        }

        try {
            deselectAllButton.setOnClickListener(view -> onDeselectAllClicked(model, view));
        } catch (Exception e) {

        }

        try {
            sideCallButton.setOnClickListener(view -> onSideCallClicked(model, view));
        } catch (Exception e) {

        }

        try {
            callButton.setOnClickListener(view -> onCallButtonClicked(model, view));
        } catch (Exception e) {

        }
    }

    /**
     * Runs on each tap with the model captured when the listener was set; the next bindActions
     * with a non-null model replaces it.
     */
    private static void onSideMenuClicked(StatusBarModel model, View view) {
        model.getSideMenuAction().perform();
    }

    private static void onBackClicked(StatusBarModel model, View view) {
        model.getBackAction().perform();
    }

    private static void onDotsVerticalClicked(StatusBarModel model, View view) {
        model.getDotsVerticalAction().perform();
    }

    private static void onCancelClicked(StatusBarModel model, View view) {
        model.getCancelAction().perform();
    }

    private static void onEditClicked(StatusBarModel model, View view) {
        model.getEditAction().perform();
    }

    private static void onBlockClicked(StatusBarModel model, View view) {
        model.getBlockAction().perform();
    }

    private static void onDeleteClicked(StatusBarModel model, View view) {
        model.getDeleteAction().perform();
    }

    private static void onSelectAllClicked(StatusBarModel model, View view) {
        model.getSelectAllAction().perform();
    }

    private static void onDeselectAllClicked(StatusBarModel model, View view) {
        model.getDeselectAllAction().perform();
    }

    private static void onSideCallClicked(StatusBarModel model, View view) {
        model.getSideCallAction().perform();
    }

    private static void onCallButtonClicked(StatusBarModel model, View view) {
        model.getSideCallAction().perform();
    }

    private static void onCloseClicked(StatusBarModel model, View view) {
        model.getCloseAction().perform();
    }

    private static void onCallPauseClicked(StatusBarModel model, View view) {
        model.getCallPauseAction().perform();
    }

    private static void onCallInfoClicked(StatusBarModel model, View view) {
        model.getCallInfoAction().perform();
    }

    private static void onShareClicked(StatusBarModel model, View view) {
        model.getShareAction().perform();
    }

    private static void onTrashClicked(StatusBarModel model, View view) {
        model.getTrashAction().perform();
    }

    private static void onContactEditClicked(StatusBarModel model, View view) {
        model.getContactEditAction().perform();
    }

    private static void onPlusClicked(StatusBarModel model, View view) {
        model.getPlusAction().perform();
    }

    private static void onDotsHorizontalClicked(StatusBarModel model, View view) {
        model.getDotsHorizontalAction().perform();
    }

}
