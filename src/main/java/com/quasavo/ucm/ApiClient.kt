package com.quasavo.ucm

import android.content.Context

/**
 * The identifiers the consent backend knows this app by; ComponentManager sends them with each
 * request once init has stored them.
 */
object ApiClient {
    @Volatile
    var appId: String? = null
        private set

    @Volatile
    var clientId: String? = null
        private set

    fun init(context: Context, appId: String, clientId: String) {
        this.appId = appId
        this.clientId = clientId
    }
}
