package com.evrevia.olelo.callhistory.details

import android.net.Uri
import common.Caption
import common.TimelineEntry
import o.ResolvedName

/** What the call-details screen shows for one call. */
data class CallLogScreenUiState(
    val callId: String = "",
    val loading: Boolean = false,
    val callInfo: ResolvedName? = null,
    val name: String? = null,
    val number: String? = null,
    val photo: Uri? = null,
    val date: Long = 0,
    val duration: Long = 0,
    val captions: List<Caption> = emptyList(),
    val rating: Int = 0,
    val fontSize: Float? = null,
    val isSpam: Boolean = false,
    val isBlocked: Boolean = false,
    val showMoreOptions: Boolean = false,
    val canMarkNotSpam: Boolean = false,
    val isSharing: Boolean = false,
) {
    /** The number to call back, when the call has one. */
    val phoneNumber: String? get() = number?.takeIf { it.isNotEmpty() }

    /** The other party's resolved name. */
    val contact: ResolvedName? get() = callInfo

    /** The captions in order, each with an id that sorts in that order. */
    val timeline: List<TimelineEntry> get() = captions.mapIndexed { i, caption -> TimelineEntry("%06d".format(i), caption) }

    companion object {
        enum class ShareType { TEXT, IMAGE, PDF }
    }
}
