package common

import android.os.Bundle

/**
 * The call details carried in a telecom connection's extras: call id, display name, phone number
 * and direction. [Builder] writes them into a new Bundle; an instance reads them back from one.
 */
class BundleBuilder(private val bundle: Bundle) {
    var callId: String
        get() = bundle.getString(CALL_ID).orEmpty()
        set(value) = bundle.putString(CALL_ID, value)

    val displayName: String?
        get() = bundle.getString(DISPLAY_NAME)

    val phoneNumber: String?
        get() = bundle.getString(PHONE_NUMBER)

    val isIncoming: Boolean
        get() = bundle.getBoolean(IS_INCOMING)

    class Builder {
        private val bundle = Bundle()

        fun setCallId(callId: String?) = apply { bundle.putString(CALL_ID, callId) }

        fun setDisplayName(displayName: String?) = apply { bundle.putString(DISPLAY_NAME, displayName) }

        fun setPhoneNumber(phoneNumber: String?) = apply { bundle.putString(PHONE_NUMBER, phoneNumber) }

        fun setIncoming(incoming: Boolean) = apply { bundle.putBoolean(IS_INCOMING, incoming) }

        fun build(): Bundle = bundle
    }

    companion object {
        const val CALL_ID = "call_id"
        const val DISPLAY_NAME = "display_name"
        const val PHONE_NUMBER = "phone_number"
        const val IS_INCOMING = "is_incoming"
    }
}
