/*
 * Adapts an Android platform pointer icon to the Compose pointer-icon interface. Equality, hashing
 * and the string form all come from the held platform icon, so two wrappers of equal icons compare
 * equal.
 */
package app.core

import android.view.PointerIcon
import androidx.compose.ui.input.pointer.PointerIcon as ComposePointerIcon

/**
 * Wraps an Android [PointerIcon].
 */
internal class AndroidPointerIcon(pointerIcon: PointerIcon) : ComposePointerIcon {
    /**
     * The wrapped platform pointer icon
     */
    var pointerIcon: PointerIcon = pointerIcon

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so subclasses never compare equal.
        if (AndroidPointerIcon::class.java != other?.javaClass) return false

        other as AndroidPointerIcon

        return pointerIcon == other.pointerIcon
    }

    override fun hashCode(): Int {
        return pointerIcon.hashCode()
    }

    override fun toString(): String {
        return "AndroidPointerIcon(pointerIcon=$pointerIcon)"
    }
}
