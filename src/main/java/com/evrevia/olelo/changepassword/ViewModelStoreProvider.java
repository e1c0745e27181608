package com.evrevia.olelo.changepassword;

import androidx.activity.ComponentActivity;

import app.core.Function0;
import app.core.Intrinsics;
import app.core.LambdaBase;
import app.core.ModelStore;

/**
 * Supplies the activity's view model store lazily. The store is read only when the view model is
 * first requested, not at construction.
 */
public final class ViewModelStoreProvider extends LambdaBase<ModelStore> implements Function0<ModelStore> {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ModelStore invoke() {
        ModelStore viewModelStore = this.activity.getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
        return viewModelStore;
    }
}
