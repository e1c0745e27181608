/*
 * Agreement kinds, each serialized by SerializedName as a lowercase JSON string instead of the
 * constant name.
 */
package com.evrevia.olelo.api.model;

import com.google.gson.annotations.SerializedName;

public enum InAppSignupAgreement {
	@SerializedName("esignature") ESIG,

	@SerializedName("e911") E911,

	@SerializedName("selfcertify") SELF_CERT,

	@SerializedName("urd") URD
}
