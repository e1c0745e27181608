package com.evrevia.olelo.lifecycle.service

/**
 * The app's foreground services by purpose: keeping the SIP core alive, data sync, a call being
 * set up (it runs as data sync until the call connects) and a connected call.
 */
enum class AppServiceType {
    KEEP_ALIVE,
    DATA_SYNC,
    CONNECTING_CALL,
    CONNECTED_CALL,
}
