/*
 * Where data a screen waits for stands: on its way, received, or unavailable (the request failed).
 */
package com.evrevia.olelo.utils

enum class AsyncDataState {
    IN_TRANSIT,
    RECEIVED,
    UNAVAILABLE,
}
