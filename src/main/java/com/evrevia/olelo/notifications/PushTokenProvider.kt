/*
 * Either starts A3L messaging with a callback that hands back the token, or fetches the Firebase
 * token directly by suspending on its task.
 */
package com.evrevia.olelo.notifications

import android.content.Context
import com.amazon.A3L.messaging.A3LMessaging
import com.google.firebase.messaging.FirebaseMessaging
import app.core.Logger
import kotlinx.coroutines.tasks.await

object PushTokenProvider {

    fun initMessaging(context: Context, onTokenRetriever: (String) -> Unit) {
        A3LMessaging.init(context, TokenInitCallback(onTokenRetriever))
    }

    suspend fun getFirebaseToken(): String {
        Logger.i("[push] fetching firebase push token")
        val token = FirebaseMessaging.getInstance().token.await()
        Logger.i("[push] fetched firebase push token")
        // Throws NullPointerException if the task completed with a null token.
        return token!!
    }
}
