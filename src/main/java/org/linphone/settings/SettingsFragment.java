/*
 * Settings screen that copies stored account preferences into toggle switches, lets the user pick
 * the caption language, colors and size with a live two-bubble preview, shows log tools to beta or
 * matching accounts, and runs echo-canceller calibration. Views are bound once in onCreateView.
 * Each onResume fetches the account and caption singletons, loads every switch and the preview,
 * then attaches listeners that write changes back to AccountManager or CaptionConfig. Several
 * toggles go through confirmation dialogs built by showConfirmDialog, whose cancel handlers
 * uncheck the switch again. Calibration reports back through coreListener, which is registered
 * only for a run and removed on pause; its callbacks feed applyCalibrationResult and
 * updateEchoCancellationUi.
 */
package org.linphone.settings;

import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;
import com.evrevia.olelo.R;
import com.evrevia.olelo.captions.CaptionAdapter;
import com.evrevia.olelo.customviews.bubblepresets.BubblePresetsView;
import com.evrevia.olelo.LoginManager;

import java.util.ArrayList;
import java.util.List;

import app.core.AccountManager;
import app.core.CaptionConfig;
import app.core.CaptionPreset;
import app.core.AnalyticsTracker;
import app.core.FeatureFlags;
import app.core.CoreWrapper;
import app.core.LogUtils;
import app.core.Logger;
import app.core.CoreListener2;
import androidx.core.content.ContextCompat;
import app.core.CaptionsSettings;
import app.core.TranscriptSharer;
import app.core.SwitchSettingListener;
import app.core.DialogBuilder;

import javax.inject.Inject;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.AndroidEntryPoint;

import org.linphone.activities.MainActivity;
import org.linphone.core.Core;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.settings.widget.SwitchSettingSpannable;

@AndroidEntryPoint(Fragment.class)
public class SettingsFragment extends Hilt_SettingsFragment {

    /**
     * Also the key under which coreListener is added to and removed from CoreWrapper.
     */
    public static final String TAG = "SettingsFragment";

    public View rootView;

    // Switches
    public SwitchSettingSpannable ringtoneSwitch;
    /**
     * Each switch is looked up in bindViews, loaded from AccountManager in refreshSwitches, and
     * given its listener in setupSwitchListeners.
     */
    public SwitchSettingSpannable captionsSwitch;
    public SwitchSettingSpannable fullScreenSwitch;
    public SwitchSettingSpannable callRedirectSwitch;
    public SwitchSettingSpannable saveTranscriptsSwitch;
    public SwitchSettingSpannable echoCancellationSwitch;
    public SwitchSettingSpannable hapticSwitch;
    public SwitchSettingSpannable flashlightSwitch;

    // Caption and log views
    public MaterialButton englishButton;
    public MaterialButton spanishButton;
    public MaterialButton sendLogsButton;
    public MaterialButton resetLogsButton;
    /**
     * Fetched on every resume. It holds the font size and the four caption color hex strings that
     * the preview reads and that the preset and slider handlers write.
     */
    public CaptionConfig captionConfig;
    public Slider captionSizeSlider;
    public BubblePresetsView bubblePresetsView;
    public RecyclerView sampleCaptionsList;
    /**
     * Recreated by setupCaptionPreview on each resume. The preset and size handlers update this
     * instance, so they depend on onResume having run first.
     */
    public CaptionAdapter captionAdapter;

    // Colors
    public int tealColor;
    /**
     * Resolved once in onCreate and used only by highlightLanguageButton: teal with dark text
     * marks the chosen language, white with lighter text marks the other.
     */
    public int blackColor84;
    public int whiteColor;
    public int black60Color;

    /**
     * Fetched in onResume. Every switch handler and calibration step reads or writes preferences
     * through this object.
     */
    public AccountManager accountManager;
    /**
     * Hilt injects this before the view is created, and bindViews relies on that when it reads the
     * current language.
     */
    @Inject public CaptionsSettings olCaptionsSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each color is resolved against a freshly created theme of the activity's resources, not
        // the activity's own theme.
        Resources resources = getActivity().getResources();
        tealColor = resources.getColor(R.color.sorenson_teal_80percent, resources.newTheme());
        blackColor84 = resources.getColor(R.color.sorenson_black_84percent, resources.newTheme());
        whiteColor = resources.getColor(R.color.sorenson_white_100percent, resources.newTheme());
        black60Color = resources.getColor(R.color.sorenson_black_60percent, resources.newTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops calibration callbacks from reaching this fragment while it is paused.
        // startEchoCalibration registers the listener again when a new run starts.
        CoreWrapper.INSTANCE.removeCoreListener(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched here, before refreshSwitches and the preview setup read from them.
        accountManager = AccountManager.getInstance();
        captionConfig = CaptionConfig.getInstance(getContext());

        refreshSwitches();
        AnalyticsTracker.INSTANCE.logDrawOverlayPermission(getContext());
    }

    public final void bindViews(View view) {
        ringtoneSwitch = view.findViewById(R.id.pref_device_ringtone);
        captionsSwitch = view.findViewById(R.id.pref_my_captions);
        fullScreenSwitch = view.findViewById(R.id.pref_incoming_call_full_screen);
        callRedirectSwitch = view.findViewById(R.id.call_redirect);
        saveTranscriptsSwitch = view.findViewById(R.id.save_call_transcripts);
        echoCancellationSwitch = view.findViewById(R.id.pref_echo_cancellation);
        hapticSwitch = view.findViewById(R.id.pref_haptic_feedback);
        flashlightSwitch = view.findViewById(R.id.pref_flashlight_on_incoming_call);

        // Language buttons
        englishButton = view.findViewById(R.id.caption_english);
        spanishButton = view.findViewById(R.id.caption_spanish);
        sendLogsButton = view.findViewById(R.id.pref_send_logs);
        resetLogsButton = view.findViewById(R.id.pref_reset_logs);

        // Set initial language highlight
        if (TextUtils.equals(olCaptionsSettings.getCaptionsLanguage(), "en-US")) {
            highlightLanguageButton(englishButton, spanishButton);
        } else if (TextUtils.equals(olCaptionsSettings.getCaptionsLanguage(), "es-US")) {
            highlightLanguageButton(spanishButton, englishButton);
        }

        englishButton.setOnClickListener(this::onEnglishClicked);
        spanishButton.setOnClickListener(this::onSpanishClicked);

        Context context = getContext();
        String[] whitelistedEmails = context.getResources().getStringArray(R.array.logs_whitelisted_email_domains);
        boolean beta = FeatureFlags.INSTANCE.isBetaBuild();
        boolean whitelisted = LoginManager.getInstance().matchesUniqueName(whitelistedEmails);

        // Log tools are shown when the build is beta or when the login manager matches the account
        // against the string array read above. Otherwise the buttons keep their layout visibility
        // and get no click handlers.
        if (beta || whitelisted) {
            sendLogsButton.setVisibility(View.VISIBLE);
            resetLogsButton.setVisibility(View.VISIBLE);
            sendLogsButton.setOnClickListener(v -> onSendLogsClicked(context, v));
            resetLogsButton.setOnClickListener(v -> onResetLogsClicked(context, view, v));
        }

        // Caption preview
        captionSizeSlider = view.findViewById(R.id.caption_size_slider);
        bubblePresetsView = view.findViewById(R.id.bubble_presets);
        sampleCaptionsList = view.findViewById(R.id.sample_captions);

        // With nested scrolling off, the preview list moves with the surrounding settings page and
        // does not scroll on its own.
        sampleCaptionsList.setHasFixedSize(false);
        sampleCaptionsList.setNestedScrollingEnabled(false);
        // Preset taps reach onCaptionPresetSelected, which needs captionConfig and captionAdapter
        // from onResume.
        bubblePresetsView.setOnPresetSelected(this::onCaptionPresetSelected);
    }

    private void onEnglishClicked(View v) {
        // The highlight changes at once, before the settings store reports back through
        // onCaptionsLanguageChanged.
        highlightLanguageButton(englishButton, spanishButton);
        setCaptionsLanguage("en-US");
    }

    private void onSpanishClicked(View v) {
        highlightLanguageButton(spanishButton, englishButton);
        setCaptionsLanguage("es-US");
    }

    public static void onSendLogsClicked(Context context, View v) {
        LogUtils.sendLogs(context);
    }

    public static void onResetLogsClicked(Context context, View view, View v) {
        // Feedback is shown only on success; a failed reset shows nothing. The snackbar is
        // anchored on the fragment's root view.
        boolean logsResetSuccessful = LogUtils.resetLogs(context);
        if (logsResetSuccessful) {
            Snackbar.make(view, "Logs reset", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void onCaptionPresetSelected(CaptionPreset preset) {
        // The colors are written to the config, so the next setupCaptionPreview reads them back as
        // the current preset. The two preview items are then rebuilt with the new colors.
        captionConfig.setBackgroundColorIn(preset.getBackgroundColorIn());
        captionConfig.setBackgroundColorOut(preset.getBackgroundColorOut());
        captionConfig.setTextColorIn(preset.getTextColorIn());
        captionConfig.setTextColorOut(preset.getTextColorOut());
        List<CaptionAdapter.CaptionItem> updatedCaptions = buildCaptionItems(preset);
        captionAdapter.setCaptions(updatedCaptions);
    }

    private void onCaptionsLanguageChanged(boolean success) {
        // The success flag is not read. The event records whatever language the settings object
        // reports after the change.
        AnalyticsTracker.INSTANCE.logButtonTapDetailed(
                "settings", null, "captions language", null, null,
                olCaptionsSettings.getCaptionsLanguage());
    }

    private void onCaptionSizeChanged(Slider slider, float value, boolean fromUser) {
        int sizeIncrement = -1;
        float stepSize = sizeIncrement * captionSizeSlider.getStepSize();
        int fontSize = (int) stepSize & Math.round(value);
        // The size is stored in the config and passed to the adapter. notifyDataSetChanged then
        // redraws both preview bubbles, and the transcript share state is reset.
        captionConfig.setFontSize(fontSize);
        captionAdapter.setFontSize(fontSize);
        captionAdapter.notifyDataSetChanged();
        TranscriptSharer.resetShareState(getActivity());
    }

    private void onCallRedirectConfirmed(AlertDialog dialog) {
        // The role is requested only when it is not already held, but the preference is stored as
        // enabled right away, before the system role dialog returns.
        if (!hasCallRedirectionRole()) {
            requestCallRedirectRole(RoleManager.ROLE_CALL_REDIRECTION);
        }
        accountManager.setCallRedirectionEnabled(true);
        dialog.dismiss();
    }

    private void onCallRedirectCancelled(AlertDialog dialog) {
        // Cancel turns the switch back off. Nothing was stored when the user turned it on, so no
        // preference needs changing.
        callRedirectSwitch.setChecked(false);
        dialog.dismiss();
    }

    private void onEchoExplainerConfirmed(AlertDialog dialog) {
        // Both the explainer confirm and the retry start a fresh run; progress then arrives
        // through coreListener.
        startEchoCalibration();
        dialog.dismiss();
    }

    private void onEchoExplainerCancelled(AlertDialog dialog) {
        echoCancellationSwitch.setChecked(false);
        dialog.dismiss();
    }

    private void onEchoFailedRetry(AlertDialog dialog) {
        startEchoCalibration();
        dialog.dismiss();
    }

    private void onEchoFailedCancelled(AlertDialog dialog) {
        echoCancellationSwitch.setChecked(false);
        dialog.dismiss();
    }

    private void onEchoNotNeededOk(AlertDialog dialog) {
        // Each decline path unchecks the switch. Any preferences were already written by
        // applyCalibrationResult or were never changed.
        echoCancellationSwitch.setChecked(false);
        dialog.dismiss();
    }

    private void onDrawOverlayConfirmed(AlertDialog dialog) {
        // The intent carries no package data, so it opens the system's general overlay-permission
        // screen.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

        this.startActivity(intent);
        // The full-screen preference is stored as true once that screen is launched, whatever the
        // user then chooses there.
        accountManager.setIncomingCallFullScreen(true);
        dialog.dismiss();
    }

    private void onDrawOverlayCancelled(AlertDialog dialog) {
        fullScreenSwitch.setChecked(false);
        dialog.dismiss();
    }

    /**
     * A null action is skipped, so a button with no handler does nothing extra when tapped.
     */
    public static void runPositiveAction(DialogBuilder.DialogAction action, AlertDialog dialog) {
        if (action != null) {
            action.onAction(dialog);
        }
    }

    public static void runNegativeAction(DialogBuilder.DialogAction action, AlertDialog dialog) {
        if (action != null) {
            action.onAction(dialog);
        }
    }

    /**
     * A zero id for the title or the negative button gives null text. The message and positive ids
     * are always passed to getString, so they must be real resources. The two booleans tell
     * DialogBuilder whether each action exists, and both callbacks go through the static runners
     * that check for null.
     */
    public final void showConfirmDialog(int titleRes, int messageRes, int positiveRes, int negativeRes, DialogBuilder.DialogAction positiveAction, DialogBuilder.DialogAction negativeAction) {
        FragmentActivity activity = this.getActivity();

        // With no attached activity, no dialog is shown and neither action runs.
        if (activity == null) {
            Logger.warn("Unable to show dialog as getActivity() is null");
            return;
        }

        String title = titleRes != 0 ? this.getString(titleRes) : null;
        String negativeText = negativeRes != 0 ? this.getString(negativeRes) : null;

        DialogBuilder.showConfirmDialog(activity, title, this.getString(messageRes), this.getString(positiveRes), negativeText,
                positiveAction != null, negativeAction != null,
                (dialog) -> {
                    SettingsFragment.runPositiveAction(positiveAction, dialog);
                }, (dialog) -> {
                    SettingsFragment.runNegativeAction(negativeAction, dialog);
                });
    }

    /**
     * The flags are checked in the order explainer, failed, not-needed; the first true one picks
     * the dialog, and all-false shows nothing. For example, applyCalibrationResult passes (false,
     * true, false) on failure, which gives the try-again dialog.
     */
    public final void showEchoCalibrationDialog(boolean showExplainer, boolean showFailed, boolean showNotNeeded) {
        if (getActivity() == null) return;

        if (showExplainer) {
            Logger.i("presenting echo-calibration explainer");
            showConfirmDialog(
                R.string.alternative_echo_cancellation_title,
                R.string.alternative_echo_cancellation_explainer,
                R.string.play_sounds_with_warning,
                R.string.cancel,
                (dialog) -> {
                    onEchoExplainerConfirmed(dialog);
                },
                (dialog) -> {
                    onEchoExplainerCancelled(dialog);
                }
            );
        } else if (showFailed) {
            showConfirmDialog(
                R.string.alternative_echo_cancellation_calibration_failed_title,
                R.string.alternative_echo_cancellation_failed_explainer,
                R.string.try_again,
                R.string.cancel,
                (dialog) -> {
                    onEchoFailedRetry(dialog);
                },
                (dialog) -> {
                    onEchoFailedCancelled(dialog);
                }
            );
        } else if (showNotNeeded) {
            // Zero title and negative ids give a dialog with only a message and an OK button.
            showConfirmDialog(
                0,
                R.string.alternative_echo_cancellation_not_needed,
                R.string.ok,
                0,
                (dialog) -> {
                    onEchoNotNeededOk(dialog);
                },
                null
            );
        }
    }

    public final String colorToHex(int resId) {
        int color = ContextCompat.getColor(this.getContext(), resId);
        // Masking with 16777215 (0xFFFFFF) drops the alpha byte, and %06X pads the result to six
        // uppercase digits. For example, 0xFF00897B becomes "#00897B", which Color.parseColor
        // later reads back as fully opaque.
        String hex = String.format("#%06X", color & 16777215);
        return hex;
    }

    /**
     * Maps a calibration status to stored preferences and five UI flags. A status that matches no
     * branch leaves every flag false, so the switch ends up unchecked and disabled with the
     * default subtitle.
     */
    public final void applyCalibrationResult(EcCalibratorStatus status, int delayMs) {
        boolean checked = false;
        boolean enabled = false;
        boolean usingAlternative = false;
        boolean inProgress = false;
        boolean failed = false;

        // No echo was found, so cancellation stays off but the alternative flag is set. The switch
        // is enabled but unchecked, and the not-needed dialog appears; its OK button also unchecks
        // the switch.
        if (status == EcCalibratorStatus.DoneNoEcho) {
            accountManager.setEchoCancellationEnabled(false);
            accountManager.setUsingAlternativeEchoCancellation(true);
            showEchoCalibrationDialog(false, false, true);
            enabled = true;
            usingAlternative = true;
        } else if (status == EcCalibratorStatus.Done) {
            // For example, Done with delayMs 120 stores a delay of 120, turns cancellation on and
            // marks the alternative method. The UI then shows the switch checked and enabled, with
            // the adjusted-by-millis subtitle for 120.
            accountManager.setEchoDelay(delayMs);
            accountManager.setEchoCancellationEnabled(true);
            accountManager.setUsingAlternativeEchoCancellation(true);
            checked = true;
            enabled = true;
            usingAlternative = true;
        } else if (status == EcCalibratorStatus.InProgress) {
            // Only inProgress is set: checked and enabled stay false, so the switch is disabled.
            // Because usingAlternative is false, the in-progress subtitle is shown.
            inProgress = true;
        } else if (status == EcCalibratorStatus.Failed) {
            // Failure clears both preferences and shows the retry dialog. The switch stays enabled
            // and unchecked with the unable-to-calibrate subtitle.
            accountManager.setEchoCancellationEnabled(false);
            accountManager.setUsingAlternativeEchoCancellation(false);
            showEchoCalibrationDialog(false, true, false);
            enabled = true;
            failed = true;
        }

        updateEchoCancellationUi(checked, enabled, usingAlternative, inProgress, failed, delayMs);
    }

    public final void disableEchoSwitch() {
        echoCancellationSwitch.setEnabled(false);
    }

    public final List<CaptionPreset> buildCaptionPresets() {
        // Five fixed presets. Constructor arguments are in the order text in, text out, background
        // in, background out, the same order setupCaptionPreview uses for the current preset.
        List<CaptionPreset> presets = new ArrayList<>(5);

        presets.add(new CaptionPreset(this.colorToHex(R.color.sorenson_chat_text_color_in_1), this.colorToHex(R.color.sorenson_chat_text_color_out_1),
                this.colorToHex(R.color.sorenson_chat_background_color_in_1), this.colorToHex(R.color.sorenson_chat_background_color_out_1)));
        presets.add(new CaptionPreset(this.colorToHex(R.color.sorenson_chat_text_color_in_2), this.colorToHex(R.color.sorenson_chat_text_color_out_2),
                this.colorToHex(R.color.sorenson_chat_background_color_in_2), this.colorToHex(R.color.sorenson_chat_background_color_out_2)));
        presets.add(new CaptionPreset(this.colorToHex(R.color.sorenson_chat_text_color_in_3), this.colorToHex(R.color.sorenson_chat_text_color_out_3),
                this.colorToHex(R.color.sorenson_chat_background_color_in_3), this.colorToHex(R.color.sorenson_chat_background_color_out_3)));
        presets.add(new CaptionPreset(this.colorToHex(R.color.sorenson_chat_text_color_in_4), this.colorToHex(R.color.sorenson_chat_text_color_out_4),
                this.colorToHex(R.color.sorenson_chat_background_color_in_4), this.colorToHex(R.color.sorenson_chat_background_color_out_4)));
        presets.add(new CaptionPreset(this.colorToHex(R.color.sorenson_chat_text_color_in_5), this.colorToHex(R.color.sorenson_chat_text_color_out_5),
                this.colorToHex(R.color.sorenson_chat_background_color_in_5), this.colorToHex(R.color.sorenson_chat_background_color_out_5)));
        return presets;
    }

    public final boolean hasCallRedirectionRole() {
        return this.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION);
    }

    public final boolean isRoleHeld(String role) {
        boolean isHeld = false;
        // RoleManager exists only from API 29. Older devices report the role as not held, and
        // requestCallRedirectRole then does nothing, so confirming the dialog there only stores
        // the preference.
        if (Build.VERSION.SDK_INT >= 29) {
            RoleManager roleManager = ContextCompat.getSystemService(this.getContext(), RoleManager.class);
            isHeld = roleManager.isRoleHeld(role);
        }
        return isHeld;
    }

    public final void refreshSwitches() {
        // Switch states come from AccountManager on every resume. setupCaptionPreview and
        // setupSwitchListeners then run in that order after the values are set.
        ringtoneSwitch.setChecked(accountManager.isDeviceRingtoneEnabled());
        captionsSwitch.setChecked(accountManager.isMyCaptionsEnabled());
        fullScreenSwitch.setChecked(accountManager.isIncomingCallFullScreen());
        callRedirectSwitch.setChecked(accountManager.isCallRedirectionEnabled());
        saveTranscriptsSwitch.setChecked(accountManager.isSaveCallTranscriptsEnabled());
        echoCancellationSwitch.setChecked(accountManager.isEchoCancellationEnabled());
        hapticSwitch.setChecked(accountManager.isHapticFeedbackEnabled());
        flashlightSwitch.setChecked(accountManager.isFlashlightOnIncomingCallEnabled());

        setupCaptionPreview();
        setupSwitchListeners();
    }

    public final void setupCaptionPreview() {
        // The stored font size and four color strings form the current preset, which the preset
        // row receives along with the five built-in ones.
        int fontSize = captionConfig.getFontSize();
        String textIn = captionConfig.getTextColorIn();
        String textOut = captionConfig.getTextColorOut();
        String bgIn = captionConfig.getBackgroundColorIn();
        String bgOut = captionConfig.getBackgroundColorOut();

        CaptionPreset currentPreset = new CaptionPreset(textIn, textOut, bgIn, bgOut);

        bubblePresetsView.setPresets(buildCaptionPresets(), currentPreset);

        // A new adapter is built on each resume, and the later preset and size handlers update
        // this one.
        captionAdapter = new CaptionAdapter();
        captionAdapter.setFontSize(fontSize);
        List<CaptionAdapter.CaptionItem> captions = buildCaptionItems(currentPreset);
        captionAdapter.setCaptions(captions);
        sampleCaptionsList.setAdapter(captionAdapter);
        // The slider is moved to the stored size after the adapter is built.
        captionSizeSlider.setValue(fontSize);
    }

    public final void refreshEchoCancellationState() {
        boolean calibrated = accountManager.isEchoCancellationEnabled();
        boolean useAlternativeMethod = accountManager.isUsingAlternativeEchoCancellation();
        int delay = accountManager.getEchoDelay();

        // The switch is checked only when cancellation is on and the delay is positive; for
        // example, cancellation on with a delay of 0 shows unchecked. It is always left enabled
        // here.
        if (calibrated && delay > 0) {
            updateEchoCancellationUi(true, true, useAlternativeMethod, false, false, delay);
        } else {
            updateEchoCancellationUi(false, true, useAlternativeMethod, false, false, delay);
        }
    }

    public final void startEchoCalibration() {
        // Any earlier registration under TAG is dropped before coreListener is added and the run
        // starts. The listener is removed again when audio shuts down or the fragment pauses.
        CoreWrapper.INSTANCE.removeCoreListener(TAG);
        CoreWrapper.INSTANCE.addCoreListener(TAG, coreListener);
        CoreWrapper.INSTANCE.startEchoCancellerCalibration();
    }

    public final void updateEchoCancellationUi(boolean checked,
                                           boolean enabled,
                                           boolean usingAlternative,
                                           boolean calibrationInProgress,
                                           boolean calibrationFailed,
                                           int delayMs) {
        String subtitle;

        // usingAlternative takes priority over the in-progress and failed flags. With a delay of 0
        // it shows the generic subtitle; any other delay shows the adjusted-by-millis text.
        if (usingAlternative) {
            subtitle = delayMs == 0
                    ? getString(R.string.alternative_echo_cancellation_subtitle)
                    : getString(R.string.adjusted_echo_by_millis, delayMs);
        } else if (calibrationInProgress) {
            subtitle = getString(R.string.echo_calibration_in_progress);
        } else if (calibrationFailed) {
            subtitle = getString(R.string.echo_unable_to_calibrate);
        } else {
            subtitle = getString(R.string.alternative_echo_cancellation_subtitle);
        }

        echoCancellationSwitch.setSubtitle(subtitle);
        echoCancellationSwitch.setChecked(checked);
        echoCancellationSwitch.setEnabled(enabled);
    }

    public final void showDrawOverlayPermissionDialog() {
        Bundle bundle = new Bundle();

        // An analytics event records which permission is being asked for before the dialog
        // appears.
        bundle.putString("name", "systemAlertWindow");
        AnalyticsTracker.logEventWithBundle("permission_requested", bundle);
        Logger.d("permission_requested");
        this.showConfirmDialog(
            R.string.pref_incoming_call_full_screen,
            R.string.msg_draw_on_top_permission,
            R.string.btn_go_to_settings,
            R.string.cancel,
            (dialog) -> this.onDrawOverlayConfirmed(dialog),
            (dialog) -> this.onDrawOverlayCancelled(dialog)
        );
    }

    public final void requestCallRedirectRole(String roleName) {
        if (Build.VERSION.SDK_INT >= 29) {
            // The host must be MainActivity for the toast path. If the role does not exist on this
            // device, a toast is shown instead of the request.
            if (isRoleAvailable(roleName)) {
                RoleManager roleManager = ContextCompat.getSystemService(getContext(), RoleManager.class);
                Intent intent = roleManager.createRequestRoleIntent(roleName);
                // Starts the system role request with request code 4324; the result is delivered
                // to onActivityResult under that code.
                startActivityForResult(intent, 4324);
            } else {
                ((MainActivity) getActivity()).showToast(getString(R.string.toast_redirection_unavailable));
            }
        }
    }

    public final boolean isRoleAvailable(String roleName) {
        boolean available = false;
        if (Build.VERSION.SDK_INT >= 29) {
            RoleManager roleManager = ContextCompat.getSystemService(this.getContext(), RoleManager.class);
            available = roleManager.isRoleAvailable(roleName);
        }
        return available;
    }

    /**
     * "In" colors go to the remote bubble and "Out" colors to the local bubble, and both bubbles
     * use the same sample text.
     */
    public final List<CaptionAdapter.CaptionItem> buildCaptionItems(CaptionPreset preset) {
        String mWordBgInHex = preset.getBackgroundColorIn();
        String mWordBgOutHex = preset.getBackgroundColorOut();
        String mWordTextInHex = preset.getTextColorIn();
        String mWordTextOutHex = preset.getTextColorOut();
        List<CaptionAdapter.CaptionItem> items = new ArrayList<>();

        // A null hex string becomes a null color on the item. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        Integer colorBgIn = mWordBgInHex != null ? Color.parseColor(mWordBgInHex) : null;
        Integer colorBgOut = mWordBgOutHex != null ? Color.parseColor(mWordBgOutHex) : null;
        Integer colorTextIn = mWordTextInHex != null ? Color.parseColor(mWordTextInHex) : null;
        Integer colorTextOut = mWordTextOutHex != null ? Color.parseColor(mWordTextOutHex) : null;

        items.add(new CaptionAdapter.CaptionItem(
                getString(R.string.pref_captions_default_text),
                null,
                null,
                R.layout.olelo_caption_bubble_remote,
                R.drawable.bkg_bubble_chat_remote,
                colorBgIn,
                colorTextIn));
        items.add(new CaptionAdapter.CaptionItem(
                getString(R.string.pref_captions_default_text),
                null,
                null,
                R.layout.olelo_caption_bubble_local,
                R.drawable.bkg_bubble_chat_local,
                colorBgOut,
                colorTextOut));

        return items;
    }

    public final void setCaptionsLanguage(String language) {
       // onCaptionsLanguageChanged is passed as the completion callback.
       olCaptionsSettings.setCaptionsLanguage(language, this::onCaptionsLanguageChanged);
    }

    public final void enableEchoSwitch() {
        // Re-enables the switch once calibration audio shuts down and unregisters the listener, so
        // it lasts for only one run.
        this.echoCancellationSwitch.setEnabled(true);
        CoreWrapper.INSTANCE.removeCoreListener(TAG);
    }

    public final void setupSwitchListeners() {
        ringtoneSwitch.setListener(new SwitchSettingListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                accountManager.setDeviceRingtoneEnabled(checked);
            }
        });

        captionsSwitch.setListener(new SwitchSettingListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                accountManager.setMyCaptionsEnabled(checked);
            }
        });

        fullScreenSwitch.setListener(new SwitchSettingListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // On API 29+ without overlay permission, nothing is written in either direction:
                // turning on shows the permission dialog, and turning off just returns. In that
                // case the enabled value is stored by onDrawOverlayConfirmed.
                if (Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(SettingsFragment.this.getContext())) {
                    if (checked) {
                        SettingsFragment.this.showDrawOverlayPermissionDialog();
                    }
                    return;
                }

                accountManager.setIncomingCallFullScreen(checked);
            }
        });

        callRedirectSwitch.setListener(new SwitchSettingListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // The superclass default runs first. Checking asks for confirmation before
                // anything is stored, while unchecking stores false immediately.
                super.onCheckedChanged(checked);
                if (checked) {
                    SettingsFragment.this.showCallRedirectionDialog();
                } else {
                    accountManager.setCallRedirectionEnabled(false);
                }
            }
        });

        saveTranscriptsSwitch.setListener(new SwitchSettingListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                accountManager.setSaveCallTranscriptsEnabled(checked);
            }
        });

        // When the flag is off, the echo switch keeps its layout visibility, gets no listener, and
        // its state refresh is skipped.
        if (FeatureFlags.INSTANCE.isEchoCancellationSettingEnabled()) {
            echoCancellationSwitch.setVisibility(View.VISIBLE);
            echoCancellationSwitch.setListener(new SwitchSettingListener() {
                @Override
                public void onToggled(boolean checked, boolean initiatedByUser) {
                    // Only toggles flagged as user-initiated act here; any other toggle returns
                    // without touching preferences or starting calibration.
                    if (!initiatedByUser) return;

                    if (checked) {
                        SettingsFragment.this.showEchoCalibrationDialog(true, false, false);
                    } else {
                        accountManager.setEchoCancellationEnabled(false);
                        // Turning off also clears the stored delay and the alternative flag, then
                        // refreshes the switch to unchecked and enabled.
                        SettingsFragment.this.resetEchoCalibration();
                    }
                }
            });

            SettingsFragment.this.refreshEchoCancellationState();
        }

        hapticSwitch.setListener(new SwitchSettingListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                accountManager.setHapticFeedbackEnabled(checked);
            }
        });

        flashlightSwitch.setListener(new SwitchSettingListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                accountManager.setFlashlightOnIncomingCallEnabled(checked);
            }
        });

        // Slider change listeners accumulate, so the old one is cleared first; otherwise each
        // resume would add one more size callback.
        captionSizeSlider.clearOnChangeListeners();
        captionSizeSlider.addOnChangeListener((slider, value, fromUser) -> onCaptionSizeChanged(slider, value, fromUser));
    }

    public final void highlightLanguageButton(MaterialButton selected, MaterialButton other) {
        // The chosen button gets the teal background with dark text, and the other gets white with
        // lighter text.
        selected.setBackgroundColor(tealColor);
        selected.setTextColor(blackColor84);
        other.setBackgroundColor(whiteColor);
        other.setTextColor(black60Color);
    }

    public final void resetEchoCalibration() {
        // After clearing, the refresh shows an unchecked, enabled switch with the generic
        // subtitle, because the alternative flag is false and the delay is 0.
        accountManager.setUsingAlternativeEchoCancellation(false);
        accountManager.setEchoDelay(0);
        accountManager.setEchoCancellationEnabled(false);
        refreshEchoCancellationState();
    }

    public final void showCallRedirectionDialog() {
        // OK requests the role if it is needed and stores redirection as enabled; Cancel unchecks
        // the switch.
        showConfirmDialog(
                R.string.pref_call_redirection,
                R.string.msg_call_redirection_confirmation,
                R.string.ok,
                R.string.cancel,
                this::onCallRedirectConfirmed,
                this::onCallRedirectCancelled);
    }

    /**
     * Registered only by startEchoCalibration and removed by enableEchoSwitch or onPause.
     */
    public CoreListener2 coreListener = new CoreListener2() {
        @Override
        public void onEcCalibrationAudioInit(Core core) {
            SettingsFragment.this.disableEchoSwitch();
            // While calibration audio runs, the switch shows checked but disabled with the
            // in-progress subtitle. usingAlternative is false, so that subtitle is not replaced.
            SettingsFragment.this.updateEchoCancellationUi(true, false, false, true, false, 0);
        }

        @Override
        public void onEcCalibrationAudioUninit(Core core) {
            // Audio shutdown re-enables the switch and unregisters this listener.
            SettingsFragment.this.enableEchoSwitch();
        }

        @Override
        public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
            SettingsFragment.this.applyCalibrationResult(status, delayMs);
        }
    };
}
