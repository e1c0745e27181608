package com.evrevia.olelo

import android.content.Context
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.EntryPointAccessors
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OleloApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<OleloHiltApplication>()

    /** WorkManager's instance outlives the test's application; the next test starts without it. */
    @After
    fun dropWorkManager() {
        WorkManager.getInstance(app).cancelAllWork().result.get()
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun applicationStartsWithItsComponent() {
        val entryPoint = EntryPointAccessors.fromApplication(app, OleloApplication.AppEntryPoint::class.java)

        // initialize() ran in the main process with the component's objects.
        assertSame(entryPoint.memoryMonitor, app.memoryMonitor)
        assertSame(entryPoint.workerFactory, app.workManagerConfiguration.workerFactory)

        // The host starts the process lifecycle (androidx.startup's provider, which Robolectric does
        // not run): the observer registered by initialize() sees the app created and records the
        // version of this first run.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evrevia.olelo.androidx-startup")
        assertTrue(app.getSharedPreferences("app_version", Context.MODE_PRIVATE).contains("version_code"))
        // ...and its listeners schedule the monitors' periodic work.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("app-stats-monitor-worker").get().size)
    }
}
