package common

import app.core.Logger
import com.evrevia.olelo.linphone.LinphoneApi
import org.linphone.core.Account
import org.linphone.core.Factory
import org.linphone.core.TransportType

/**
 * Creates the user's SIP account on the app's core: identity sip:username@domain, registrar at the
 * proxy (or the domain) over the given transport, and the credentials it registers with. The new
 * account becomes the default one and registers once the core is On.
 */
object SipAccountManager {

    /**
     * Returns the account, or null when there is no core or the addresses cannot be made.
     */
    fun createAccount(
        username: String,
        userId: String?,
        password: String?,
        displayName: String?,
        ha1: String?,
        domain: String,
        proxy: String?,
        transport: TransportType,
    ): Account? {
        val core = LinphoneApi.getCore() ?: return null
        val factory = Factory.instance()

        val identity = factory.createAddress("sip:$username@$domain")
        val server = factory.createAddress("sip:${if (proxy.isNullOrEmpty()) domain else proxy}")
        if (identity == null || server == null) {
            Logger.e("[sipAccountManager] could not make the account's addresses")
            return null
        }
        if (!displayName.isNullOrEmpty()) identity.displayName = displayName
        server.setTransport(transport)

        val params = core.createAccountParams()
        params.identityAddress = identity
        params.serverAddress = server

        core.addAuthInfo(factory.createAuthInfo(username, userId, password, ha1, null, domain))
        val account = core.createAccount(params)
        core.addAccount(account)
        core.defaultAccount = account
        Logger.i("[sipAccountManager] account created for %s over %s", identity.asStringUriOnly(), transport.name)
        return account
    }
}
