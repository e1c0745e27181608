/*
 * Models the result of the step-two credential check as either the shared Success instance or a
 * Failed value that carries an error message and a flag saying whether to offer a login button.
 * The base constructor is private, so only these nested classes can extend it. isSuccess returns
 * the flag that each subclass fixes when it is built.
 */
package com.evrevia.olelo.signup.step2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.ErrorMessage;
import kotlin.jvm.internal.Intrinsics;

public abstract class SignupStep2Result {

    public final boolean success;

    private SignupStep2Result(boolean success) {
        this.success = success;
    }

    public final boolean isSuccess() {
        return success;
    }

    public static final class Success extends SignupStep2Result {
        /**
         * Success has no fields, so this one shared instance stands for every success.
         */
        public static final Success INSTANCE = new Success();

        private Success() {
            super(true);
        }
    }

    public static final class Failed extends SignupStep2Result {
        public final ErrorMessage error;
        public final boolean showLoginButton;

        public Failed(ErrorMessage error, boolean showLoginButton) {
            super(false);
            this.error = error;
            this.showLoginButton = showLoginButton;
        }

        public /* synthetic */ Failed(ErrorMessage errorMessage, boolean showLoginButton, int mask, DefaultConstructorMarker marker) {
            // Default-argument form: when bit value 2 is set in mask, showLoginButton becomes
            // false. For example, mask 2 with true yields false, while mask 0 keeps the value that
            // was passed.
            this(errorMessage, (mask & 2) != 0 ? false : showLoginButton);
        }

        public final ErrorMessage getError() {
            return error;
        }

        public final boolean getShowLoginButton() {
            return showLoginButton;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Failed)) {
                return false;
            }
            Failed failed = (Failed) other;
            // areEqual is null-safe and counts two null errors as equal.
            if (!Intrinsics.areEqual(error, failed.error)) {
                return false;
            }
            return showLoginButton == failed.showLoginButton;
        }

        @Override
        public int hashCode() {
            // Example: an error hashing to 10 with the flag set gives 10 * 31 + 1 = 311, and 310
            // when the flag is clear.
            return error.hashCode() * 31 + (showLoginButton ? 1 : 0);
        }

        @Override
        public String toString() {
            return "Failed(error=" + error + ", showLoginButton=" + showLoginButton + ")";
        }
    }
}
