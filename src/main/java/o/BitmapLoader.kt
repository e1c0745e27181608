package o

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.evrevia.olelo.R

/**
 * Loads a contact's photo for a notification.
 */
object BitmapLoader {
    /** The contact's photo, or null when there is none or it cannot be read. */
    fun loadPicture(context: Context, friend: Friend?): Bitmap? {
        val uri = friend?.photoUri ?: return null
        return try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    /** The contact's photo, else the default avatar. */
    fun loadPictureWithPlaceholder(context: Context, friend: Friend?): Bitmap? =
        loadPicture(context, friend) ?: BitmapFactory.decodeResource(context.resources, R.drawable.notification_avatar)
}
