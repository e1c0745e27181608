/*
 * Checks that the boot broadcast starts KeepAliveService. It also checks that each keep-alive
 * service, once created and started, posts a foreground notification with the expected title. The
 * services are built with Robolectric, and the title is read from the standard android.title
 * extra.
 */
package com.evrevia.olelo.notifications

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.evrevia.olelo.OleloHiltApplication
import com.evrevia.olelo.R
import com.evrevia.olelo.lifecycle.OleloKeepAliveService
import com.evrevia.olelo.lifecycle.service.KeepAliveService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<OleloHiltApplication>()

    /** WorkManager's instance outlives the test's application; the next test starts without it. */
    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    @Test
    fun bootStartsTheKeepAliveServiceWithItsAlwaysOnNotification() {
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // nextStartedService removes the recorded intent. That same intent is then handed to
        // buildService, so the service starts with what the receiver sent.
        val started = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, started.component?.className)

        // startCommand(0, 1) passes no flags and start id 1, which runs onStartCommand before the
        // foreground notification is read.
        val service = Robolectric.buildService(KeepAliveService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Olelo is running", notification.extras.getCharSequence("android.title").toString())
    }

    /** The older keep-alive service, which nothing in the program starts, runs when the host starts it. */
    @Test
    fun olderKeepAliveServiceRunsInTheForegroundWithItsServiceNotification() {
        val service = Robolectric.buildService(OleloKeepAliveService::class.java).create().startCommand(0, 1).get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.service_name), notification.extras.getCharSequence("android.title").toString())
    }
}
