/*
 * Where the user's caller ID stands: not enrolled yet, or enrolled with caller ID on or off.
 */
package com.evrevia.olelo.callerid

enum class CallerIdState {
    NOT_ENROLLED,
    ACTIVE,
    INACTIVE,
}
