package app.core

import android.graphics.Typeface

class TypefaceResult(resolveResult: ResolveResult<*>) {

    val result = resolveResult as ResolveResult<Any>
    /**
     * Captured once; hasChanged compares the live value to it by reference.
     */
    private val typeface: Any? = resolveResult.value

    fun getTypeface() = typeface as Typeface
    fun hasChanged() = result.value !== typeface
}
