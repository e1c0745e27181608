/*
 * Builds the app's notifications with NotificationCompat. On Android 8 and later, createChannels
 * has to run before anything is posted on these channels. The builders for the main channel share
 * one private base builder, which sets the title, text, tap intent, auto-cancel and high priority
 * in one place. The service notification builds its own, on the channel the caller passes.
 */
package o

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import com.evrevia.olelo.R

/**
 * The app's notification channels and the notifications built on them: general messages, missed
 * calls and voicemail on the main channel, the always-on service notification on the service
 * channel.
 */
object NotificationUtils {
    /**
     * This id is fixed in code, unlike the main channel's id, which comes from a string resource.
     * Callers read it through serviceChannelId.
     */
    private const val SERVICE_CHANNEL_ID = "olelo_service_channel"

    fun serviceChannelId(): String = SERVICE_CHANNEL_ID

    /**
     * Returns the notifications this app currently shows, as reported by the manager.
     */
    fun getActiveNotifications(manager: NotificationManager): Array<StatusBarNotification>? =
        manager.activeNotifications

    fun createChannels(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists only updates its name. The importance given here
        // applies only when the channel is first created, so calling this at every start is
        // allowed.
        manager.createNotificationChannel(
            NotificationChannel(
                context.getString(R.string.notification_channel_id),
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH,
            )
        )
        // IMPORTANCE_MIN keeps the always-on service notification silent and out of the status
        // bar.
        manager.createNotificationChannel(
            NotificationChannel(
                SERVICE_CHANNEL_ID,
                context.getString(R.string.notification_service_channel_name),
                NotificationManager.IMPORTANCE_MIN,
            )
        )
    }

    /**
     * The priority set here only matters before Android 8; on later versions the channel's
     * importance decides. Auto-cancel removes the notification when it is tapped.
     */
    private fun builder(context: Context, title: String, body: String?, intent: PendingIntent): NotificationCompat.Builder =
        NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
            .setSmallIcon(R.drawable.topbar_service_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

    /**
     * With a big picture the notification expands to it (and to the big large icon); otherwise the
     * body expands as text.
     */
    fun createNotification(
        context: Context,
        title: String,
        body: String,
        largeIcon: Bitmap?,
        bigLargeIcon: Bitmap?,
        bigPicture: Bitmap?,
        intent: PendingIntent,
    ): Notification {
        // A null largeIcon leaves the notification without a large icon.
        val builder = builder(context, title, body, intent).setLargeIcon(largeIcon)
        if (bigPicture != null) {
            // When expanded, the picture replaces the body text, and bigLargeIcon is the icon
            // shown in that expanded view.
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bigPicture).bigLargeIcon(bigLargeIcon))
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        }
        return builder.build()
    }

    /**
     * Unlike createNotification, the body may be null here. The large icon is optional.
     */
    fun createSimpleNotification(context: Context, title: String, body: String?, largeIcon: Bitmap?, intent: PendingIntent): Notification =
        builder(context, title, body, intent)
            .setLargeIcon(largeIcon)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .build()

    /**
     * Replaces the base builder's small icon. count is the badge number, so 3 shows three missed
     * calls.
     */
    fun createMissedCallsNotification(context: Context, title: String, body: String?, intent: PendingIntent, count: Int): Notification =
        builder(context, title, body, intent)
            .setSmallIcon(R.drawable.topbar_missed_call_notification)
            .setNumber(count)
            .setCategory(NotificationCompat.CATEGORY_MISSED_CALL)
            .build()

    /**
     * The caller chooses the channel and the priority. When ongoing is true, the user cannot swipe
     * the notification away. group lets the system bundle it with other notifications that share
     * the same group key.
     */
    fun createServiceNotification(
        context: Context,
        title: String,
        body: String,
        group: String,
        channelId: String,
        number: Int,
        largeIcon: Bitmap?,
        intent: PendingIntent,
        priority: Int,
        ongoing: Boolean,
    ): Notification =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.topbar_service_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setGroup(group)
            .setNumber(number)
            .setLargeIcon(largeIcon)
            .setContentIntent(intent)
            .setPriority(priority)
            .setOngoing(ongoing)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
}
