package o

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Immutable pending intents for notifications; an existing one with the same request code gets the
 * new extras.
 */
object PendingIntentFactory {
    private const val FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

    fun activity(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, FLAGS)

    /**
     * The answer button of an incoming call notification: opens the in-call screen with the answer
     * action for the call.
     */
    fun createDeclineIntent(context: Context, notifiable: Notifiable, callId: String): PendingIntent {
        val intent = Intent()
            .setClassName(context, "com.evrevia.olelo.incall.InCallActivity")
            .setAction("com.captioncall.ANSWER_CALL_ACTION")
            .putExtra("NOTIFICATION_ID", callId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return activity(context, notifiable.id, intent)
    }
}
