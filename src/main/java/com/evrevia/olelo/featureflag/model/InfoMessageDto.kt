/*
 * Carries a message id and url read by Gson, plus string constants that name message actions.
 */
package com.evrevia.olelo.featureflag.model

import com.google.gson.annotations.SerializedName

data class InfoMessageDto(
    @SerializedName("id")
    val id: String?,
    @SerializedName("url")
    val url: String?
) {
    /**
     * Constants ending in a colon are prefixes meant to precede a payload; the others, including
     * ACTION_OPEN_APP_HEALTH_PREFIX, have no colon.
     */
    companion object {
        const val ACTION_CALL_VIA_CCM_PREFIX = "callViaCCM:"
        const val ACTION_CALL_VIA_NATIVE_PREFIX = "callViaNative:"
        const val ACTION_HANDLE_ENCODED_URI_PREFIX = "handleEncodedURI:"
        const val ACTION_OPEN_APP_HEALTH_PREFIX = "openAppHealth"
        const val ACTION_OPEN_INTERCOM = "openIntercomChat"
        const val ACTION_QUIT_APP_AND_CLEAR_DATA = "quitAppAndClearData"
        const val ACTION_QUIT_APP = "quitApp"
        const val CLOSE_MESSAGE = "closeMessage"
    }
}
