/*
 * The kinds of button a dialog can show: the main action, a secondary or neutral one, and a
 * destructive one.
 */
package com.evrevia.olelo.compose.views

enum class AppButtonType {
    DEFAULT,
    SECONDARY,
    NEUTRAL,
    DESTRUCTIVE,
}
