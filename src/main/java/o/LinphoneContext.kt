package o

import app.core.Logger
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.log.LinphoneLogListener
import javax.inject.Inject
import javax.inject.Singleton
import org.linphone.core.Core
import org.linphone.core.Factory
import org.linphone.core.GlobalState
import org.linphone.core.LogLevel
import org.linphone.core.RegistrationState

/**
 * Starts and stops the app's Linphone Core. start puts the core in CoreHolder, puts the app's
 * listener dispatchers on it and turns it On, which registers its accounts; stop turns it Off. The
 * engine's log lines go to LinphoneLogListener.
 */
@Singleton
class LinphoneContext @Inject constructor(private val core: Core) {

    companion object {
        private var instance: LinphoneContext? = null

        /** Whether the app's context has been made, so its core can be reached. */
        @JvmStatic
        fun isAvailable(): Boolean = instance != null
    }

    init {
        instance = this
        val logging = Factory.instance().loggingService
        logging.setLogLevel(LogLevel.Message)
        logging.addListener(LinphoneLogListener)
    }

    fun isConnected(): Boolean = core.globalState == GlobalState.On

    fun isRegistered(): Boolean = LinphoneApi.getRegistrationState() == RegistrationState.Ok

    fun start(restarted: Boolean) {
        Logger.i("[linphone-context] Starting, push status is %b", restarted)
        CoreHolder.core = core
        LinphoneApi.attachCore(core)
        core.start()
    }

    fun stop() {
        Logger.i("[linphone-context] Stopping")
        core.stop()
    }

    /**
     * Registers the accounts again: a registered one is refreshed, the others are registered.
     */
    fun refreshRegistration(registrationKey: String?) {
        Logger.i("[linphone-context] Refreshing registration, key: %s", registrationKey)
        if (isRegistered()) core.refreshRegisters() else core.ensureRegistered()
    }
}
