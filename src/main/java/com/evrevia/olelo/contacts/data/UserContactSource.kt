package com.evrevia.olelo.contacts.data

/** Where a stored contact comes from: the device's address book or the app's own defaults. */
enum class UserContactSource {
    APP,
    DEVICE,
}
