/*
 * Body of a password change: the current password and the one that replaces it.
 */
package com.evrevia.olelo.api.model.account

data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String,
)
