/*
 * A Gson model holding three nullable values read from the keys stacktraceContains, exception and
 * restartApp, exposed only through read-only getters.
 */
package com.evrevia.olelo.featureflag.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SuppressedCrashExceptionData {
    @SerializedName("exception")
    private final String exception;
    @SerializedName("restartApp")
    private final Boolean restartApp;
    @SerializedName("stacktraceContains")
    private final String stacktraceContains;

    public final String getException() {
        return this.exception;
    }

    public final Boolean getRestartApp() {
        return this.restartApp;
    }

    public final String getStacktraceContains() {
        return this.stacktraceContains;
    }

    public SuppressedCrashExceptionData(String stacktraceContains, String exception, Boolean restartApp) {
        this.stacktraceContains = stacktraceContains;
        this.exception = exception;
        this.restartApp = restartApp;
    }

    public SuppressedCrashExceptionData() {
        // Mask 7 defaults all three arguments, which leaves both strings null and restartApp
        // FALSE. Gson uses a no-arg constructor when one exists, so a JSON object without the
        // restartApp key still reads as FALSE instead of null.
        this(null, null, null, 7, null);
    }

    public SuppressedCrashExceptionData(String stacktraceContains, String exception, Boolean restartApp, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? null : stacktraceContains, (i & 2) != 0 ? null : exception, (i & 4) != 0 ? Boolean.FALSE : restartApp);
    }
}
