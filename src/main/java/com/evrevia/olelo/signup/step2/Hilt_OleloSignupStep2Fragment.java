/*
 * Supplies the step-two signup fragment with its dependency component. On attach it wraps the host
 * context in componentContext and then injects the fragment once through Step2FragmentInjector.
 * That same wrapper is returned by getContext and used for layout inflation. The component manager
 * behind generatedComponent is created lazily and cached for the fragment's lifetime. Both attach
 * paths call ensureContext before inject, so the wrapper exists before any component is requested.
 */
package com.evrevia.olelo.signup.step2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.evrevia.olelo.signup.BaseSlideFragment;

import app.core.ContextHelper;
import app.core.FragmentComponentManager;
import app.core.GeneratedComponentManager;
import app.core.Preconditions;
import app.core.Step2FragmentInjector;
import app.core.UnsafeCasts;
import app.core.ViewModelFactories;

public abstract class Hilt_OleloSignupStep2Fragment extends BaseSlideFragment implements GeneratedComponentManager {
    public ContextWrapper componentContext;
    /**
     * Volatile, so the unlocked read in getComponentManager sees a fully built manager from any
     * thread.
     */
    public volatile FragmentComponentManager cachedComponentManager;
    public boolean contextReady;
    public final Object componentLock = new Object();
    /**
     * Once true it stays true, so the fragment is injected at most once even if it is attached
     * again.
     */
    public boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContext;
        // A second attach is accepted only for the same activity: a wrapper left from an earlier
        // attach must lead back to this activity, or the state check fails with the given message.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    public void inject() {
        if (!injected) {
            // The flag is set before the injector runs, so a re-entrant attach during injection
            // cannot inject a second time.
            injected = true;
            ((Step2FragmentInjector) generatedComponent()).injectOleloSignupStep2Fragment(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Once detached, report no context unless the wrapper should outlive the host.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        // The wrapper is built once and reused, so after detach a fragment with contextReady true
        // keeps returning its earlier wrapper.
        ensureContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // The clone makes views inflated for this fragment receive the wrapper context built from
        // this inflater and fragment, instead of the inflater's plain context.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createInflaterContextWrapper(onGetLayoutInflater, this));
    }

    public FragmentComponentManager createComponentManager() {
        // Overridable hook; getComponentManager calls it at most once for each fragment.
        return new FragmentComponentManager(this);
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking: the outer check skips the lock once a manager exists, and the
        // inner check under componentLock stops two racing threads from each creating one.
        if (cachedComponentManager == null) {
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    public final void ensureContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // contextReady is read from the host context only when the wrapper is first made and
            // is never updated afterwards.
            contextReady = ContextHelper.isGetContextFixDisabled(super.getContext());
        }
    }
}
