package app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.evrevia.olelo.R
import java.io.File

/**
 * Shares call transcripts with other apps through the system's share sheet. Files go to
 * cacheDir/shared and leave the app through the app's FileProvider.
 */
object ShareUtils {
    fun shareText(context: Context, text: String) {
        share(context, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))
    }

    /** Saves the bitmap as a PNG to share; null when it could not be written. */
    fun saveBitmap(context: Context, bitmap: Bitmap): Uri? {
        val file = File(sharedDir(context), "transcript.png")
        val written = file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return if (written) uriFor(context, file) else null
    }

    fun shareUri(context: Context, uri: Uri, mimeType: String) {
        share(
            context,
            Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }

    internal fun sharedDir(context: Context): File = File(context.cacheDir, "shared").apply { mkdirs() }

    internal fun uriFor(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.getString(R.string.file_provider), file)

    private fun share(context: Context, intent: Intent) {
        context.startActivity(
            Intent.createChooser(intent, context.getString(R.string.share_with)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
