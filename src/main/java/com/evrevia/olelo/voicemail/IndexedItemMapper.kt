/*
 * Turns a two-argument item lambda into a function of the index alone by looking the voicemail up
 * in items; the index must lie within items or the lookup throws.
 */
package com.evrevia.olelo.voicemail

import com.evrevia.olelo.api.model.Voicemail

class IndexedItemMapper(
    private val itemContent: (Int, Voicemail) -> Any?,
    private val items: List<Voicemail>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return itemContent(index, items[index])
    }
}
