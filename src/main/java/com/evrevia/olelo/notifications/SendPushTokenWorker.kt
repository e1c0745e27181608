/*
 * Registers the device's push token with the backend as a WorkManager job. buildRequest creates a
 * one-time request that runs only while the network is connected. doWork picks the messaging
 * platform, gets a token from Firebase directly or through a callback for Amazon, and sends it
 * through an API object built on first use. A thrown error or an unsuccessful API result asks
 * WorkManager to retry, while an unknown platform ends the work as failed.
 */
package com.evrevia.olelo.notifications

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import com.evrevia.olelo.api.model.OleloPushRegistrationFactory
import app.core.PushProvider as PushMessagingPlatform
import common.Api
import common.ApiFactory
import app.core.Logger
import kotlinx.coroutines.suspendCancellableCoroutine

class SendPushTokenWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
    private val apiFactory: ApiFactory,
    private val pushRegistrationFactory: OleloPushRegistrationFactory,
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        fun buildRequest(): OneTimeWorkRequest {
            val constraints = Constraints
                .Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            return OneTimeWorkRequest.Builder(SendPushTokenWorker::class.java)
                .setConstraints(constraints)
                .build()
        }
    }

    /**
     * Built lazily, so the factory is called only once a token actually reaches invokeApi, and at
     * most once per worker instance.
     */
    private val api: Api by lazy {
        apiFactory.create()
    }

    override suspend fun doWork(): Result {
        Logger.i("[worker] running olelo-send-push-token-worker")
        // Catches failures during token retrieval, which invokeApi's own handler does not cover,
        // so those also lead to a retry.
        return try {
            registerToken()
        } catch (t: Throwable) {
            Logger.w(t, "[worker] Something went wrong while trying to register the push token")
            Result.retry()
        }
    }

    private suspend fun invokeApi(token: String) =
        try {
            val pushRegistration = pushRegistrationFactory.create(token)
            val result = api.registerPushToken(pushRegistration)
            // A non-success result does not throw, so it is checked here and mapped to retry
            // rather than failure.
            if (result.isSuccessful) {
                Logger.i("[worker] Push token was registered successfully")
                Result.success()
            } else {
                Logger.w("[worker] Something went wrong while trying to register the push token: ${result.errorBody()?.string()}")
                Result.retry()
            }
        } catch (t: Throwable) {
            Logger.w(t, "[worker] Something went wrong while trying to register the push token")
            Result.retry()
        }

    private suspend fun registerToken(): Result {
        val token =
            when (PushMessagingPlatform.getProvider(appContext)) {
                PushMessagingPlatform.FIREBASE -> {
                    Logger.i("[worker] registering firebase token")
                    FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true)
                    PushTokenProvider.getFirebaseToken()
                }

                PushMessagingPlatform.AMAZON -> {
                    Logger.i("[worker] registering amazon token")
                    // Suspends until the callback-based registration delivers the token
                    suspendCancellableCoroutine { continuation ->
                        PushTokenProvider.initMessaging(
                            appContext,
                            TokenCallback(continuation),
                        )
                    }
                }

                else -> {
                    Logger.w("[worker] Unknown platform detected. Cannot register token.")
                    // Returns from registerToken directly and skips invokeApi; failure tells
                    // WorkManager not to retry this request.
                    return Result.failure()
                }
            }

        return invokeApi(token)
    }
}
