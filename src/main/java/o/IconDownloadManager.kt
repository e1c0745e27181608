/*
 * Fetches up to three bitmaps over HTTP with one shared OkHttp client and hands them to the caller
 * wrapped in Icons. The three results keep the order of the URLs passed in. Each download call
 * starts its own coroutine in the class's scope, so several notifications can download at the same
 * time.
 */
package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import app.core.Logger

/**
 * Downloads the icons of a rich push notification. The three downloads run at once; one that is
 * missing or fails is null. The callback runs once all three are done.
 */
@Singleton
class IconDownloadManager @Inject constructor() {
    class Icons(private val large: Bitmap?, private val bigLarge: Bitmap?, private val picture: Bitmap?) {
        fun largeIcon() = large
        fun bigLargeIcon() = bigLarge
        fun bigPicture() = picture
    }

    private val client = OkHttpClient()
    /**
     * The SupervisorJob keeps one failed download coroutine from cancelling the scope, so later
     * calls still run. The IO dispatcher means onDone runs on a background thread, not the main
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun download(largeIconUrl: String?, bigLargeIconUrl: String?, bigPictureUrl: String?, onDone: (Icons) -> Unit) {
        scope.launch {
            val large = async { fetch(largeIconUrl) }
            val bigLarge = async { fetch(bigLargeIconUrl) }
            val picture = async { fetch(bigPictureUrl) }
            // The awaits run in order, but all three fetches have already started, so the wait is
            // as long as the slowest one.
            onDone(Icons(large.await(), bigLarge.await(), picture.await()))
        }
    }

    private fun fetch(url: String?): Bitmap? {
        // A null or empty URL gives null without making a request.
        if (url.isNullOrEmpty()) return null
        return try {
            // use closes the response. A status outside 2xx, a missing body or bytes that
            // BitmapFactory cannot decode all give null.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) } else null
            }
        } catch (e: Exception) {
            Logger.w(e, "[notification] could not download $url")
            null
        }
    }
}
