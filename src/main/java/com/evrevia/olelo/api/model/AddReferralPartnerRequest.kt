/*
 * Holds one referral code; with no serialized-name annotation, the capitalised property name
 * itself is the JSON key.
 */
package com.evrevia.olelo.api.model

data class AddReferralPartnerRequest(val ReferralCode: String)
