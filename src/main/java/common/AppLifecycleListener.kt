package common

/**
 * Told of the app's lifecycle: creation, upgrade, foreground, background, log-in and log-out.
 * Every event has an empty default. onAppForeground, onAppBackground and onUserLoggedIn hand over
 * to onForeground, onBackground and onAccountSet unless overridden, so a listener may take either
 * name of an event.
 */
interface AppLifecycleListener {
    fun onAppCreated(userLoggedIn: Boolean) {}

    fun onAppUpgraded(userLoggedIn: Boolean, previousVersion: Int, currentVersion: Int) {}

    fun onAppForeground(userLoggedIn: Boolean) = onForeground(userLoggedIn)

    fun onForeground(userLoggedIn: Boolean) {}

    fun onAppBackground(userLoggedIn: Boolean) = onBackground(userLoggedIn)

    fun onBackground(userLoggedIn: Boolean) {}

    fun onUserLoggedIn(accountId: String) = onAccountSet(accountId)

    fun onAccountSet(accountId: String) {}

    fun onLoggedOut(userLoggedIn: Boolean) {}
}
