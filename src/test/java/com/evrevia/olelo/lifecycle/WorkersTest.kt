package com.evrevia.olelo.lifecycle

import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.workDataOf
import app.core.Logger
import com.evrevia.olelo.OleloHiltApplication
import com.evrevia.olelo.api.BackendEnvironment
import java.io.File
import o.LogStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    @get:Rule
    val backend = BackendEnvironment()

    private val app = ApplicationProvider.getApplicationContext<OleloHiltApplication>()

    /** The session, read through static singletons of the app, outlives the test's application. */
    @After
    fun logOut() = backend.authData.setToken(null)

    @Test
    fun theApplicationsWorkersAreCreatedByItsFactoryAndDoTheirWork() {
        backend.loggedInAccount()
        // The file log tree planted at start writes this line to the log file the upload sends.
        Logger.i("a line for the log upload")
        val logFile = File(LogStorage.getLogDirPath(app), "olelo.log")
        val end = System.currentTimeMillis() + 5_000
        while (!logFile.exists() && System.currentTimeMillis() < end) Thread.sleep(20)

        val success = ListenableWorker.Result.success()
        assertEquals(success, app.runWorker("com.evrevia.olelo.lifecycle.AppStatsMonitorWorker"))
        assertEquals(success, app.runWorker("com.evrevia.olelo.lifecycle.MemoryMonitorWorker"))
        assertEquals(success, app.runWorker("com.evrevia.olelo.api.SendAttributionDataWorker", workDataOf("campaign" to "spring", "media_source" to "radio")))
        assertEquals(success, app.runWorker("com.evrevia.olelo.api.UploadLogsWorker", workDataOf("endpoint_url" to backend.server.baseUrl() + "api/logs")))
    }
}
