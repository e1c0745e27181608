/*
 * Keeps the voicemail list as one JSON string under a single key of a private preferences file,
 * and reads it back as a typed list through a Gson TypeToken; clear wipes the whole file.
 */
package o

import android.content.Context
import com.evrevia.olelo.voicemail.list.VoicemailFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.Clearable
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The last voicemail list fetched from the backend, kept as JSON so it outlives the process. */
@Singleton
class VoicemailCache @Inject constructor(@ApplicationContext context: Context) : Clearable {
    private val prefs = context.getSharedPreferences("voicemail_cache", Context.MODE_PRIVATE)
    private val gson = Gson()

    @Synchronized
    fun cacheVoicemails(voicemails: List<VoicemailFile>) {
        prefs.edit().putString(KEY, gson.toJson(voicemails)).apply()
    }

    /** Null when nothing was cached yet. */
    @Synchronized
    fun getCachedVoicemails(): List<VoicemailFile>? =
        prefs.getString(KEY, null)?.let { gson.fromJson<List<VoicemailFile>>(it, object : TypeToken<List<VoicemailFile>>() {}.type) }

    @Synchronized
    fun removeVoicemail(id: String) {
        // The lock is reentrant, so this read and the write after it both run under it with no
        // other cache call between them. With nothing cached, nothing is written.
        getCachedVoicemails()?.let { list -> cacheVoicemails(list.filterNot { it.id == id }) }
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY = "voicemails"
    }
}
