package com.evrevia.olelo.voicemail.list;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.evrevia.olelo.base.ActionRecyclerViewActivity;

import app.core.ComponentManager;
import app.core.Injection;
import app.core.VoicemailComponent;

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
    public void injectDependencies() {
        // The flag keeps injection to a single run per instance.
        if (!injected) {
            injected = true;
            VoicemailComponent voicemailComponent =
                    (VoicemailComponent) ((ComponentManager) Injection.from(this)).getComponent();
            // The cast requires the concrete activity to be a VoicemailActivity.
            voicemailComponent.inject((VoicemailActivity) Injection.from(this));
        }
    }

    public final void registerInjector() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        injectDependencies();
                    }
                });
    }
}
