/*
 * Reads a text file packaged in the app's assets.
 */
package common

import android.content.Context

fun readAsset(context: Context, fileName: String): String =
    context.assets.open(fileName).bufferedReader().use { it.readText() }
