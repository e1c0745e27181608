/*
 * Runs the application's workers directly through its own worker factory and checks that each
 * finishes with success for a signed-in account.
 */
package com.evrevia.olelo.lifecycle

import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.workDataOf
import com.evrevia.olelo.OleloHiltApplication
import com.evrevia.olelo.api.BackendEnvironment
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

    /**
     * The test's application is the app class itself, so runWorker uses that class's WorkManager
     * configuration.
     */
    private val app = ApplicationProvider.getApplicationContext<OleloHiltApplication>()

    /** The session, read through static singletons of the app, outlives the test's application. */
    @After
    fun logOut() = backend.authData.setToken(null)

    @Test
    fun theApplicationsWorkersAreCreatedByItsFactoryAndDoTheirWork() {
        backend.loggedInAccount()
        // Result.success() equals only a success with no output data.
        val success = ListenableWorker.Result.success()
        assertEquals(success, app.runWorker("com.evrevia.olelo.lifecycle.AppStatsMonitorWorker"))
        assertEquals(success, app.runWorker("com.evrevia.olelo.lifecycle.MemoryMonitorWorker"))
        // The attribution worker gets its campaign and media source as input data.
        assertEquals(success, app.runWorker("com.evrevia.olelo.api.SendAttributionDataWorker", workDataOf("campaign" to "spring", "media_source" to "radio")))
    }
}
