/*
 * Immutable request of an email and an ID list; phonenumber defaults to null.
 */
package com.quasavo.ucm.model

data class UOOMRequest(
    val email: String,
    val ids: List<String>,
    val phonenumber: String? = null
)
