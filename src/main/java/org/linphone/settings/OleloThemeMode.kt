package org.linphone.settings

/** The app theme the user picked: follow the system, or always light, or always dark. */
enum class OleloThemeMode {
    AUTO,
    LIGHT,
    DARK,
}
