/*
 * The log-in screen's progress, and what it reports once: a finished log-in.
 */
package com.evrevia.olelo.onboarding.login

enum class LoginScreenState {
    IDLE,
    IN_PROGRESS,
}

sealed interface LoginEvent {
    object LoginSuccess : LoginEvent
}
