/*
 * Supplies CreationExtras to a ViewModelLazy. It uses the wrapped provider's extras when a
 * provider is set and returns a non-null value, and otherwise falls back to the activity's default
 * creation extras. ChangePasswordActivity passes null as the provider, so the defaults are used
 * there.
 */
package com.evrevia.olelo.changepassword;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class CreationExtrasProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    public final Function0 extrasProvider;
    public final ComponentActivity activity;

    public CreationExtrasProvider(Function0 function0, ComponentActivity componentActivity) {
        super(0);
        extrasProvider = function0;
        activity = componentActivity;
    }

    @Override
    public final CreationExtras invoke() {
        CreationExtras extras = null;
        if (extrasProvider != null) {
            extras = (CreationExtras) extrasProvider.invoke();
        }

        if (extras == null) {
            extras = activity.getDefaultViewModelCreationExtras();
            // Throws if the activity reports no default extras, so the method never returns null.
            Intrinsics.checkNotNullExpressionValue(extras, "this.defaultViewModelCreationExtras");
        }

        return extras;
    }
}
