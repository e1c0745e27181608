package com.evrevia.olelo.changepassword;

import androidx.activity.ComponentActivity;

import app.core.Function0;
import app.core.Intrinsics;
import app.core.LambdaBase;
import app.core.ModelCreationExtras;

/**
 * Picks the creation extras: the given provider's value when it yields one, otherwise the
 * activity's defaults.
 */
public final class CreationExtrasProvider extends LambdaBase<ModelCreationExtras> implements Function0<ModelCreationExtras> {
    public final Function0 extrasProvider;
    public final ComponentActivity activity;

    public CreationExtrasProvider(Function0 function0, ComponentActivity componentActivity) {
        super(0);
        extrasProvider = function0;
        activity = componentActivity;
    }

    @Override
    public final ModelCreationExtras invoke() {
        ModelCreationExtras extras = null;
        // A null provider and a null result both fall back to the defaults. ChangePasswordActivity
        // passes null, so it always gets the defaults.
        if (extrasProvider != null) {
            extras = (ModelCreationExtras) extrasProvider.invoke();
        }

        if (extras == null) {
            extras = activity.getDefaultViewModelCreationExtras();
            Intrinsics.checkNotNullExpressionValue(extras, "this.defaultViewModelCreationExtras");
        }

        return extras;
    }
}
