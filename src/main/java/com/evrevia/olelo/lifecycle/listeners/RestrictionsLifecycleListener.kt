/*
 * Re-reads app restrictions when the user logs out, and holds a broadcast receiver whose onReceive
 * does the same refresh. The foreground and background callbacks only defer to the
 * AppLifecycleListener defaults.
 */
package com.evrevia.olelo.lifecycle.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import common.AppLifecycleListener
import common.Clearable
import common.RestrictionsReader

class RestrictionsLifecycleListener
@Inject
constructor(@ApplicationContext val context: Context, val appRestrictionsReader: RestrictionsReader) :
    AppLifecycleListener, Clearable {
    val broadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                appRestrictionsReader.refresh()
            }
        }

    // The base handler runs first, and then the restrictions are read again.
    override fun onLoggedOut(userLoggedIn: Boolean) {
        super.onLoggedOut(userLoggedIn)
        appRestrictionsReader.refresh()
    }

    override fun onForeground(userLoggedIn: Boolean) {
        super.onForeground(userLoggedIn)
    }

    override fun onBackground(userLoggedIn: Boolean) {
        super.onBackground(userLoggedIn)
    }
}
