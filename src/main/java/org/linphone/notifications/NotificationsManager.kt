/*
 * Posts and removes the app's notifications: a service notification built once at startup,
 * missed-call and voicemail notifications, general notifications with downloaded icons, and
 * per-call notifications that follow the Linphone call state. Call notifications go through
 * updateCallNotification. It maps each call id to a Notifiable whose id is the system notification
 * id, then builds either an incoming or an ongoing CallStyle notification. If the style is
 * rejected, it falls back to the API 26 builders. All posting goes through notifyById and all
 * removal through dismissNotification on one NotificationManager. Construction clears old
 * notifications and creates channels before anything is posted.
 */
package org.linphone.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.R
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.contacts.data.ContactsService
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.onboarding.LoginService
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.spam.SpamIndicatorService
import common.Analytics
import o.BitmapLoader
import o.Friend
import o.IconDownloadManager
import app.core.Logger
import o.Notifiable
import o.NotificationUtils
import o.PendingIntentFactory
import o.PhoneNumberFormatter
import o.buildPerson
import common.getAddress
import common.getCallId
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import o.searchContactFromAddress
import org.linphone.compatibility.Api26Compatibility
import org.linphone.core.Call
import org.linphone.core.Call.State

@Singleton
class NotificationsManager @Inject constructor(
    @ApplicationContext private val mContext: Context,
    private val notificationIconsDownloadManager: IconDownloadManager,
    private val contactsService: ContactsService,
    private val displayNameResolver: DisplayNameResolver,
    private val phoneNumberFormatter: PhoneNumberFormatter,
    private val spamIndicatorService: SpamIndicatorService,
    private val loginService: LoginService,
) {
    /**
     * Helpers that need no instance state, so code outside this class can build call actions and
     * caller Person objects with only a Context.
     */
    companion object {
        /**
         * Builds a hang-up action whose tap sends a broadcast to NotificationBroadcastReceiver
         * carrying the call id; generated replies are turned off because this is a call action,
         * not a message.
         */
        fun buildHangupAction(
            context: Context,
            notifiable: Notifiable,
            callId: String
        ): NotificationCompat.Action {
            return NotificationCompat.Action.Builder(
                R.drawable.call_hangup,
                context.getString(R.string.notification_call_hangup_label),
                createBroadcastIntent(
                    context,
                    notifiable,
                    callId,
                    "com.captioncall.HANGUP_CALL_ACTION"
                )
            ).setAllowGeneratedReplies(false).build()
        }

        /**
         * The request code is the notifiable id, so each call gets its own PendingIntent.
         * FLAG_UPDATE_CURRENT replaces the extras of an existing one, so a reused id always
         * carries the latest call id. The action string is part of Intent equality, so hang-up and
         * decline intents for the same call stay separate. FLAG_IMMUTABLE stops other apps from
         * changing the intent.
         */
        private fun createBroadcastIntent(
            context: Context,
            notifiable: Notifiable,
            callId: String,
            intentAction: String
        ): PendingIntent {
            val hangupIntent = Intent(context, NotificationBroadcastReceiver::class.java)
            hangupIntent.action = intentAction
            hangupIntent.putExtra("NOTIFICATION_ID", callId)
            return PendingIntent.getBroadcast(
                context,
                notifiable.id,
                hangupIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        /**
         * Prefers the contact's own Person. If there is no contact, or it gives null, builds a
         * Person keyed by the display name, with the picture or the default avatar resource as its
         * icon.
         */
        fun buildFriendPerson(
            context: Context,
            friend: Friend?,
            displayName: String,
            picture: Bitmap?
        ): Person {
            if (friend != null) {
                val person = friend.buildPerson(context)
                if (person != null) return person
            }
            return Person.Builder()
                .setName(displayName)
                .setIcon(
                    if (picture != null) {
                        IconCompat.createWithBitmap(picture)
                    } else {
                        IconCompat.createWithResource(context, R.drawable.notification_avatar)
                    }
                )
                .setKey(displayName)
                .build()
        }

        /**
         * Adapter used as the download callback, so the downloaded large icon, big large icon and
         * big picture reach the private showNotification.
         */
        private fun showIconsNotification(
            manager: NotificationsManager,
            title: String,
            body: String,
            icons: IconDownloadManager.Icons
        ) {
            manager.showNotification(
                title,
                body,
                icons.largeIcon(),
                icons.bigLargeIcon(),
                icons.bigPicture()
            )
        }

        /**
         * Same as showIconsNotification, but it only uses the large icon, for the single-icon
         * notification path.
         */
        private fun showLargeIconNotification(
            manager: NotificationsManager,
            title: String,
            body: String,
            icons: IconDownloadManager.Icons
        ) {
            manager.showBitmapNotification(
                title,
                body,
                icons.largeIcon()
            )
        }
    }

    /**
     * Assigned in init, because the startup cleanup must run against it before the service
     * notification is built.
     */
    private val notificationManager: NotificationManager
    private val serviceNotification: Notification
    
    /**
     * Keeps one Notifiable per call id across updateCallNotification calls, so repeated state
     * changes reuse the same notification id. Entries are removed when the call reaches Released
     * or End.
     */
    private val notifiablesByCallId = HashMap<String, Notifiable>()

    init {
        notificationManager = mContext.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // When the resource flag is set, the missed-call notification (id 2) survives a restart
        // and every other active notification is cancelled. Otherwise everything is cancelled.
        val keepMissedCallNotification = mContext.resources.getBoolean(R.bool.keep_missed_call_notification_upon_restart)
        if (keepMissedCallNotification) {
            val activeNotifs = NotificationUtils.getActiveNotifications(notificationManager)
            // Runs the loop whenever any notification is active; only the missed-call one is
            // kept.
            if (activeNotifs != null && activeNotifs.size > 0) {
                for (activeNotif in activeNotifs) {
                    // Keep missed call notification
                    if (activeNotif.id != 2) {
                        dismissNotification(activeNotif.id)
                    }
                }
            }
        } else {
            // A failure to cancel is only logged, so a notification service error cannot stop
            // construction.
            try {
                notificationManager.cancelAll()
            } catch (e: Exception) {
                Logger.e(e)
            }
        }

        // Channels are created before the service notification is built, because that notification
        // refers to the service channel id.
        NotificationUtils.createChannels(mContext)
        serviceNotification = createServiceNotification()
    }

    /**
     * Brings an existing instance of the target activity to the front instead of stacking a new
     * one, and suppresses the transition animation.
     */
    private fun addNewTaskFlags(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NO_ANIMATION)
    }

    fun dismissMissedCallNotification() {
        dismissNotification(2)
    }

    private fun dismissNotification(notifId: Int) {
        Logger.i("[notification] Dismissing %d", notifId)
        notificationManager.cancel(notifId)
    }

    /**
     * Uses the same formatter and hashCode as displayVoicemailNotification, so the same raw number
     * maps to the same id. Different spellings of a number that format to the same text also
     * cancel the same notification.
     */
    fun dismissVoicemailNotification(number: String) {
        val formattedNumber = phoneNumberFormatter.format(number)
        Logger.i("[notification] trying to dismiss voicemail notification with number: %s", formattedNumber)
        dismissNotification(formattedNumber.hashCode())
    }

    private fun showNotification(
        title: String,
        body: String,
        largeIcon: Bitmap?,
        bigLargeIcon: Bitmap?,
        bigPicture: Bitmap?,
    ) {
        // Sends the tap to the main screen only once a username is known; otherwise it opens
        // onboarding.
        val resultIntent = if (loginService.hasUsername())
            Intent(mContext, MainComposeActivity::class.java)
        else
            Intent(mContext, WelcomeActivity::class.java)
        val intent = PendingIntentFactory.activity(mContext, 4, resultIntent)
        val simpleNotif = NotificationUtils.createNotification(mContext, title, body, largeIcon, bigLargeIcon, bigPicture, intent)
        // The id comes from the built notification's hash code, not from a fixed slot. The value
        // is not kept, so these notifications are never dismissed through this class.
        notifyById(simpleNotif.hashCode(), simpleNotif)
    }

    fun showNotificationWithIconUrls(
        title: String,
        body: String,
        largeIconUrl: String?,
        bigLargeIconUrl: String?,
        bigPicture: String?,
    ) {
        // Posting waits for the asynchronous icon download; the notification appears only when the
        // callback runs.
        notificationIconsDownloadManager.download(
            largeIconUrl,
            bigLargeIconUrl,
            bigPicture,
        ) { icons -> showIconsNotification(this, title, body, icons) }
    }

    /**
     * Always posts under the fixed missed-call id 2. A new missed call therefore replaces the
     * previous notification, and dismissMissedCallNotification clears it.
     */
    suspend fun displayMissedCallNotification(call: Call, missedCallsCount: Int) {
        val resultIntent = Intent(mContext, MainComposeActivity::class.java)
        resultIntent.action = "missed_notification_tap_action"
        addNewTaskFlags(resultIntent)
        val intent = PendingIntentFactory.activity(mContext, 2, resultIntent)
        val isCallProbablySpam = spamIndicatorService.checkSpam(call).isSpam
        val callAddress = call.getAddress()
        val resolvedName = callAddress?.let { displayNameResolver.resolveCallAddress(it) }
        // The count check comes first. With missedCallsCount 3 the body is the plural text even if
        // the latest call looks like spam. With a count of 1 and a spam verdict, the warning sign
        // is prefixed to the spam text around the resolved name. If the call has no address, the
        // resolved name is null, and so is the body in the non-plural cases.
        val body = when {
            missedCallsCount > 1 -> mContext.getString(R.string.missed_calls_notif_body, missedCallsCount)
            isCallProbablySpam -> {
                val from = resolvedName?.displayName
                "\u26A0\uFE0F${mContext.getString(R.string.spam_likely_source, from)}"
            }
            else -> resolvedName?.displayName
        }
        Logger.i("[notification] Creating missed calls notification with body: $body")
        val title = mContext.getString(R.string.missed_calls_notif_title)
        notifyById(2, NotificationUtils.createMissedCallsNotification(mContext, title, body, intent, missedCallsCount))
        // Turns the screen on for about three seconds only if it is off; see
        // wakeScreenForNotification.
        wakeScreenForNotification(3)
    }

    private fun showBitmapNotification(title: String, body: String, largeIcon: Bitmap?) {
        val resultIntent = if (loginService.hasUsername())
            Intent(mContext, MainComposeActivity::class.java)
        else
            Intent(mContext, WelcomeActivity::class.java)
        val intent = PendingIntentFactory.activity(
            mContext, 4, resultIntent)
        val simpleNotif =
            NotificationUtils.createSimpleNotification(mContext, title, body, largeIcon, intent)
        notifyById(simpleNotif.hashCode(), simpleNotif)
    }

    /**
     * Downloads only the large icon; the other two URLs are passed as null.
     */
    fun showNotificationWithIconUrl(title: String, body: String, largeIconUrl: String?) {
        notificationIconsDownloadManager.download(largeIconUrl, null, null) { icons ->
            showLargeIconNotification(this, title, body, icons)
        }
    }

    suspend fun displayVoicemailNotification(phoneNumber: String) {
        val resultIntent = Intent(mContext, MainComposeActivity::class.java)
        resultIntent.action = "voicemail_notification_tap_action"
        addNewTaskFlags(resultIntent)
        val intent = PendingIntentFactory.activity(mContext, 3, resultIntent)

        // The formatted number gives the notification id, and the raw number is used for name
        // lookup and the spam check.
        val formattedNumber = phoneNumberFormatter.format(phoneNumber)
        val body = displayNameResolver.resolve(phoneNumber).displayName
        Logger.i("[notification] Creating voicemail call notification with body: $body")
        val isCallProbablySpam = spamIndicatorService.checkSpam(phoneNumber).isSpam
        val voicemailTitle = mContext.getString(R.string.voicemail_notif_title)
        val message = if (isCallProbablySpam)
            "\u26A0\uFE0F${mContext.getString(R.string.spam_likely_source, body)}"
        else
            body
        val voicemailNotification = NotificationUtils.createSimpleNotification(mContext, voicemailTitle, message, null, intent)
        // One voicemail notification per formatted number: a second voicemail from the same number
        // replaces the first, and different numbers stack.
        notifyById(formattedNumber.hashCode(), voicemailNotification)
        wakeScreenForNotification(3)
    }

    /**
     * If decoding the launcher icon throws, the error is logged and the notification is built
     * without a large icon. It uses the service channel at minimum priority with an empty body.
     * The intent extra "service" set to true marks taps that come from this notification.
     */
    private fun createServiceNotification(): Notification {
        val bm = try { BitmapFactory.decodeResource(mContext.resources, R.mipmap.ic_launcher) } catch (e: Exception) { Logger.e(e); null }
        val resultIntent = Intent(mContext, MainComposeActivity::class.java)
        resultIntent.putExtra("service", true)
        addNewTaskFlags(resultIntent)
        val intent = PendingIntentFactory.activity(mContext, 1, resultIntent)
        val title = mContext.getString(R.string.service_name)
        return NotificationUtils.createServiceNotification(mContext, title, "", "SERVICE_NOTIF_GROUP", NotificationUtils.serviceChannelId(), 0, bm, intent, NotificationCompat.PRIORITY_MIN, true)
    }

    /**
     * In a conference (isGroup) only the name is kept and the icon becomes the group avatar, so
     * the contact's picture, key and URI are dropped. Otherwise the fields are copied, with the
     * default avatar when the icon is null.
     */
    private fun buildCallerPerson(
        context: Context,
        friend: Friend?,
        displayName: String,
        picture: Bitmap?,
        isGroup: Boolean
    ): Person {
        val systemPerson = buildFriendPerson(context, friend, displayName, picture)

        if (isGroup) {
            return Person.Builder()
                .setName(systemPerson.name)
                .setIcon(IconCompat.createWithResource(context, R.drawable.chat_group_avatar))
                .setBot(false)
                .build()
        }

        return Person.Builder()
            .setName(systemPerson.name)
            .setIcon(systemPerson.icon ?: IconCompat.createWithResource(context, R.drawable.notification_avatar))
            .setUri(systemPerson.uri)
            .setKey(systemPerson.key)
            .setBot(systemPerson.isBot)
            .build()
    }

    /**
     * Returns the single instance built in init, so every caller gets the same object.
     */
    fun getServiceNotification(): Notification {
        return serviceNotification
    }

    /**
     * Does nothing when the screen is already interactive. The wake lock is acquired with a
     * timeout, so it releases itself after the given seconds; for example, 10 becomes 10000 ms.
     */
    fun wakeScreenForNotification(seconds: Int) {
        try {
            val pm = mContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!pm.isInteractive) {
                val wl = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK or
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "myApp:notificationLock"
                )
                wl.acquire((seconds * 1000).toLong())
            }
        } catch (e: Exception) {
            // Any failure, such as a missing wake lock permission, is reported to the crash
            // reporter instead of thrown, so a notification is never lost because the screen could
            // not wake.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun notifyById(id: Int, notif: Notification) {
        Logger.i("[notification] Notifying %d", id)
        notificationManager.notify(id, notif)
    }

    /**
     * Builds the notification for outgoing, connected and paused calls. The contacts and
     * name-resolver parameters shadow the constructor fields with the same names, and the channel
     * is chosen by the caller.
     */
    suspend fun createCallNotification(
        context: Context,
        contactsService: ContactsService,
        displayNameResolver: DisplayNameResolver,
        call: Call,
        notifiable: Notifiable,
        pendingIntent: PendingIntent,
        channel: String
    ): Notification {
        val callInfoText: String
        val isActiveConference = LinphoneApi.isInConference

        val remoteAddress = call.getAddress()
        // Uses the contact's own Person when there is one. Otherwise it builds one from the
        // resolved name, which is empty when the call has no remote address.
        var callContact: Friend? = contactsService.searchContactFromAddress(remoteAddress)
        callInfoText = if (remoteAddress == null) "" else displayNameResolver.resolveCallAddress(remoteAddress).displayName
        val callPicture = BitmapLoader.loadPicture(context, callContact)
        val caller = callContact?.buildPerson(context)
            ?: buildCallerPerson(context, callContact, callInfoText, callPicture, isActiveConference)

        val state: State? = call.state
        // All three pause states show the pause icon. Every other state, including early media,
        // shows the normal call icon.
        val icon: Int =
            if (state == State.Paused || state == State.PausedByRemote || state == State.Pausing) R.drawable.call_pause
            else R.drawable.topbar_call_notification

        val callId = call.getCallId()
        val hangupIntent = createBroadcastIntent(
            context,
            notifiable,
            callId,
            "com.captioncall.HANGUP_CALL_ACTION"
        )
        val notification = NotificationCompat.Builder(context, channel)

        // The library rejects a caller Person without a non-empty name by throwing
        // IllegalArgumentException. For example, a call with no remote address and no matching
        // contact gives an empty name and takes the fallback.
        try {
            // Ongoing call style
            notification.setStyle(
                NotificationCompat.CallStyle.forOngoingCall(
                    caller,
                    hangupIntent
                ).setIsVideo(
                    false
                )
            )
        } catch (iae: IllegalArgumentException) {
            Logger.e("[compatibility] Can't use notification call style: $iae, using API 26 notification instead")
            // Returns at once with the compatibility notification, so none of the settings below
            // apply on this path.
            return Api26Compatibility.createCallNotification(
                context,
                contactsService,
                displayNameResolver,
                call,
                notifiable,
                pendingIntent,
                channel
            )
        }

        // UI & behavior
        notification.setSmallIcon(icon)
        notification.setColor(ContextCompat.getColor(context, R.color.md_theme_primary))
        notification.setShowWhen(false)
        notification.setCategory(NotificationCompat.CATEGORY_CALL)
        notification.setPriority(NotificationCompat.PRIORITY_HIGH)
        // The time is recorded but hidden by setShowWhen(false) above.
        notification.setWhen(System.currentTimeMillis())
        notification.setOngoing(true)
        notification.setAutoCancel(true)
        notification.setFullScreenIntent(pendingIntent, true)
        notification.setContentIntent(pendingIntent)
        // Together with the stable notifiable id, this lets repeated updates replace the
        // notification silently, without sounding or vibrating again.
        notification.setOnlyAlertOnce(true)

        Logger.i("[notification] Creating connected/outgoing call notification with body: $callInfoText")
        return notification.build()
    }

    /**
     * Same flow as createCallNotification for ringing calls, but it always uses the main
     * notification channel and offers two actions in place of a hang-up action.
     */
    suspend fun createIncomingCallNotification(
        context: Context,
        contactsService: ContactsService,
        markAsSpam: Boolean,
        displayNameResolver: DisplayNameResolver,
        call: Call,
        notifiable: Notifiable,
        pendingIntent: PendingIntent
    ): Notification {
        var callInfo: String
        val isActiveConference = LinphoneApi.isInConference

        val remoteAddress = call.getAddress()
        var callContact: Friend? = contactsService.searchContactFromAddress(remoteAddress)
        callInfo = if (remoteAddress == null) "" else displayNameResolver.resolveCallAddress(remoteAddress).displayName

        // The warning prefix goes into the name before the Person is built. The spam text
        // therefore appears as the caller name in the call style, as well as in the log.
        if (markAsSpam)
            callInfo = "\u26A0\uFE0F${context.getString(R.string.spam_likely_source, callInfo)}"

        // Unlike the ongoing-call path, this loader supplies a placeholder picture when the
        // contact has none.
        val callPicture = BitmapLoader.loadPictureWithPlaceholder(context, callContact)
        val caller = callContact?.buildPerson(context)
            ?: buildCallerPerson(context, callContact, callInfo, callPicture, isActiveConference)

        val callId = call.getCallId()
        val hangupIntent = createBroadcastIntent(
            context,
            notifiable,
            callId,
            "com.captioncall.DECLINE_CALL_ACTION"
        )
        val declineIntent = PendingIntentFactory.createDeclineIntent(context, notifiable, callId)
        val notification = NotificationCompat.Builder(
            context,
            context.getString(R.string.notification_channel_id)
        )

        // Falls back to the API 26 incoming-call notification when the style is rejected. The spam
        // marking is not passed on, so the fallback shows no spam warning.
        try {
            notification.setStyle(
                NotificationCompat.CallStyle.forIncomingCall(
                    caller,
                    hangupIntent,
                    declineIntent
                )
            )
        } catch (iae: IllegalArgumentException) {
            Logger.e(iae, "[notification] Can't use notification call style. using API 26 notification instead")
            return Api26Compatibility.createIncomingCallNotification(
                context,
                contactsService,
                displayNameResolver,
                call,
                notifiable,
                pendingIntent
            )
        }

        notification.setSmallIcon(R.drawable.topbar_call_notification)
        notification.setColor(ContextCompat.getColor(context, R.color.md_theme_primary))
        notification.setCategory(NotificationCompat.CATEGORY_CALL)
        notification.setPriority(NotificationCompat.PRIORITY_HIGH)
        notification.setWhen(System.currentTimeMillis())
        notification.setShowWhen(false)
        notification.setOngoing(true)
        notification.setAutoCancel(true)
        notification.setFullScreenIntent(pendingIntent, true)
        notification.setContentIntent(pendingIntent)
        notification.setOnlyAlertOnce(true)

        Logger.i("[notification] Creating incoming call notification with body: $callInfo")
        return notification.build()
    }

    /**
     * The entry point on each call state change. It does nothing when there is no call or no call
     * log.
     */
    suspend fun updateCallNotification(call: Call?) {
        if (call == null || call.callLog == null) {
            return
        }

        // Taps and the full-screen intent open the in-call screen. The flags reuse an existing
        // instance at the top of the stack or start a new task when launched from outside an
        // activity.
        val pendingIntent =
            PendingIntentFactory.activity(
                mContext,
                0,
                Intent().setClassName(mContext, "com.evrevia.olelo.incall.InCallActivity")
                    .addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                or Intent.FLAG_ACTIVITY_NEW_TASK
                    ),
            )

        val callId = call.getCallId()
        var notifiable = notifiablesByCallId[callId]
        if (notifiable == null) {
            // Masking the sign bit keeps the id non-negative; for example, a hash of -5 becomes
            // 2147483643. Two call ids with the same masked hash would share a notification.
            notifiable = Notifiable(callId.hashCode() and 0x7FFFFFFF)
            notifiablesByCallId[callId] = notifiable
        }

        val stringResourceId: Int = when (call.state) {
            // A call that has ended removes its notification and its map entry. It returns before
            // any string lookup, so nothing is posted for it.
            State.Released, State.End -> {
                dismissNotification(notifiable.id)
                notifiablesByCallId.remove(callId)
                return
            }

            State.Paused,
            State.Pausing,
            State.PausedByRemote,
                -> R.string.incall_notif_paused

            State.IncomingEarlyMedia,
            State.IncomingReceived,
                -> R.string.incall_notif_incoming

            State.OutgoingEarlyMedia,
            State.OutgoingInit,
            State.OutgoingProgress,
            State.OutgoingRinging,
                -> R.string.incall_notif_outgoing

            else -> R.string.incall_notif_active
        }
        // The state-to-string mapping above also decides the incoming-call handling below, through
        // stringResourceId.
        var text = mContext.getString(stringResourceId)
        val icon = R.drawable.topbar_call_notification
        if (notifiable.icon == icon && notifiable.text == text) {
            // Do not spam the notifications manager if the notification is the same
            return
        }

        if (stringResourceId == R.string.incall_notif_incoming) {
            // Dismiss so the incoming call notification is posted anew below
            dismissNotification(notifiable.id)
        }

        notifiable.icon = icon
        notifiable.text = text

        Logger.i("[notification] Call notification notifiable is $notifiable")

        // Only the two incoming states use the incoming style and trigger the analytics event. All
        // other states, including outgoing, use the ongoing style on the service channel.
        val isNew = listOf(State.IncomingEarlyMedia, State.IncomingReceived).contains(call.state)
        val isNotificationId = notifiable.id
        if (!isNew) {
            val channelId = mContext.getString(R.string.notification_service_channel_id)
            val callNotification = createCallNotification(
                mContext,
                contactsService,
                displayNameResolver,
                call,
                notifiable,
                pendingIntent,
                channelId
            )

            notifyById(notifiable.id, callNotification)
            // Both branches keep the screen on for ten seconds when it was off, so a call state
            // change is visible on a locked device.
            wakeScreenForNotification(10)
        } else {
            // Records the call id together with its notification id before the spam check and the
            // build, so the event is logged even if building later fails.
            Analytics.registerCallNotification(callId, isNotificationId)
            val isCallProbablySpam = spamIndicatorService.checkSpam(call).isSpam
            val notification = createIncomingCallNotification(
                mContext,
                contactsService,
                isCallProbablySpam,
                displayNameResolver,
                call,
                notifiable,
                pendingIntent
            )
            notifyById(notifiable.id, notification)
            wakeScreenForNotification(10)
        }
    }
}
