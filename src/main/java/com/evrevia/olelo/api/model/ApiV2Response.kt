/*
 * Wraps an API reply: optional payload of type T plus optional errors.
 */
package com.evrevia.olelo.api.model

class ApiV2Response<T>(
    val data: T?,
    val errors: List<ResponseErrorMessage>?,
)
