package app.core

import com.evrevia.olelo.linphone.LinphoneProxyCoreListener
import common.ConferenceStateListener
import java.lang.ref.WeakReference
import org.linphone.core.Core

/**
 * Keeps the app's core listeners by key and puts the two dispatchers that call them on the core:
 * CoreListenerDispatcher for the CoreListener2 listeners (called on the core's thread) and
 * LinphoneProxyCoreListener for the ConferenceStateListener ones (called in coroutines). A key
 * holds one listener; removing a key removes it from either dispatcher. Listeners are held weakly.
 */
object CoreListenerRegistry {
    private val dispatcher = CoreListenerDispatcher()
    private val proxy = LinphoneProxyCoreListener()
    private var core: Core? = null

    @Synchronized
    @JvmStatic
    fun attach(core: Core) {
        if (this.core === core) return
        this.core?.let {
            it.removeListener(dispatcher)
            it.removeListener(proxy)
        }
        core.addListener(dispatcher)
        core.addListener(proxy)
        this.core = core
    }

    @JvmStatic
    fun add(key: String, listener: CoreListener2) {
        dispatcher.listeners[key] = WeakReference(listener)
    }

    @JvmStatic
    fun register(key: String, listener: ConferenceStateListener) {
        proxy.listeners[key] = WeakReference(listener)
    }

    @JvmStatic
    fun remove(key: String) {
        dispatcher.listeners.remove(key)
        proxy.listeners.remove(key)
    }

    @JvmStatic
    fun unregister(key: String) = remove(key)
}
