package com.evrevia.olelo.callerid;

import androidx.activity.ComponentActivity;

import app.core.d55;
import app.core.rz1;
import app.core.zc1;
import app.core.zt1;

/**
 * Supplies the view model store of the given activity.
 * */
public final class ViewModelStoreProvider extends rz1<d55> implements zc1<d55> {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity $activity) {
        super(0);
        activity = $activity;
    }


    /**
     * Reads the activity's store on every call, tying the view model to that activity.
     */
    @Override
    public final d55 invoke() {
        d55 viewModelStore = activity.getViewModelStore();
        zt1.f(viewModelStore, "viewModelStore");
        return viewModelStore;
    }
}
