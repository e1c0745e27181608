/*
 * Hears the app status events of the kinds it names from the AppStatusCenter.
 */
package common

import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import kotlin.reflect.KClass

interface AppStatusEventListener {
    fun getEventClasses(): List<KClass<out AppStatusCheck>>

    fun onAppStatusEvents(events: List<AppStatusCheck>)
}
