/*
 * Supplies the step-three signup fragment with its dependency component. The first attach creates
 * the componentContext wrapper and then injects the fragment once through Step3FragmentInjector.
 * getContext and the layout inflater both hand out that wrapper. generatedComponent reads from a
 * component manager that is created on first use and then cached. ensureContext always runs before
 * inject on both attach paths.
 */
package com.evrevia.olelo.signup.step3;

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
import app.core.Step3FragmentInjector;
import app.core.UnsafeCasts;
import app.core.ViewModelFactories;

public abstract class Hilt_OleloSignupStep3Fragment extends BaseSlideFragment implements GeneratedComponentManager {
    public ContextWrapper componentContext;
    /**
     * Volatile, so a thread that skips the lock in getComponentManager still sees a completely
     * constructed manager.
     */
    public volatile FragmentComponentManager cachedComponentManager;
    public boolean contextReady;
    public final Object componentLock = new Object();
    /**
     * Never reset, so attaching again does not repeat injection.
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
        // A later attach must belong to the activity the existing wrapper came from; a different
        // activity makes the state check fail with the given message.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    public void inject() {
        if (!injected) {
            // The flag is marked before the injector call, so a nested attach during injection
            // cannot inject twice.
            injected = true;
            ((Step3FragmentInjector) generatedComponent()).injectOleloSignupStep3Fragment(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Once detached, report no context unless the wrapper should outlive the host.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        // ensureContext creates the wrapper only once, so a detached fragment with contextReady
        // true still returns the wrapper from its first attach.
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
        // Views inflated for this fragment get the wrapper context built from this inflater and
        // fragment, not the inflater's original context.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createInflaterContextWrapper(onGetLayoutInflater, this));
    }

    public FragmentComponentManager createComponentManager() {
        // Overridable factory; getComponentManager invokes it no more than once per fragment.
        return new FragmentComponentManager(this);
    }

    public final FragmentComponentManager getComponentManager() {
        // The first check avoids locking on every call; the second check inside componentLock
        // keeps two threads from both creating a manager.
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
            // contextReady is taken from the host context at the moment the wrapper is created and
            // is not changed later.
            contextReady = ContextHelper.isGetContextFixDisabled(super.getContext());
        }
    }
}
