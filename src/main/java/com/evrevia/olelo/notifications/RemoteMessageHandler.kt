/*
 * Processes incoming remote push messages, each one on its own coroutine in an IO scope backed by
 * a SupervisorJob. Every message is first reported to call analytics and logged with its delivery
 * stats. It is then routed by its payload type to call, text, picture, voicemail or remote-command
 * handling, and the app badge is refreshed last. Any failure during routing is caught, logged and
 * recorded in Crashlytics. The handlers share the injected notification, Linphone, WorkManager,
 * login and blocked-caller services.
 */
package com.evrevia.olelo.notifications

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.amazon.A3L.messaging.RemoteMessage
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.evrevia.olelo.AppBadge
import com.evrevia.olelo.api.UploadLogsWorker
import com.evrevia.olelo.auth.LogoutManager
import com.evrevia.olelo.block.BlockedCallersRegistry
import com.evrevia.olelo.lifecycle.service.AppServiceType
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.linphone.LinphoneLifecycle
import com.evrevia.olelo.onboarding.LoginService
import com.evrevia.olelo.telecom.CallAnalyticsEvent
import com.evrevia.olelo.telecom.CallAnalyticsEventReporter
import com.evrevia.olelo.voicemail.RefreshVoicemailsWorker
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import common.Analytics
import common.ServiceRegistry as AppServiceStarter
import common.Clearable
import o.DebugLogging
import o.DispatcherProvider
import app.core.Logger
import o.MapFormatter
import o.getPushPayloadCallId
import o.getPushPayloadSentTime
import o.getPushPayloadType
import org.linphone.core.RegistrationState
import org.linphone.notifications.NotificationsManager

/**
 * Handle remote messages
 */
@Singleton
class RemoteMessageHandler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val notificationsManager: NotificationsManager,
    private val linphoneLifecycle: LinphoneLifecycle,
    private val linphoneApi: LinphoneApi,
    private val workManager: WorkManager,
    private val loginService: LoginService,
    private val appBadge: AppBadge,
    private val blockedCallersRegistry: BlockedCallersRegistry,
    private val logoutManager: LogoutManager
) : Clearable {
    /**
     * The SupervisorJob keeps one launched message's failure from cancelling the scope or the
     * other messages still being processed.
     */
    private val scope = CoroutineScope(DispatcherProvider.io() + SupervisorJob())

    /**
     * Returns at once, and each message is handled on its own IO coroutine, so several messages
     * may run at the same time with no set order.
     */
    fun handle(remoteMessage: RemoteMessage) {
        scope.launch {
            // Both logging steps run before routing, so the registration state and call state they
            // record come from before the call handler starts Linphone.
            logCallAnalytics(remoteMessage)
            logPushStats(remoteMessage)

            try {
                routeMessage(remoteMessage)
            } catch (e: Throwable) {
                Logger.e(
                    e,
                    "[push] Something went wrong while processing push notification"
                )

                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // Runs whether routing succeeded or failed, because the catch above takes every
            // Throwable.
            appBadge.updateBadge()
        }
    }

    /**
     * Connection is reported as "already on" when SIP registration is Ok, Refreshing or Progress,
     * and as "off" in every other state. Call state is looked up only for call pushes.
     */
    private suspend fun logCallAnalytics(remoteMessage: RemoteMessage) {
        val registrationState = linphoneApi.getRegistrationState()

        val connection = when (registrationState) {
            RegistrationState.Ok,
            RegistrationState.Refreshing,
            RegistrationState.Progress -> "already on"
            else -> "off"
        }

        val type = remoteMessage.getPushPayloadType()
        var callState: String? = null

        if ("call".equals(type, ignoreCase = true)) {
            // A missing call id becomes the empty string, so the lookup and both analytics events
            // still get a non-null id.
            val callId = remoteMessage.getPushPayloadCallId().orEmpty()
            val call = linphoneApi.getCallById(callId)

            // Null when getCallById finds no call or the call has no state; otherwise the state's
            // enum name in lowercase.
            callState = call?.state?.name?.lowercase()

            // The Push event carries the message's sentTime converted from epoch milliseconds, and
            // the Received event follows for the same call id.
            CallAnalyticsEventReporter.report(
                CallAnalyticsEvent.Push(
                    linphoneCallId = callId,
                    time = Instant.ofEpochMilli(remoteMessage.sentTime)
                )
            )

            CallAnalyticsEventReporter.report(
                event = CallAnalyticsEvent.Received(
                    linphoneCallId = callId
                )
            )
        }

        Analytics.logPushReceived(remoteMessage, connection, callState)
    }

    private suspend fun routeMessage(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        // Matches the payload type exactly and with case. "empty" does nothing, and any other
        // value, including null, is logged and counted as unknown_notification.
        when (val type = remoteMessage.getPushPayloadType()) {
            "empty" -> {}
            "voicemail" -> handleVoicemailNotification(data)
            "text" -> handleTextNotification(data)
            "call" -> handleCallNotification(remoteMessage)
            "picture" -> handlePictureNotification(data)
            "remoteCommand" -> handleRemoteCommand(data)
            else -> {
                Logger.w("[push] unknown notification received [$type]")
                Analytics.logEvent("unknown_notification", mapOf("type" to type))
            }
        }
    }

    /**
     * The keep-alive app service is started first, and then Linphone is started with the push's
     * call id, which may be null here.
     */
    private fun handleCallNotification(remoteMessage: RemoteMessage) {
        AppServiceStarter.start(context, AppServiceType.KEEP_ALIVE)

        linphoneLifecycle.start(remoteMessage.getPushPayloadCallId())
    }

    private fun handleTextNotification(data: Map<String, String>) {
        val title = data["title"]
        val body = data["body"]
        val iconUrl = data["largeIcon"]

        // All three fields are required. If any one is missing, no notification is shown and a
        // non-fatal exception is recorded instead.
        if (title != null && body != null && iconUrl != null) {
            notificationsManager.showNotificationWithIconUrl(title, body, iconUrl)
        } else {
            Logger.e(
                "[push] missing required data for text notification: (title=$title, body=$body, icon is null=${iconUrl == null})"
            )
            FirebaseCrashlytics.getInstance().recordException(
                Exception("Missing required data for text notification")
            )
        }
    }

    private fun handlePictureNotification(data: Map<String, String>) {
        val title = data["title"]
        val body = data["body"]

        val largeIconUrl = data["largeIcon"]
        val bigLargeIconUrl = data["bigLargeIcon"]
        val bigPictureUrl = data[BIG_PICTURE]

        // Only title, body and largeIcon are required; bigLargeIcon and bigPicture are passed on
        // even when they are null.
        when {
            title != null && body != null && largeIconUrl != null -> {
                notificationsManager.showNotificationWithIconUrls(
                    title = title,
                    body = body,
                    largeIconUrl = largeIconUrl,
                    bigLargeIconUrl = bigLargeIconUrl,
                    bigPicture = bigPictureUrl
                )
                // Returning here limits the error logging below to incomplete payloads.
                return
            }
        }

        Logger.e(
            "[push] missing required data for big picture notification: " +
                "(title=$title, body=$body, " +
                "largeIconUrl is null=${largeIconUrl == null}), " +
                "bigLargeIconUrl is null=${bigLargeIconUrl == null}), " +
                "bigPicture is null=${bigPictureUrl == null})"
        )

        FirebaseCrashlytics.getInstance().recordException(
            Exception("Missing required data for big picture notification")
        )
    }

    private suspend fun handleVoicemailNotification(data: Map<String, String>) {
        // A push without a sender is dropped before any refresh is requested.
        val from = data["voicemailFrom"] ?: return

        // The refresh request goes out before the blocked check, so voicemails are refreshed even
        // for blocked senders; only their notification is suppressed.
        workManager.enqueueUniqueWork(
            "refresh-voicemails-worker",
            ExistingWorkPolicy.REPLACE,
            RefreshVoicemailsWorker.buildRequest()
        )

        val isBlocked = blockedCallersRegistry.isBlocked(from)

        if (!isBlocked) {
            notificationsManager.displayVoicemailNotification(from)
        }
    }

    private suspend fun handleRemoteCommand(data: Map<String, String>) {
        // A missing command type becomes the empty string and falls to the no-op branch, as does
        // any unknown type.
        when (data["remoteCommandType"] ?: "") {
            "logout" -> {
                // The shared clean logout clears the app's data and opens the welcome screen.
                Logger.i("[push] Remote command: Logout")

                logoutManager.performLogout()
            }
            "enableDebugLogging" -> {
                Logger.i("[push] Remote command: Logs enabled")
                DebugLogging.setEnabled(true)
            }
            "disableDebugLogging" -> {
                Logger.i("[push] Remote command: Logs disabled")
                DebugLogging.setEnabled(false)
            }
            "emptyLogs" -> {
                Logger.i("[push] Remote command: Empty logs")
                DebugLogging.emptyLogs(context)
            }
            "sendLogs" -> {
                Logger.i("[push] Remote command: Uploading logs...")

                // remoteCommandParams holds a JSON object of string pairs. MapTypeToken makes Gson
                // return it as a Map<String, String>, and its "endpoint" entry names the upload
                // target.
                val params: Map<String, String> =
                    gson.fromJson(data["remoteCommandParams"], MapTypeToken().type)
                val endpoint = params["endpoint"]

                workManager
                    .enqueueUniqueWork(
                        "logs-send-worker",
                        ExistingWorkPolicy.REPLACE,
                        UploadLogsWorker.buildUploadRequest(endpoint!!)
                    )
            }
            "requestNewToken" -> {
                // Delegates to loginService.relogin, which runs in this coroutine because the
                // handler is suspending.
                Logger.i("[push] Remote command: Request new token")
                loginService.relogin()
            }
            else -> {}
        }
    }

    companion object {
        private const val BIG_PICTURE = "bigPicture"

        /**
         * A single shared Gson instance is reused for every remote-command parse.
         */
        private val gson = Gson()
    }

    /**
     * Every step runs inside runCatching, so a failure is logged only as a warning and never
     * interrupts handling of the push.
     */
    private fun logPushStats(remoteMessage: RemoteMessage?) {
        if (remoteMessage == null) return

        runCatching {
            Logger.i("[push] received push payload: ${remoteMessage.data}")

            // Each timestamp is converted on its own, so a bad value becomes null in the stats
            // without losing the rest. A null server sent time makes ofInstant throw, which also
            // yields null.
            val serverSentTimeLocalDateTime = runCatching {
                LocalDateTime.ofInstant(remoteMessage.getPushPayloadSentTime()?.toInstant(), ZoneId.systemDefault())
            }.getOrNull()
            val fcmSentTimeLocalDateTime = runCatching {
                LocalDateTime.ofInstant(Instant.ofEpochMilli(remoteMessage.sentTime), ZoneId.systemDefault())
            }.getOrNull()

            // Values may be null. The map's insertion order sets the order in which the fields are
            // formatted.
            val stats = mapOf(
                "Message ID" to remoteMessage.messageId,
                "Server Sent Time" to serverSentTimeLocalDateTime,
                "FCM Sent Time" to fcmSentTimeLocalDateTime,
                "Received Time" to LocalDateTime.now(),
                "TTL" to remoteMessage.ttl,
                "Original Priority" to remoteMessage.originalPriority,
                "Delivered Priority" to remoteMessage.priority,
                "From" to remoteMessage.from,
                "To" to remoteMessage.to,
                "SenderId" to remoteMessage.senderId,
                "Collapse Key" to remoteMessage.collapseKey
            )

            // The formatted result becomes the runCatching value that onSuccess logs.
            MapFormatter.format(stats)
        }.onFailure {
            Logger.w(it, "[push] something went wrong while trying to log push stats")
        }.onSuccess {
            Logger.i("[push] $it")
        }
    }
}
