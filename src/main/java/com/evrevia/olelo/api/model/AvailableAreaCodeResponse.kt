/*
 * Pairs an area code with a data string that may be null.
 */
package com.evrevia.olelo.api.model

data class AvailableAreaCodeResponse(
    val areaCode: String,
    val data: String?,
)
