/*
 * Holds one voicemail as the list shows it, with JSON keys fixed by SerializedName; duration,
 * download, new and spam flags and amplitudes can change after creation.
 */
package com.evrevia.olelo.voicemail.list

import com.google.gson.annotations.SerializedName

data class VoicemailFile(
    @SerializedName("title")
    val title: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("phoneNumber")
    val phoneNumber: String,
    @SerializedName("time")
    val time: String,
    @SerializedName("captions")
    val captions: String?,
    @SerializedName("duration")
    var duration: Long,
    @SerializedName("isDownloaded")
    var isDownloaded: Boolean,
    @SerializedName("isNew")
    var isNew: Boolean,
    @SerializedName("isTranscriptAvailable")
    val isTranscriptAvailable: Boolean,
    var amplitudes: List<Int>? = emptyList(),
    var isMarkedAsSpam: Boolean = false,
) : Comparable<VoicemailFile> {
    /**
     * Compares the time strings as text, then breaks ties by id.
     */
    override fun compareTo(other: VoicemailFile): Int = compareBy<VoicemailFile>({ it.time }, { it.id }).compare(this, other)
}
