package org.linphone.settings

/** The app theme the user picked: follow the system, or always light, or always dark. */
enum class OleloThemeMode {
    AUTO,
    LIGHT,
    DARK,
    ;

    /** The mode's name in analytics events. */
    fun analyticsLabel(): String = name.lowercase()
}
