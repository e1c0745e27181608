/*
 * Call screen that adds live captions to the base call activity. When created with an active call,
 * it registers a core listener and builds a caption controller that feeds a caption display
 * fragment. It also wires the chat button to toggle captions and two buttons to resize caption
 * text; without an active call it finishes at once. The listener attaches the controller when a
 * call's streams run and detaches it when the call ends, is released or pauses. Turning captions
 * on needs confirmation in a dialog, and each accepted change restyles the chat button and starts
 * or stops CallNotifier, whose elapsed value getPrivacyQuantity returns.
 */
package com.evrevia.olelo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.captions.OleloCaptionDisplayFragment;

import app.core.ButtonStyler;
import app.core.CallNotifier;
import app.core.CaptionConfig;
import app.core.CaptionController;
import app.core.CoreListener2;
import app.core.CoreWrapper;
import app.core.DialogBuilder;
import app.core.Logger;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import org.linphone.call.CallActivity;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * captionConfig is injected during super.onCreate, which runs before onCreate builds the caption
 * controller from it.
 */
@AndroidEntryPoint(CallActivity.class)
public class OleloCallActivity extends Hilt_OleloCallActivity {
    public static CaptionController getCaptionController(OleloCallActivity obj) {
        return obj.captionController;
    }

    public static OleloCaptionDisplayFragment getCaptionFragment(OleloCallActivity obj) {
        return obj.captionFragment;
    }

    /**
     * Created only when onCreate finds an active call; otherwise it stays null, and onDestroy
     * guards its use by checking captionFragment.
     */
    public CaptionController captionController;
    @Inject public CaptionConfig captionConfig;
    public MaterialButton chatButton;
    /**
     * Local mirror of the caption state. It changes only when the controller's setCaptionsEnabled
     * returns true.
     */
    public boolean captionsEnabled = false;
    public MaterialButton largerTextButton;
    public OleloCaptionDisplayFragment captionFragment;
    public MaterialButton smallerTextButton;
    /**
     * A fresh id from View.generateViewId replaces the layout id on the chat button, so
     * findViewById(R.id.chat) no longer finds this button afterwards.
     */
    public int chatButtonId;

    public static final String TAG2 = "OleloCallActivity";
    public final CoreListener2 callStateListener = new CoreListener2() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // On StreamsRunning the controller attaches to the call. If the fragment exists, its
            // captions are enabled when the core is in a conference and disabled otherwise.
            if (state == Call.State.StreamsRunning) {
                OleloCallActivity.getCaptionController(OleloCallActivity.this).attachCall(call);
                if (OleloCallActivity.getCaptionFragment(OleloCallActivity.this) != null) {
                    OleloCallActivity.getCaptionFragment(OleloCallActivity.this).setCaptionsEnabled(core.isInConference());
                    return;
                }
                return;
            }
            // Each of these four states detaches the call from the controller. Every other state
            // changes nothing.
            if (state == Call.State.End || state == Call.State.Released || state == Call.State.Pausing || state == Call.State.Paused) {
                OleloCallActivity.getCaptionController(OleloCallActivity.this).detachCall(call);
            }
        }
    };

    private void enableCaptions(AlertDialog dialog) {
        // The flag, the button style and the notifier change only if the controller accepts the
        // change. The dialog is dismissed either way.
        if (this.captionController.setCaptionsEnabled(true)) {
            this.captionsEnabled = true;
            ButtonStyler.INSTANCE.apply(this.chatButton, true, true);
            CallNotifier.INSTANCE.start();
        }
        dialog.dismiss();
    }

    private void toggleCaptions(View view) {
        // Turning captions off takes effect at once. Turning them on opens the confirmation
        // dialog: its positive action calls enableCaptions, and its negative action just dismisses
        // it.
        if (this.captionsEnabled) {
            if (this.captionController.setCaptionsEnabled(false)) {
                this.captionsEnabled = false;
                ButtonStyler.INSTANCE.apply(this.chatButton, false, true);
                CallNotifier.INSTANCE.stop();
                return;
            }
            return;
        }
        DialogBuilder.showConfirmDialog(this, getString(R.string.turn_off_captions_title), getString(R.string.confirmation_caption_privacy), getString(R.string.turn_off_captions_button), getString(R.string.cancel), true, true, dialog -> enableCaptions(dialog), Dialog::dismiss);
    }

    private void enlargeCaptionText(View view) {
        this.captionFragment.changeFontSize(true);
    }

    private void shrinkCaptionText(View view) {
        this.captionFragment.changeFontSize(false);
    }

    @Override
    public void refreshCallerDisplay() {
        // The controller gets the current active call before the base refresh runs.
        this.captionController.updateCall(CoreWrapper.INSTANCE.getActiveCall());
        super.refreshCallerDisplay();
    }

    public final void initChatButton() {
        MaterialButton materialButton = (MaterialButton) findViewById(R.id.chat);
        this.chatButton = materialButton;
        this.chatButtonId = View.generateViewId();
        materialButton.setId(this.chatButtonId);
        this.chatButton.setOnClickListener(view -> toggleCaptions(view));
    }

    public final void initTextSizeButtons() {
        this.largerTextButton = (MaterialButton) findViewById(R.id.olelo_larger_text);
        this.largerTextButton.setOnClickListener(view -> enlargeCaptionText(view));
        this.smallerTextButton = (MaterialButton) findViewById(R.id.olelo_smaller_text);
        this.smallerTextButton.setOnClickListener(view -> shrinkCaptionText(view));
    }

    public final void hideContactViews() {
        try {
            findViewById(R.id.contact_picture).setVisibility(8);
            findViewById(R.id.pause).setVisibility(8);
        } catch (Exception e) {
        }
    }

    @Override
    public int getPrivacyQuantity() {
        // Stopping first fixes the elapsed value at this moment; it is then narrowed to int.
        CallNotifier.INSTANCE.stop();
        return (int) CallNotifier.INSTANCE.getElapsed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // keep screen on, show when locked, turn screen on and dismiss keyguard
            getWindow().addFlags(6815872);
        } catch (Exception e) {
            Logger.logException(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Left empty, so a back press does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("OleloCallActivity started.");
        super.onCreate(savedInstanceState);
        // Without an active call nothing is built and the activity finishes, leaving
        // captionFragment and captionController null.
        if (CoreWrapper.INSTANCE.getActiveCall() != null) {
            Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());
            // Registered under TAG2, the key onDestroy uses to remove it.
            CoreWrapper.INSTANCE.addCoreListener(TAG2, this.callStateListener);
            this.captionFragment = new OleloCaptionDisplayFragment();
            this.captionController = new CaptionController(getApplicationContext(), this.captionConfig);
            // The fragment's handler is added as a listener before the controller starts.
            this.captionController.addListener(this.captionFragment.getCaptionHandler());
            this.captionController.start();
            hideContactViews();
            initChatButton();
            initTextSizeButtons();
            // The fragment is added to the olelo_caption_display container under a fixed tag.
            getSupportFragmentManager().beginTransaction().add(R.id.olelo_caption_display, this.captionFragment, "standardCaptionDisplayFragment").commit();
            return;
        }
        Logger.warn("OleloCallActivity started without an active call. Finishing.");
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("%s - %s", getClass().getSimpleName(), hashCode());
        // captionFragment is non-null only when onCreate built both it and the controller, so this
        // one check guards both calls.
        if (this.captionFragment != null) {
            this.captionController.removeListener(this.captionFragment.getCaptionHandler());
            this.captionController.release();
        }
        this.largerTextButton = null;
        this.smallerTextButton = null;
        if (this.callStateListener != null) {
            CoreWrapper.INSTANCE.removeCoreListener(TAG2);
        }
    }
}
