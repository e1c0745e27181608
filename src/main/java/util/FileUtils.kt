package util

import android.content.Context
import java.io.File

/** File helpers over app storage. */
object FileUtils {
    /** Whether path names an existing file, either absolute or inside the app's files directory. */
    fun fileExists(context: Context, path: String): Boolean =
        File(path).let { if (it.isAbsolute) it else File(context.filesDir, path) }.isFile
}
