/*
 * Builds and posts the app's system notifications for the background service, missed calls,
 * voicemail, incoming and ongoing calls, and downloaded-icon messages, all through one
 * NotificationManager. Construction first clears earlier notifications or keeps only the
 * missed-call one (ID 2), then creates the channels and the service notification. Call
 * notifications are tracked per remote address in a map of Notifiable entries, each given a
 * sequential ID starting at 5 so it never collides with the fixed missed-call ID. The companion
 * functions build the call-style notifications and return a LegacyNotifications result when the
 * call style throws IllegalArgumentException. Message and voicemail notifications are posted under
 * their own hashCode.
 */
package app.core

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.PowerManager
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.LoginManager
import com.evrevia.olelo.OleloCallActivity
import com.evrevia.olelo.OleloCallIncomingActivity
import com.evrevia.olelo.OleloCallOutgoingActivity
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.CallHistoryActivity
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.onboarding.OleloOnboardingActivity
import com.evrevia.olelo.voicemail.list.VoicemailActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import o.IconDownloadManager
import o.Notifiable
import o.NotificationUtils
import o.PendingIntentFactory
import org.linphone.core.Address
import org.linphone.core.Call
import org.linphone.notifications.NotificationBroadcastReceiver

// Builds and posts the app's notifications: service, missed calls, voicemail, calls and simple ones.
// Notification ID 2 is used by the missed calls notification.
@Singleton
class NotificationManagerHelper
    /**
     * Hilt supplies the application context and collaborators; because the class is a singleton,
     * the ID counter and the address map below are shared by every caller.
     */
    @Inject constructor(@ApplicationContext mContext: Context, notificationIconsDownloadManager: IconDownloadManager,
                oleloDatabaseHandler: CaptionDatabase, contactsManager: ContactsManager
    ) {
    private val context: Context = mContext
    private val iconsDownloadManager: IconDownloadManager = notificationIconsDownloadManager
    private val contactsManager: ContactsManager = contactsManager
    private val databaseHandler: CaptionDatabase = oleloDatabaseHandler

    // Built once in init and never rebuilt, so every reader gets the same Notification instance.
    val serviceNotification: Notification
    // ID handed to the next new call Notifiable; set to 5 in init and only ever incremented in
    // notifyCallState, so IDs are not reused even after a call ends.
    private var nextNotificationId: Int
    // Keyed by the remote address URI string; an entry is added on the first state seen for an
    // address and removed on Released or End.
    private val notifiablesByAddress = HashMap<String, Notifiable>()
    private val notificationManager: NotificationManager =
        mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {

            // This resource flag chooses between keeping the missed-call notification and
            // cancelling everything.
            val keepMissedCallNotification =
                mContext.resources.getBoolean(R.bool.keep_missed_call_notification_upon_restart)
            if (keepMissedCallNotification) {
                val notifications: Array<StatusBarNotification>? =
                    NotificationUtils.getActiveNotifications(
                        notificationManager
                    )
                // A null or empty result skips the loop, so nothing is cancelled.
                if (notifications != null && notifications.size > 0) {
                    for (notification in notifications) {
                        // Keeps only the missed calls notification (ID 2) across a restart and
                        // dismisses the rest.
                        if (notification.id != 2) {
                            cancelNotification(notification.id)
                        }
                    }
                }
            } else {
                // A failure here is only logged, so construction continues and the channels and
                // service notification are still created.
                try {
                    notificationManager.cancelAll()
                } catch (e: Exception) {
                    Logger.debug(e)
                }
            }
            nextNotificationId = 5
            // Channels are created before the service notification is built with the service
            // channel ID.
            NotificationUtils.createChannels(context)
            serviceNotification = createServiceNotification()

    }

    fun addLaunchFlags(intent: Intent) {
        // Brings an already running activity to the front, without animation
        intent.addFlags(
            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NO_ANIMATION
        )
    }

    // If decoding the launcher bitmap throws, the bitmap is null and the notification is still
    // built without it. Tapping it opens the main activity with the boolean extra "Notification"
    // set to true.
    fun createServiceNotification(): Notification {
        val bm: Bitmap? = try {
            BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }

        val notifIntent = Intent(context, MainComposeActivity::class.java)
        notifIntent.putExtra("Notification", true)
        addLaunchFlags(notifIntent)

        // Request code 1 keeps this PendingIntent apart from those using 2, 3 and 4 elsewhere.
        // FLAG_UPDATE_CURRENT lets a later intent with the same request code and target replace
        // the extras of an existing one.
        val pendingNotifIntent: PendingIntent =
            PendingIntent.getActivity(context, 1, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notif: Notification = NotificationUtils.createServiceNotification(
            context,
            context.getString(R.string.service_name),
            "",
            "SERVICE_NOTIF_GROUP",
            NotificationUtils.serviceChannelId(),
            0,
            bm,
            pendingNotifIntent,
            Notification.PRIORITY_MIN,
            true
        )


        return notif
    }

    // Uses the same fixed ID 2 that notifyMissedCalls posts under.
    fun cancelMissedCallNotification() {
        cancelNotification(2)
    }

    fun cancelNotification(id: Int) {
        Logger.info("[Notification] Dismissing %d", id)
        notificationManager.cancel(id)
    }
    // The tap target is chosen by login state at the moment of posting. Request code 4 is shared
    // with notifySimple, so both reuse one PendingIntent per target activity.
    fun notifyBigPicture(
        title: String, chat: String,
        pictureBigIcon: Bitmap?,
        pictureSmallIcon: Bitmap?,
        avatarRound: Bitmap?
    ) {

        val notifIntent: Intent = if (LoginManager.getInstance().isLoggedIn()) {
            Intent(context, MainComposeActivity::class.java)
        } else {
            Intent(context, OleloOnboardingActivity::class.java)
        }
        val pendingNotifIntent: PendingIntent =
            PendingIntent.getActivity(context, 4, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notif: Notification = NotificationUtils.createNotification(context, title, chat,
            pictureBigIcon, pictureSmallIcon, avatarRound,
            pendingNotifIntent)



        // The ID comes from the notification's hashCode rather than a fixed slot, so this class
        // keeps no ID it could later cancel.
        postNotification(notif.hashCode(), notif)
    }
    // Nothing is posted until the download manager invokes the callback. The icons are passed on
    // in this order: largeIcon becomes pictureBigIcon, bigLargeIcon becomes pictureSmallIcon, and
    // bigPicture becomes avatarRound.
    fun showBigPictureNotification(
        title: String,
        body: String,
        callerImgUrl: String?,
        pictureBigIconUrl: String?,
        pictureSmallIconUrl: String?
    ) {
        iconsDownloadManager.download(
            callerImgUrl,
            pictureBigIconUrl,
            pictureSmallIconUrl
        ) { icons ->
            notifyBigPicture(
                title, body,
                icons.largeIcon(),
                icons.bigLargeIcon(),
                icons.bigPicture()
            )
        }
    }
    // Tapping opens call history with the action "missed_notification_tap_action", which the
    // activity can check to see where it was started from.
    fun notifyMissedCalls(call: Call) {

        val intent = Intent(context, CallHistoryActivity::class.java)
        intent.action = "missed_notification_tap_action"
        addLaunchFlags(intent)
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val count: Int = CoreWrapper.INSTANCE.getMissedCallsCount()
        // With more than one missed call the body is a count. Each "%d" in the resource string is
        // replaced, so a count of 3 puts "3" there. Otherwise the body names the single caller.
        val body: String? = if (count > 1) {
            val template: String = context.getString(R.string.missed_calls_notif_body)
            template.replace("%d", count.toString())
        } else {
            // For a single missed call the caller name is picked in order: the contact's display
            // name, then the spam label, then the address display name, then the bare URI. A
            // non-contact caller flagged as spam therefore shows the spam string.
            val remoteAddress: Address = call.remoteAddress
            val contact: Contact? = contactsManager.findContact(remoteAddress)

            // Spam status is looked up in the database by the call log's callId.
            val spam: Boolean = databaseHandler.isSpam(call.callLog.callId)

            when {
                contact != null -> {
                    contact.displayName
                }
                spam -> {
                    context.getString(R.string.spam_caller)
                }
                else -> remoteAddress.displayName ?: remoteAddress.asStringUriOnly()
            }
        }

        Logger.info(
            "[Notification] Creating missed calls notification with body: $body"
        )
        val notif: Notification = NotificationUtils.createMissedCallsNotification(
            context,
            context.getString(R.string.missed_calls_notif_title),
            body,
            pendingIntent,
            count
        )
        // The fixed ID 2 replaces any earlier missed-call notification, so one entry always shows
        // the latest count or caller.
        postNotification(2, notif)

        // Wakes the screen for 3 seconds if it is off.
        wakeScreen(3)
    }

    // Same flow as notifyBigPicture, but with only a small icon and the simple notification
    // layout.
    fun notifySimple(
        title: String, chat: String,
        pictureSmallIcon: Bitmap?,
    ) {

        val notifIntent: Intent = if (LoginManager.getInstance().isLoggedIn()) {
            Intent(context, MainComposeActivity::class.java)
        } else {
            Intent(context, OleloOnboardingActivity::class.java)
        }
        val pendingNotifIntent: PendingIntent =
            PendingIntent.getActivity(context, 4, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notif: Notification = NotificationUtils.createSimpleNotification(context, title, chat,
            pictureSmallIcon,
            pendingNotifIntent)


        postNotification(notif.hashCode(), notif)
    }
    fun showSimpleNotification(
        title: String,
        body: String,
        pictureSmallIconUrl: String?,
    ) {
        // Only the first URL is given, and only largeIcon is read from the result.
        iconsDownloadManager.download(
            pictureSmallIconUrl,
            null,
            null

        ) { icons ->
            notifySimple(
                title, body,
                icons.largeIcon(),
            )
        }
    }

    // Tapping opens the voicemail list. The body names the sender through contacts when possible.
    fun notifyVoicemail(phoneNumber: String) {
        val intent = Intent(context, VoicemailActivity::class.java)
        addLaunchFlags(intent)
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        var body: String?
        val contact: Contact? = contactsManager.findContact(phoneNumber)
        if (contact != null) {
            // Picks the first number entry whose value equals phoneNumber or whose normalized
            // value contains it, then takes its type label. For example, a matching entry labelled
            // "Mobile" gives "From: <display name> (Mobile)". With no match, or a match without a
            // label, the body is "From: <display name>".
            var label: String? =
                contact.numbersOrAddresses
                .firstOrNull {
                    it.value == phoneNumber ||
                        AddressFormatter.normalize(
                            it.value
                        ).contains(phoneNumber)
                }
                ?.numberType
                ?.label
            if (label != null) label = " ($label)"
            body = "From: " + contact.displayName + (label ?: "")
        } else {
            // Without a matching contact the raw number is shown as given.
            body = "From: $phoneNumber"
        }

        Logger.info(
            "[Notification] Creating voicemail call notification with body: $body"
        )
        val notif: Notification = NotificationUtils.createSimpleNotification(
            context,
            context.getString(R.string.voicemail_notif_title),
            body,
            null,
            pendingIntent
        )
        postNotification(notif.hashCode(), notif)

        wakeScreen(3)
    }

    // Turns the screen on for the given number of seconds when it is off
    private fun wakeScreen(seconds: Int) {
        // Acts only when the screen is not interactive. The timed acquire releases the lock by
        // itself after seconds × 1000 ms, for example 3000 ms for 3, so no release call is needed.
        // Any exception is recorded to Crashlytics instead of being thrown to the caller.
        try {
            val powerManager: PowerManager =
                context.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!powerManager.isInteractive) {
                val wakeLock: PowerManager.WakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "myApp:notificationLock"
                )
                wakeLock.acquire((seconds * 1000).toLong())
            }
        } catch (e: Exception) {
            val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }
    }

    // Every post in this class goes through here, so each one is logged with its ID.
    private fun postNotification(id: Int, notif: Notification) {

        Logger.info("[Notification] Notifying %d", id)

            notificationManager.notify(id, notif)

    }

    // Called on each call state change. It reuses or creates the Notifiable for the remote
    // address, maps the state to a text, cancels and forgets the entry when the call ends, skips
    // reposting when the text is unchanged, and otherwise posts an incoming-style or
    // connected-style notification.
    fun notifyCallState(call: Call?) {

        if (call == null) return

        // Only IncomingReceived opens the incoming screen and only OutgoingProgress the outgoing
        // screen. Every other state, including IncomingEarlyMedia and OutgoingRinging, opens the
        // general call activity.
        val pendingActivityCallHistory: Class<*> = when (call.state) {
            Call.State.IncomingReceived -> OleloCallIncomingActivity::class.java
            Call.State.OutgoingProgress -> OleloCallOutgoingActivity::class.java
            else -> OleloCallActivity::class.java
        }


        val intent = Intent(context, pendingActivityCallHistory)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 is shared by all call notifications, so intents for the same activity
        // resolve to one PendingIntent.
        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        // Keying by the URI string alone keeps one entry per remote party even if its display name
        // changes.
        val remoteAddress = call.remoteAddress.asStringUriOnly()
        var notifiable = notifiablesByAddress[remoteAddress]
        // A new address takes the next ID. For example, the first call gets 5 and a second
        // concurrent address gets 6.
        if (notifiable == null) {
            notifiable = Notifiable(nextNotificationId)
            nextNotificationId++
            notifiablesByAddress[remoteAddress] = notifiable
        }

        val stringID: Int

        when (call.state) {
            Call.State.IncomingReceived, Call.State.IncomingEarlyMedia -> {
                stringID = R.string.incall_notif_incoming
            }
            Call.State.OutgoingProgress, Call.State.OutgoingEarlyMedia, Call.State.OutgoingInit, Call.State.OutgoingRinging -> {
                stringID = R.string.incall_notif_outgoing
            }
            // Ending a call cancels its notification and drops the entry, so a later call from the
            // same address gets a fresh ID.
            Call.State.Released, Call.State.End -> {
                notificationManager.cancel(notifiable.id)
                notifiablesByAddress.remove(remoteAddress)
                return
            }
            Call.State.Paused, Call.State.PausedByRemote, Call.State.Pausing -> {
                stringID = R.string.incall_notif_paused
            }
            else -> {
                stringID = R.string.incall_notif_active
            }

        }

        val stringBody = context.getString(stringID)


        // The icon stored below is always topbar_call_notification, so a repeated state that maps
        // to the same text returns here without reposting.
        if ((notifiable.icon != null && notifiable.icon == R.drawable.topbar_call_notification && notifiable.text == stringBody)) {
            return // Already notified with same message and icon, avoid spamming
        }

        // An incoming state cancels the existing notification under this ID before a new one is
        // posted with the same ID.
        if (stringID == R.string.incall_notif_incoming)
            cancelNotification(notifiable.id)

        val iconID: Int = R.drawable.topbar_call_notification

        // The icon and text are stored before posting so the next call can compare against them.
        notifiable.icon = iconID
        notifiable.text = stringBody

        var notification: Notification? = null




        Logger.info("[Notification] Call notification notifiable is $notifiable, pending intent $pendingActivityCallHistory")

        // The incoming call style is used only when the chosen activity is the incoming one, which
        // means state IncomingReceived.
        val isIncomingCallNotif: Boolean = (pendingActivityCallHistory == OleloCallIncomingActivity::class.java)

        if ( isIncomingCallNotif) {

            // A null callId is logged as an empty string.
            val callIdForAnalytics = call.callLog.callId ?: ""
            AnalyticsTracker.logIncomingCallShown(callIdForAnalytics, notifiable.id)

            notification = createIncomingCallNotification(context, call, notifiable, pendingIntent)
        } else {

            notification = createConnectedCallNotification(context, call,
                notifiable,
                pendingIntent,
                context.getString(R.string.notification_service_channel_id)
            )
        }

        postNotification(notifiable.id, notification)

        // Call notifications keep a dim screen on for 10 seconds instead of 3.
        wakeScreen(10)


    }
    companion object {

        /**
         * As a companion function it gets contacts through ContactsManager.getInstance() rather
         * than the injected instance. The caller Person uses the contact's name or a formatted
         * address, and the conference avatar when a conference is active.
         */
        fun createIncomingCallNotification(
            context: Context,
            call: Call,
            notifiable: Notifiable,
            pendingIntent: PendingIntent
        ): Notification {

            val contactsManager = ContactsManager.getInstance()

            val isConf = CoreWrapper.INSTANCE.isInConference()
            val remoteAddress = call.remoteAddress
            val contact = contactsManager.findContact(remoteAddress)

            val avatarBitmap = AvatarProvider.getAvatarBitmap(context, contact?.photoUri)
            val body = contact?.displayName ?: AddressFormatter2.getDisplayName(remoteAddress)


            val messagingStyleCaller: Person = createCallPerson(context, contact,
                body, avatarBitmap, inConference = isConf
            )

            // Both intents carry the call log's callId, or an empty string when it is null.
            val hangupAction = createCallPendingIntent(context, notifiable, call.callLog.callId ?: "")
            val acceptAction = PendingIntentFactory.createDeclineIntent(context, notifiable, call.callLog
                    .callId ?: ""
            )
            var notification: Notification? = null

            val builder: NotificationCompat.Builder = NotificationCompat.Builder(
                context,
                context.getString(R.string.notification_channel_id)
            )

            // If the call style throws IllegalArgumentException, the legacy notification is
            // returned and none of the builder settings below are applied.
            try {
                builder.setStyle(
                    NotificationCompat.CallStyle.forIncomingCall(
                        messagingStyleCaller,
                        hangupAction,
                        acceptAction
                    )
                )
            } catch (e: IllegalArgumentException) {
                Logger.error(
                    "[Notification] Can't use notification call style: $e, using API 26 notification instead"
                )
                return LegacyNotifications.Companion.createIncomingCallNotification(
                    context, call, notifiable,
                    pendingIntent

                )
            }

            builder.setSmallIcon(R.drawable.topbar_call_notification)
            builder.setCategory(Notification.CATEGORY_CALL)
            // Value 1 is NotificationCompat.VISIBILITY_PUBLIC, so the full content shows on the
            // lock screen.
            builder.setVisibility(1)
            builder.setWhen(System.currentTimeMillis())
            builder.setAutoCancel(false)
            builder.setShowWhen(true)
            builder.setColor(
                ContextCompat.getColor(
                    context,
                    R.color.primary_color
                )
            )
            // Ongoing and not auto-cancelled means the user cannot swipe it away. The full-screen
            // intent can launch the call screen directly when the device is locked.
            builder.setOngoing(true)
            builder.setFullScreenIntent(pendingIntent, true)
            builder.setContentIntent(pendingIntent)
            builder.setColorized(true)
            Logger.info(
                "[Notification] Creating incoming call notification with body: $body"
            )
            notification = builder.build()
            return notification
        }


        /**
         * Used for every non-incoming state. The caller must pass the channel, and notifyCallState
         * passes notification_service_channel_id.
         */
        fun createConnectedCallNotification(
            context: Context,
            call: Call,
            notifiable: Notifiable,
            pendingIntent: PendingIntent,
            channel: String
        ): Notification {


            val isConf = CoreWrapper.INSTANCE.isInConference()
            val contactsManager: ContactsManager = ContactsManager.getInstance()
            val remoteAddress = call.remoteAddress
            val contact = contactsManager.findContact(remoteAddress)

            val avatarBitmap = AvatarProvider.getAvatarBitmap(context, contact?.photoUri)
            val body = contact?.displayName ?: AddressFormatter2.getDisplayName(remoteAddress)
            val messagingStyleCaller: Person = createCallPerson(context, contact,
               body, avatarBitmap, inConference = isConf
           )

            val videoEnabled = call.currentParams.isVideoEnabled
            val icon: Int
            // Any paused state shows the pause icon. Otherwise video calls get the video icon and
            // audio calls the plain call icon.
            icon = when (call.state) {
                Call.State.Paused, Call.State.Pausing, Call.State.PausedByRemote -> {
                    R.drawable.call_pause
                }
                else -> if (videoEnabled) R.drawable.topbar_videocall_notification else R
                    .drawable.topbar_call_notification
            }

            val hangupPendingIntent =
                createCallPendingIntent(context, notifiable, call.callLog.callId ?: "")


            var notification: Notification? = null

            val builder: NotificationCompat.Builder = NotificationCompat.Builder(
                context,
                channel
            )


            // The style is flagged as video when the current call parameters have video enabled.
            // An IllegalArgumentException falls back to the legacy notification built on the same
            // channel.
            try {
                builder.setStyle(
                    NotificationCompat.CallStyle.forOngoingCall(
                        messagingStyleCaller,
                        hangupPendingIntent
                    )
                        .setIsVideo(videoEnabled)
                )
            } catch (iae: IllegalArgumentException) {
                Logger.error(
                    "[Api31 Compatibility] Can't use notification call style: $iae, using API 26 notification instead"
                )
                return LegacyNotifications.Companion.createConnectedCallNotification(
                    context, call, notifiable,
                    pendingIntent, channel
                )
            }
            builder.setSmallIcon(icon)
            builder.setAutoCancel(false)
            builder.setCategory(Notification.CATEGORY_CALL)
            builder.setVisibility(1)
            builder.setWhen(System.currentTimeMillis())
            builder.setShowWhen(true)
            // Uses notification_led_color, while the incoming notification uses primary_color.
            builder.setColor(
                ContextCompat.getColor(
                    context,
                    R.color.notification_led_color
                )
            )
            builder.setOngoing(true)
            builder.setFullScreenIntent(pendingIntent, true)
            builder.setContentIntent(pendingIntent)
            builder.setColorized(true)
            Logger.info(
                "[Notification] Creating connected/outgoing call notification with body: $body")
            notification = builder.build()
            return notification
        }

    /**
     * Builds a broadcast to NotificationBroadcastReceiver with the hang-up action and the call ID
     * in the "NOTIFICATION_ID" extra. Using notifiable.id as the request code gives each call its
     * own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extra when one is rebuilt for the
     * same ID.
     */
    fun createCallPendingIntent(
        context: Context?,
        notifiable: Notifiable,
        callId: String?): PendingIntent {

        val hangupIntent = Intent(context, NotificationBroadcastReceiver::class.java)
        hangupIntent.action = "org.linphone.HANGUP_CALL_ACTION"
        hangupIntent.putExtra("NOTIFICATION_ID", callId)
        return PendingIntent.getBroadcast(
            context,
            notifiable.id,
            hangupIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )


    }

    /**
     * Wraps the hang-up broadcast from createCallPendingIntent in a notification action with the
     * hang-up icon and label, with generated replies turned off.
     */
    fun createHangupAction(
        context: Context,
        notifiable: Notifiable,
        callId: String
    ): NotificationCompat.Action {
        val pendingIntent: PendingIntent =
            createCallPendingIntent(context, notifiable, callId)
        return NotificationCompat.Action.Builder(
            R.drawable.call_hangup,
            context.getString(R.string.notification_call_hangup_label),
            pendingIntent
        ).setAllowGeneratedReplies(false).build()
    }

    /**
     * A Person built from the contact is preferred. Without a contact, or when that builder
     * returns null, the Person is built from displayName, using it as both name and key, with the
     * given bitmap or the default avatar as its icon.
     */
    fun createCallerPerson(
        context: Context,
        contact: Contact?,
        displayName: String,
        avatarBitmap: Bitmap?
    ): Person {
        if (contact != null) {
            val person: Person? =
                ContactPersonFactory.createPerson(
                    contact,
                    context
                )
            if (person != null) return person
        }
        return Person.Builder()
            .setName(displayName)
            .setIcon(
                if (avatarBitmap != null) IconCompat.createWithBitmap(
                    avatarBitmap
                ) else ContactsManager.getInstance()
                    .getDefaultAvatar()
            )
            .setKey(displayName)
            .build()
    }

    /**
     * In a conference the caller's name is kept, but the icon is replaced by the conference avatar
     * and the URI and key are dropped. Otherwise all of the caller's fields are copied over
     * unchanged.
     */
    fun createCallPerson(
        context: Context,
        contact: Contact?,
        displayName: String,
        avatarBitmap: Bitmap?,
        inConference: Boolean
    ): Person {
        val caller = createCallerPerson(
            context,
            contact,
            displayName,
            avatarBitmap
        )
        return if (inConference) {
            Person.Builder()
                .setName(caller.name)
                .setIcon(
                    ContactsManager.getInstance().getConferenceAvatar()
                )
                .setBot(false)
                .build()
        } else {
            Person.Builder()
                .setName(caller.name)
                .setIcon(caller.icon)
                .setUri(caller.uri)
                .setKey(caller.key)
                .setBot(caller.isBot)
                .build()
        }
    }

}
}
