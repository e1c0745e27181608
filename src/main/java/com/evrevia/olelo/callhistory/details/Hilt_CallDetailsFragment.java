/*
 * Gives a call-details fragment its dependency-injection setup, built around a wrapped component
 * context. On attach, it creates that wrapped context once and then asks the component manager's
 * component to inject the fragment, at most once. Afterwards, getContext and the layout inflater
 * hand out the wrapped context instead of the raw one, and the default ViewModel factory is routed
 * through a helper. The component manager is created lazily under a lock. Injection depends on
 * super.onAttach having already supplied a base context.
 */
package com.evrevia.olelo.callhistory.details;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.core.CallDetailsFragment_GeneratedInjector;
import app.core.FragmentComponentManager;
import app.core.GeneratedComponentManager;
import app.core.HiltContextChecker;
import app.core.Preconditions;
import app.core.UnsafeCasts;
import app.core.ViewModelFactoryHelper;

public abstract class Hilt_CallDetailsFragment extends Fragment implements GeneratedComponentManager {
  public ContextWrapper componentContext;
  public volatile FragmentComponentManager componentManager;
  public final Object componentManagerLock = new Object();
  public boolean disableGetContext;
  public boolean injected = false;

  public final void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Remembered so that getContext can still return the wrapper after the base context is gone,
      // if the base context passed this check.
      disableGetContext = HiltContextChecker.isHiltContext(super.getContext());
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // A wrapper that already exists must belong to this same activity, so re-attaching the same
    // instance to a different activity fails the state check.
    boolean isExpectedWrappedContext = wrappedContext == null || FragmentComponentManager.unwrapActivity(wrappedContext) == activity;
    Preconditions.checkState(
        isExpectedWrappedContext,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle bundle) {
    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
    // Views inflated by this fragment get the component-aware context instead of the plain one.
    LayoutInflater cloned = inflater.cloneInContext(FragmentComponentManager.createLayoutInflater(inflater, this));
    return cloned;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ViewModelFactoryHelper.createViewModelFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public Context getContext() {
    // When detached, the base context is null: this returns null unless disableGetContext was set,
    // in which case the previously built wrapper is returned.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Double-checked locking: the volatile field lets later calls skip the lock, and the second null
   * check stops two threads from each creating a manager.
   */
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    // The flag is set before injecting, so the second onAttach overload, which also calls inject,
    // does nothing.
    if (!injected) {
      injected = true;
      ((CallDetailsFragment_GeneratedInjector) generatedComponent()).injectCallDetailsFragment((CallDetailsFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
