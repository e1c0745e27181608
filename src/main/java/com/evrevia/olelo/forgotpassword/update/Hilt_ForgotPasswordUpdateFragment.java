/*
 * Gives the forgot-password update fragment a dependency-injection component and injects the
 * fragment when it attaches. Each onAttach overload first wraps the host context via initContext,
 * then calls inject. inject gets the component from a component manager that is built lazily under
 * a lock. That wrapped context is also what getContext hands out, while the layout inflater is
 * cloned with a fresh wrapper tied to this fragment.
 */
package com.evrevia.olelo.forgotpassword.update;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.evrevia.olelo.signup.BaseSlideFragment;

import app.core.DefaultViewModelFactories;
import app.core.ForgotPasswordUpdateFragment_GeneratedInjector;
import app.core.FragmentComponentManager;
import app.core.FragmentGetContextFix;
import app.core.GeneratedComponentManager;
import app.core.Preconditions;
import app.core.UnsafeCasts;

public abstract class Hilt_ForgotPasswordUpdateFragment extends BaseSlideFragment implements GeneratedComponentManager {
    /**
     * Volatile because componentManager reads it without the lock first and must see a manager
     * that is completely built.
     */
    public volatile FragmentComponentManager componentManager;
    public ContextWrapper componentContext;
    public boolean isSafeContext;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passes on the first attach, when no wrapper exists yet. On a repeat attach it throws
        // unless the existing wrapper's activity is the one being attached, since that wrapper is
        // kept for the fragment's lifetime.
        Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    public void inject() {
        // Guards against double injection, because both attach overloads reach this method.
        if (this.injected) {
            return;
        }
        this.injected = true;
        ((ForgotPasswordUpdateFragment_GeneratedInjector) generatedComponent()).injectForgotPasswordUpdateFragment((ForgotPasswordUpdateFragment) UnsafeCasts.unsafeCast(this));
    }

    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        // Before attach there is no context, unless the get-context fix is disabled
        if (super.getContext() == null && !this.isSafeContext) {
            return null;
        }
        // initContext only builds the wrapper when none exists, so repeated calls return one
        // shared object.
        initContext();
        return this.componentContext;
    }

    @Override // androidx.fragment.app.Fragment
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // app.core.GeneratedComponentManager
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override // androidx.fragment.app.Fragment
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning keeps the parent inflater's settings but inflates views with a wrapper bound to
        // this fragment.
        return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                // Rechecked inside the lock so that only one manager is created even when several
                // threads race past the first null check.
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

    public final void initContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Stored with the wrapper; getContext uses it to decide whether a context may be
            // returned before attach.
            this.isSafeContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
