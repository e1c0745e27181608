package com.evrevia.olelo.callerid;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.core.rz1;
import app.core.zc1;
import app.core.zt1;

/**
 * Supplies the default view model provider factory of the given activity.
 * */
public final class DefaultViewModelFactoryProvider extends rz1<ViewModelProvider.Factory> implements zc1<ViewModelProvider.Factory> {
    public final ComponentActivity activity;


    public DefaultViewModelFactoryProvider(ComponentActivity $activity) {
        super(0);
        activity = $activity;
    }


    /**
     * Asks the activity on every call; nothing is cached here, so the current default factory is
     * always returned.
     */
    @Override
    public final ViewModelProvider.Factory invoke() {
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        zt1.f(factory, "defaultViewModelProviderFactory");
        return factory;
    }
}
