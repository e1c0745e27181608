/*
 * Wires dependency injection into the E911 address bottom sheet. On attach it wraps the host
 * context once through ComponentManager, then runs the generated injector a single time, guarded
 * by the injected flag. The ComponentManager is created lazily under componentLock. getContext,
 * the layout inflater and the default view model factory all go through the wrapped context or the
 * component, so views and view models are built against it.
 */
package com.evrevia.olelo.signup.step4.e911;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.evrevia.olelo.base.dialog.BaseBottomSheetDialogFragment;

import app.core.ComponentManager;
import app.core.ContextUtils;
import app.core.GeneratedComponent;
import app.core.HiltViewModelFactories;
import app.core.OleloSignupE911AddressFragment_GeneratedInjector;
import app.core.Preconditions;
import app.core.UnsafeCasts;

public abstract class Hilt_OleloSignupE911AddressFragment
        extends BaseBottomSheetDialogFragment
        implements GeneratedComponent {

    /**
     * Volatile so that the unlocked null check in getComponentManager sees a fully published
     * instance.
     */
    public volatile ComponentManager componentManager;
    public ContextWrapper baseContext;
    public boolean injected = false;
    public final Object componentLock = new Object();
    /**
     * True only when the context found at first wrapping is a Hilt context; until then, getContext
     * returns null while the fragment has no context.
     */
    public boolean contextReady;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initBaseContext();
        injectOnce();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check allows a repeat attach only to the same activity as the context that was
        // already wrapped.
        ContextWrapper completed = baseContext;

        Preconditions
                .checkState(completed == null ||
                                ComponentManager.getActivityOf(completed) == activity,
                        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initBaseContext();
        injectOnce();
    }

    @Override
    public Context getContext() {
        // Before attach, super.getContext is null and contextReady is false, so null is returned
        // instead of wrapping a null context.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        initBaseContext();
        return baseContext;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone uses the component-aware inflater's context, so views inflated by this
        // fragment see the wrapped context.
        return inflater.cloneInContext(
                ComponentManager.createLayoutInflater(inflater, this)
        );
    }

    public final ComponentManager getComponentManager() {
        // Double-checked locking: the second null check inside the lock stops two threads from
        // each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ComponentManager createComponentManager() {
        return new ComponentManager(this);
    }

    public final void initBaseContext() {
        // Wraps only once; later calls keep the first wrapper and the first contextReady value.
        if (baseContext == null) {
            baseContext = ComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = ContextUtils.isHiltContext(super.getContext());
        }
    }

    public void injectOnce() {
        if (!injected) {
            // Set before injecting, so a call that arrives while injection is running does not
            // inject a second time.
            injected = true;
            ((OleloSignupE911AddressFragment_GeneratedInjector) generatedComponent())
                    .injectOleloSignupE911AddressFragment(
                            (OleloSignupE911AddressFragment)
                                    UnsafeCasts.unsafeCast(this)
                    );
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so that view models requested without an explicit factory
        // come from the component.
        return HiltViewModelFactories.createFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
