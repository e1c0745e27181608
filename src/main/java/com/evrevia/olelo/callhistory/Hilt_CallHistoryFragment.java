/*
 * Supplies a fragment's Hilt component and context wrapper, and injects CallHistoryFragment once
 * on attach. Both onAttach variants create the wrapper around the host context, then run
 * injection. getContext, the layout inflater and the default view model factory all go through
 * that wrapper or component, so members resolve from the fragment's component. The component
 * manager is created lazily on first use.
 */
package com.evrevia.olelo.callhistory;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import core.CallHistoryFragmentInjector;
import core.DefaultViewModelFactories;
import core.FragmentComponentManager;
import core.FragmentGetContextFix;
import core.GeneratedComponentManager;
import core.Preconditions;
import core.UnsafeCasts;

public abstract class Hilt_CallHistoryFragment extends Fragment implements GeneratedComponentManager {

    /**
     * Volatile so the double-checked locking in getComponentManager publishes the manager safely
     * to other threads.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injectionDone;

    public ContextWrapper contextWrapper;
    public boolean wrapperFromParent;

    public Hilt_CallHistoryFragment() {
        super();
        this.injectionDone = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Fails if the fragment was already wrapped for a different activity, since the cached
        // wrapper would point at the old host.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectFragment();
    }

    private void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Records whether the library's getContext fix is disabled; when it is, getContext
            // keeps returning the wrapper even after the fragment is detached.
            this.wrapperFromParent = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // With the fix active, a detached fragment reports a null context like a plain Fragment,
        // rather than handing out a stale wrapper.
        if (super.getContext() == null && !wrapperFromParent) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater see the wrapped context, so they can be injected
        // from the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public void injectFragment() {
        // Guards against running injection twice when both onAttach overloads fire for one attach.
        if (!this.injectionDone) {
            this.injectionDone = true;
            ((CallHistoryFragmentInjector) generatedComponent())
                    .injectCallHistoryFragment((CallHistoryFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
