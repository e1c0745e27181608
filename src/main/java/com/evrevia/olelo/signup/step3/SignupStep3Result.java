/*
 * Models the result of the step-three identity check as either the shared Success instance or a
 * Failed value holding an error message. The base constructor is private, so only these nested
 * classes can extend it.
 */
package com.evrevia.olelo.signup.step3;

import app.core.ErrorMessage;
import kotlin.jvm.internal.Intrinsics;

public abstract class SignupStep3Result {

    public final boolean success;

    private SignupStep3Result(boolean success) {
        this.success = success;
    }

    public final boolean isSuccess() {
        return success;
    }

    public static final class Success extends SignupStep3Result {
        /**
         * Success has no fields, so one shared instance stands for every success.
         */
        public static final Success INSTANCE = new Success();

        private Success() {
            super(true);
        }
    }

    public static final class Failed extends SignupStep3Result {
        public final ErrorMessage error;

        public Failed(ErrorMessage error) {
            super(false);
            this.error = error;
        }

        public final ErrorMessage getError() {
            return error;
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
            // Two Failed values are equal when their messages are equal, with null matching null.
            if (!Intrinsics.areEqual(error, failed.error)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Uses only the message's hash, which matches equals, since equals compares nothing
            // else.
            return error.hashCode();
        }

        @Override
        public String toString() {
            return "Failed(error=" + error + ")";
        }
    }
}
