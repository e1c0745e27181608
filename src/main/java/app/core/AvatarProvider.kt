/*
 * Reads a contact's photo for the older call notifications (NotificationManagerHelper).
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object AvatarProvider {
    /** The photo behind the content URI, or null when there is none or it cannot be read. */
    fun getAvatarBitmap(context: Context, photoUri: String?): Bitmap? {
        if (photoUri == null) return null
        return try {
            context.contentResolver.openInputStream(Uri.parse(photoUri))?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }
}
