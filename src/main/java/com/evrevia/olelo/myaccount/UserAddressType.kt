/*
 * Which of the account's addresses a UserAddress is.
 */
package com.evrevia.olelo.myaccount

enum class UserAddressType {
    HOME,
    EMERGENCY,
}
