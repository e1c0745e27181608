/*
 * Hilt application entry point whose onCreate calls initialize() only when the process name equals
 * the package name.
 */
package com.evrevia.olelo

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(OleloApplication::class)
class OleloHiltApplication : Hilt_OleloHiltApplication() {
    override fun onCreate() {
        super.onCreate()
        // Initialize only in the main process
        if (packageName == Application.getProcessName())
            initialize()
    }
}
