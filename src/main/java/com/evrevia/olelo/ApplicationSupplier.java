/*
 * A zero-argument Kotlin function object whose shared INSTANCE returns the Application held by
 * OleloApplication's companion. OleloApplication passes it to LazyKt.lazy to build
 * applicationProvider.
 */
package com.evrevia.olelo;

import android.app.Application;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ApplicationSupplier extends Lambda<Application> implements Function0<Application> {
    public static final ApplicationSupplier INSTANCE = new ApplicationSupplier();

    public ApplicationSupplier() {
        super(0);
    }

    @Override
    public final Application invoke() {
        return OleloApplication.COMPANION.getApplication2();
    }
}
