/*
 * Holds a user's account profile. Equality compares addresses through AccountAddress, so they
 * match regardless of letter case.
 */
package com.evrevia.olelo.api.model.account

data class AccountDetails(
    val firstName: String?,
    val userName: String?,
    val lastName: String?,
    val oleloNumber: String?,
    val phoneNumber: String?,
    val homeAddress: AccountAddress?,
    val emergencyAddress: AccountAddress?,
    val provisionalAddress: AccountAddress?,
)
