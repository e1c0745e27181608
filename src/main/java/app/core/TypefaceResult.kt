/*
 * Wraps a Compose State and keeps the typeface it held at construction; hasChanged compares
 * identity to detect a newer value.
 */
package app.core

import android.graphics.Typeface
import androidx.compose.runtime.State

class TypefaceResult(resolveResult: State<*>) {

    val result = resolveResult as State<Any>
    private val typeface: Any? = resolveResult.value

    fun getTypeface() = typeface as Typeface
    fun hasChanged() = result.value !== typeface
}
