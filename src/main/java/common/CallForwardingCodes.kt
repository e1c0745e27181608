/*
 * The carrier codes (MMI) that turn call forwarding on to a number, or off, for each carrier.
 * An unknown carrier gets the bare number to enable and no code to disable.
 */
package common

import com.evrevia.olelo.callforwarding.Carrier

object CallForwardingCodes {
    /** number is the ten-digit number calls are forwarded to, without the leading 1. */
    fun decorateNumberForCallForwardEnable(carrierCode: String, number: String): String = when (carrierCode) {
        Carrier.TMOBILE.code -> "**21*1$number#"
        Carrier.ATT.code -> "*21*$number#"
        Carrier.CC_NETWORK.code -> "**21*$number#"
        Carrier.SPRINT.code, Carrier.VERIZON.code, Carrier.BOOST.code -> "*72$number"
        else -> number
    }

    fun getCallForwardDisableCode(carrierCode: String): String = when (carrierCode) {
        Carrier.VERIZON.code -> "*73"
        Carrier.SPRINT.code, Carrier.BOOST.code -> "*720"
        Carrier.TMOBILE.code -> "##21#"
        Carrier.ATT.code, Carrier.CC_NETWORK.code -> "#21#"
        else -> ""
    }
}
