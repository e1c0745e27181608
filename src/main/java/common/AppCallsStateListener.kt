/*
 * Hears the in-call service's calls change: newData is the whole list as the screens draw it.
 */
package common

import com.evrevia.olelo.incall.model.AppCallWithPeerData

interface AppCallsStateListener {
    fun onAppCallsStateChanged(newData: List<AppCallWithPeerData>)
}
