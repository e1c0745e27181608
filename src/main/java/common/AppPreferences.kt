package common

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's key-value store over SharedPreferences. Every call names the preferences file
 * ("table"); an empty name means the app's default file.
 */
@Singleton
class AppPreferences @Inject constructor(@ApplicationContext private val context: Context) {

    private fun table(tableName: String): SharedPreferences =
        if (tableName.isEmpty()) context.getSharedPreferences(DEFAULT_TABLE, Context.MODE_PRIVATE)
        else context.getSharedPreferences(tableName, Context.MODE_PRIVATE)

    fun getString(key: String, default: String?, tableName: String): String? =
        table(tableName).getString(key, default)

    fun putString(key: String, value: String?, tableName: String) =
        table(tableName).edit().putString(key, value).apply()

    fun getInt(key: String, default: Int, tableName: String): Int = table(tableName).getInt(key, default)

    fun putInt(key: String, value: Int, tableName: String) = table(tableName).edit().putInt(key, value).apply()

    fun getLong(key: String, default: Long, tableName: String): Long = table(tableName).getLong(key, default)

    fun putLong(key: String, value: Long, tableName: String) = table(tableName).edit().putLong(key, value).apply()

    fun getBoolean(key: String, default: Boolean, tableName: String): Boolean =
        table(tableName).getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean, tableName: String) =
        table(tableName).edit().putBoolean(key, value).apply()

    /** Stores a value under the type it has; null removes the key, other types are stored as text. */
    fun putValue(key: String, value: Any?, tableName: String) {
        val editor = table(tableName).edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun remove(key: String, tableName: String) = table(tableName).edit().remove(key).apply()

    /** Records the version of the agreement document that the user signed. */
    fun saveSignedAgreement(version: String?, documentId: String?, tableName: String) =
        putString(documentId.orEmpty(), version, tableName)

    fun getSignedAgreementVersion(documentId: String?, default: String?, tableName: String): String? =
        getString(documentId.orEmpty(), default, tableName)

    /** Captions are hidden for privacy while this is set. */
    val isPrivacyEnabled: Boolean
        get() = table("").getBoolean(KEY_PRIVACY, false)

    /** Whether the user's own speech is captioned too (the "show my captions" setting). */
    fun showOwnCaptions(): Boolean = table("").getBoolean(KEY_SHOW_MY_CAPTIONS, true)

    /** Empties every preferences file of the app (the logout wipe). */
    fun clearAll() {
        val names = File(context.applicationInfo.dataDir, "shared_prefs").list().orEmpty()
            .filter { it.endsWith(".xml") }
            .map { it.removeSuffix(".xml") }
        (names + DEFAULT_TABLE).toSet().forEach {
            context.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit()
        }
    }

    companion object {
        const val DEFAULT_TABLE = "olelo_app_prefs"
        const val KEY_PRIVACY = "privacy_enabled"
        const val KEY_SHOW_MY_CAPTIONS = "show_my_captions"
    }
}
