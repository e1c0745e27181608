/*
 * One condition of the app's health. invoke gives its current value; while that differs from
 * isSatisfied, the status event is in force. The check tells its listener when the value changes.
 */
package common

import com.evrevia.olelo.appstatus.checks.AppStatusCheck

interface StatusCheck {
    val status: AppStatusCheck

    val isSatisfied: Boolean

    fun register(listener: StatusChangeListener)

    operator fun invoke(): Boolean
}
