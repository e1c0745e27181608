package com.evrevia.olelo.spam

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.close
import app.core.AppWorkerFactory
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.callhistory.HistoryFixture
import common.ApiFactory
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MarkNotSpamTest {
    @get:Rule
    val backend = BackendEnvironment()
    private val fixture = HistoryFixture()
    private lateinit var workManager: WorkManagerImpl

    @After
    fun close() {
        workManager.close()
        fixture.db.close()
    }

    @Test
    fun markingNotSpamReportsTheNumberToTheServer() {
        backend.loggedInAccount()
        val factory = AppWorkerFactory(
            mapOf(ReportNumberWorker::class.java.name to SpamWorkersModule.reportNumberWorker { ApiFactory(backend.builder) }),
        )
        // The app's WorkManager configuration, as its own instance: another test may hold the global one.
        workManager = WorkManagerImpl(
            fixture.context,
            Configuration.Builder().setDefaultProcessName(fixture.context.packageName).setWorkerFactory(factory)
                .setExecutor(Executors.newSingleThreadExecutor()).build(),
        )
        val spam = SpamIndicatorService(fixture.db, fixture.formatter, fixture.contactsService, fixture.flags, workManager)

        runBlocking { spam.mark("8085550177", isSpam = false) }
        val name = "report-number_" + fixture.formatter.format("8085550177")
        fixture.waitUntil {
            networkUp()
            workManager.getWorkInfosForUniqueWork(name).get().single().state.isFinished
        }

        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfosForUniqueWork(name).get().single().state)
    }

    /** Tells the network callbacks WorkManager registered that the active network reaches the internet. */
    private fun networkUp() {
        val connectivity = fixture.context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
        ).forEach { shadowOf(capabilities).addCapability(it) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
    }
}
