/*
 * Entry application class whose onCreate runs the full initialize only in the main process, the
 * one whose name equals the package name.
 */
package com.evrevia.olelo;

import android.app.Application;

import app.core.Intrinsics;

public final class OleloHiltApplication extends Hilt_OleloHiltApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Intrinsics.areEqual(getPackageName(), Application.getProcessName())) {
            initialize();
        }
    }
}
