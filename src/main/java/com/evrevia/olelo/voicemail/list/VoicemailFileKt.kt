/*
 * Turns an API Voicemail into a VoicemailFile whose audio path is the voicemail id under the cache
 * directory. The duration is read only when that file already exists, and the title comes from the
 * display-name resolver. A blank transcript gets a placeholder, and its analytics event is sent
 * once per id per process via the shared set.
 */
package com.evrevia.olelo.voicemail.list

import android.content.Context
import android.os.Bundle
import com.evrevia.olelo.R
import com.evrevia.olelo.api.model.Voicemail
import com.evrevia.olelo.contacts.DisplayNameResolver
import common.Analytics
import util.FileUtils
import app.core.Logger
import o.PhoneNumbers
import java.util.Collections
import java.util.concurrent.TimeUnit

// Ids of voicemails whose missing transcript has already been reported
val loggedVoicemailIds: MutableSet<String> =
    Collections.synchronizedSet(mutableSetOf<String>())

/**
 * The path depends only on the id, so a voicemail always maps to the same cache file.
 */
fun cacheFilePath(context: Context, voicemailId: String): String =
    "${context.cacheDir.absolutePath}/$voicemailId"

suspend fun Voicemail.toVoicemailFile(
    context: Context,
    displayNameResolver: DisplayNameResolver,
): VoicemailFile {
    val id = this.id
    val path = cacheFilePath(context, id)
    val isDownloaded = FileUtils.fileExists(context, path)
    var captions: String? = text
    var duration = 0L
    // Null, empty or whitespace-only text counts as no transcript.
    val hasTranscript = !text?.trim().isNullOrEmpty()

    if (isDownloaded) {
        duration = VoicemailAudioFilePlayer.getDuration(path)
    }

    if (!hasTranscript) {
        captions = context.getString(R.string.no_transcript_available)
        // set duration from Voicemail object when audio file is not downloaded
        val durationSec = if (duration == 0L) this.duration.toLongOrNull() ?: 0L else TimeUnit.MILLISECONDS.toSeconds(duration)
        // A downloaded 2500 ms file gives durationSec 2. Otherwise the API duration string is
        // parsed, and a non-numeric one gives 0, which skips the event.
        if (durationSec >= 10L && !loggedVoicemailIds.contains(id)) {
            val params = Bundle().apply { putString("voicemail_id", id) }
            Analytics.logEvent("error_10s_voicemail_and_no_transcription", params)
            loggedVoicemailIds.add(id)
        }
        Logger.w(
            "[Voicemail] Voicemail [%s] with duration of %d seconds has no transcript",
            id,
            durationSec,
        )
    }

    // Falls back to the raw ani when normalization returns null; phoneNumber below keeps the raw
    // value.
    val normalizedAni = PhoneNumbers.normalize(ani) ?: ani
    val resolved = displayNameResolver.resolve(normalizedAni, cnam)

    return VoicemailFile(
        title = resolved.displayName,
        id = id,
        path = path,
        phoneNumber = ani,
        time = start.toString(),
        captions = captions,
        duration = duration,
        isDownloaded = isDownloaded,
        isNew = isNew,
        isTranscriptAvailable = hasTranscript,
    )
}
