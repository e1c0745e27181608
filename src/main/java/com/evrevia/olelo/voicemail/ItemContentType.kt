/*
 * Maps a list index to a content type for the voicemail list, giving the same null type for every
 * voicemail.
 */
package com.evrevia.olelo.voicemail

import com.evrevia.olelo.api.model.Voicemail

// Items carry no specific content type.
class ItemContentType(private val items: List<Voicemail>): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
