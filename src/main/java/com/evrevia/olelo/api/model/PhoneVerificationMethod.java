/*
 * Ways to verify a phone number, serialized in JSON as "sms" or "call".
 */
package com.evrevia.olelo.api.model;

import com.google.gson.annotations.SerializedName;

public enum PhoneVerificationMethod {
	@SerializedName("sms") SMS,

	@SerializedName("call") CALL
}
