/*
 * Hears a status check's new value.
 */
package common

import com.evrevia.olelo.appstatus.checks.AppStatusCheck

interface StatusChangeListener {
    fun onStatusChanged(status: AppStatusCheck, value: Boolean)
}
