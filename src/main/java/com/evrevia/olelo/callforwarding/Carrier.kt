/*
 * The mobile carriers whose call-forwarding codes the app knows. code is what CallForwardingCodes
 * picks the codes by; a carrier is recognised by these fragments of the network operator's name.
 */
package com.evrevia.olelo.callforwarding

enum class Carrier(val code: String, val title: String, private val operatorNames: List<String>) {
    SPRINT("sprint", "Sprint", listOf("sprint")),
    VERIZON("verizon", "Verizon", listOf("verizon")),
    TMOBILE("tmobile", "T-Mobile", listOf("tmobile", "t-mobile")),
    ATT("at&t", "AT&T", listOf("at&t")),
    CC_NETWORK("cc network", "Consumer Cellular", listOf("cc network")),
    BOOST("boost", "Boost Mobile", listOf("boost"));

    companion object {
        /** The carrier whose fragment the operator name holds (case ignored), else null. */
        fun fromOperatorName(name: String?): Carrier? {
            val lower = name?.lowercase() ?: return null
            return entries.firstOrNull { carrier -> carrier.operatorNames.any { lower.contains(it) } }
        }
    }
}
