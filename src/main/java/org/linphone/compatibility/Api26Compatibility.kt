package org.linphone.compatibility

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.evrevia.olelo.R
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.contacts.data.ContactsService
import common.getAddress
import o.Notifiable
import org.linphone.core.Call

/**
 * Call notifications without the call style, for when the style refuses the caller: the caller's
 * name as the text, opening the in-call screen.
 */
object Api26Compatibility {
    suspend fun createCallNotification(
        context: Context,
        contactsService: ContactsService,
        displayNameResolver: DisplayNameResolver,
        call: Call,
        notifiable: Notifiable,
        pendingIntent: PendingIntent,
        channel: String,
    ): Notification = build(context, displayNameResolver, call, pendingIntent, channel, R.string.incall_notif_active)

    suspend fun createIncomingCallNotification(
        context: Context,
        contactsService: ContactsService,
        displayNameResolver: DisplayNameResolver,
        call: Call,
        notifiable: Notifiable,
        pendingIntent: PendingIntent,
    ): Notification = build(
        context, displayNameResolver, call, pendingIntent,
        context.getString(R.string.notification_channel_id), R.string.incall_notif_incoming,
    )

    private suspend fun build(
        context: Context,
        displayNameResolver: DisplayNameResolver,
        call: Call,
        pendingIntent: PendingIntent,
        channel: String,
        title: Int,
    ): Notification {
        val name = call.getAddress()?.let { displayNameResolver.resolveCallAddress(it).displayName } ?: ""
        return callNotification(context, channel, title, name, pendingIntent).build()
    }

    /**
     * The call notification without the call style: the title's text, the caller's name, and the
     * pending intent on tap and at full screen. The older call notifications (LegacyNotifications)
     * add their hang-up action to it.
     */
    fun callNotification(
        context: Context,
        channel: String,
        title: Int,
        name: String?,
        pendingIntent: PendingIntent,
    ): NotificationCompat.Builder = NotificationCompat.Builder(context, channel)
        .setSmallIcon(R.drawable.topbar_call_notification)
        .setContentTitle(context.getString(title))
        .setContentText(name)
        .setCategory(NotificationCompat.CATEGORY_CALL)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setOngoing(true)
        .setFullScreenIntent(pendingIntent, true)
        .setContentIntent(pendingIntent)
}
