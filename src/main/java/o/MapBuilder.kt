package o

import android.os.Bundle
import androidx.core.os.bundleOf

/** Turns analytics key-value data into the Bundle that analytics events carry. */
object MapBuilder {
    fun build(vararg pairs: Pair<String, Any?>): Bundle = bundleOf(*pairs)

    fun toBundle(map: Map<String, Any?>): Bundle = bundleOf(*map.toList().toTypedArray())
}
