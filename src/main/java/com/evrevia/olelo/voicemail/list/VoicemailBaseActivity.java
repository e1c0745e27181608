package com.evrevia.olelo.voicemail.list;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.evrevia.olelo.base.ActionRecyclerViewActivity;

import android.view.View;

import com.evrevia.olelo.R;

import app.core.VoicemailComponent;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects dependencies as soon as a context is available, so fields are set before subclass code
 * uses them.
 */
public abstract class VoicemailBaseActivity<T> extends ActionRecyclerViewActivity<T> {
    public boolean injected = false;

    public VoicemailBaseActivity() {
        // Runs in the constructor so the listener is registered before the context becomes
        // available.
        registerInjector();
    }

    @Override
    public void inject() {
        // The flag keeps injection to a single run per instance.
        if (!injected) {
            injected = true;
            VoicemailComponent voicemailComponent =
                    (VoicemailComponent) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            // The cast requires the concrete activity to be a VoicemailActivity.
            voicemailComponent.inject((VoicemailActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    public final void registerInjector() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                });
    }

    /** The header row shown while no voicemail is selected. */
    public final View getDefaultHeader() {
        return findViewById(R.id.voicemail_default_header);
    }

    /** The header row shown in selection mode. */
    public final View getSelectionHeader() {
        return findViewById(R.id.voicemail_selection_header);
    }

    /** The hint to pick voicemails, shown while none is picked. */
    public final View getSelectionHint() {
        return findViewById(R.id.voicemail_selection_hint);
    }

    /** The number of picked voicemails, shown once one is picked. */
    public final View getSelectionCountView() {
        return findViewById(R.id.voicemail_selection_count);
    }
}
