/*
 * The main screens that carry an in-app badge count.
 */
package com.evrevia.olelo.main

enum class AppScreenType {
    CALLS_HISTORY,
    VOICEMAIL,
}
