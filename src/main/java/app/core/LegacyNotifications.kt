/*
 * The older call notifications without the call style (the API 26 form), for when the style
 * refuses the caller (NotificationManagerHelper): the call's state as title, the caller's name as
 * text, a hang-up action, and the call screen on tap or at full screen.
 */
package app.core

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import com.evrevia.olelo.R
import o.Notifiable
import org.linphone.compatibility.Api26Compatibility
import org.linphone.core.Call

class LegacyNotifications {
    companion object {
        fun createIncomingCallNotification(
            context: Context,
            call: Call,
            notifiable: Notifiable,
            pendingIntent: PendingIntent,
        ): Notification = build(
            context, call, notifiable, pendingIntent,
            context.getString(R.string.notification_channel_id), R.string.incall_notif_incoming,
        )

        fun createConnectedCallNotification(
            context: Context,
            call: Call,
            notifiable: Notifiable,
            pendingIntent: PendingIntent,
            channel: String,
        ): Notification = build(context, call, notifiable, pendingIntent, channel, R.string.incall_notif_active)

        private fun build(
            context: Context,
            call: Call,
            notifiable: Notifiable,
            pendingIntent: PendingIntent,
            channel: String,
            title: Int,
        ): Notification {
            val remoteAddress = call.remoteAddress
            val name = ContactsManager.getInstance().findContact(remoteAddress)?.displayName
                ?: AddressFormatter2.getDisplayName(remoteAddress)
            return Api26Compatibility.callNotification(context, channel, title, name, pendingIntent)
                .addAction(NotificationManagerHelper.createHangupAction(context, notifiable, call.callLog.callId ?: ""))
                .build()
        }
    }
}
