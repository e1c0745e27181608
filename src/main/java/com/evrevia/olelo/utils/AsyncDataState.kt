/*
 * Where a screen's data from the backend stands: on its way, received, or not to be had.
 */
package com.evrevia.olelo.utils

enum class AsyncDataState {
    IN_TRANSIT,
    RECEIVED,
    UNAVAILABLE,
}
