/*
 * Returns the given activity's default view model factory each time it is invoked, throwing if
 * that is null; CallerIdActivity passes it to ViewModelLazy as the factory source.
 */
package com.evrevia.olelo.callerid;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Supplies the default view model provider factory of the given activity.
 * */
public final class DefaultViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public final ComponentActivity activity;


    public DefaultViewModelFactoryProvider(ComponentActivity $activity) {
        // Arity 0: the function takes no arguments.
        super(0);
        activity = $activity;
    }


    @Override
    public final ViewModelProvider.Factory invoke() {
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(factory, "defaultViewModelProviderFactory");
        return factory;
    }
}
