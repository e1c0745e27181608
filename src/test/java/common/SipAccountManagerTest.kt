/*
 * Starts a Linphone core, creates a SIP account over TLS and waits for a registered listener to
 * hear registration succeed. It then checks the account's server and identity addresses. The
 * listener is registered before the account exists, so the Ok state cannot pass unheard, and it is
 * removed by its tag at the end.
 */
package common

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.linphone.LinphoneModule
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import o.LinphoneContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Account
import org.linphone.core.Core
import org.linphone.core.RegistrationState
import org.linphone.core.TransportType
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SipAccountManagerTest {

    @Test
    fun accountCreatedAfterLoginRegistersOverTls() {
        val core = LinphoneModule.provideCore(ApplicationProvider.getApplicationContext())
        LinphoneContext(core).start(false)
        // The latch lets the test block until the callback reports Ok, for at most five seconds.
        val registered = CountDownLatch(1)
        val listener = object : ConferenceStateListener {
            override suspend fun onAccountRegistrationStateChanged(core: Core, account: Account, state: RegistrationState?, message: String) {
                if (state == RegistrationState.Ok) registered.countDown()
            }
        }
        LinphoneApi.registerCoreListener("[test]", listener)

        val account = SipAccountManager.createAccount(
            "5550100001", "", "sip-secret", "Ann Lee", null, "sip.example.test", "sip.example.test", TransportType.Tls
        )
        // Gives the core's scheduled work a second of looper time before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(registered.await(5, TimeUnit.SECONDS))
        assertEquals(RegistrationState.Ok, LinphoneApi.getRegistrationState())
        // The transport appears as a URI parameter of the server address, while the display name
        // appears only in the identity.
        assertEquals("sip:sip.example.test;transport=tls", account!!.params.serverAddress.asStringUriOnly())
        assertEquals("\"Ann Lee\" <sip:5550100001@sip.example.test>", account.params.identityAddress.asString())
        LinphoneApi.unregisterCoreListener("[test]")
    }
}
