/*
 * The analytics funnels a screen can belong to. value is the funnel name sent with each funnel
 * event; stepName is the same string under the name some callers use.
 */
package com.evrevia.olelo.utils

enum class AnalyticsFunnelStep(val value: String) {
    SIGNUP("signup");

    val stepName: String get() = value
}
