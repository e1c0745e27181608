/*
 * Schedules the app's background work: the stats and memory monitors from app creation, and for a
 * logged-in user the hourly token refresh and the agreement-state check. Unique names keep one
 * copy of each.
 */
package com.evrevia.olelo.lifecycle.listeners

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.evrevia.olelo.lifecycle.AppStatsMonitorWorker
import com.evrevia.olelo.lifecycle.MemoryMonitorWorker
import com.evrevia.olelo.lifecycle.TokenRefreshWorker
import com.evrevia.olelo.onboarding.agreements.data.RetrieveAgreementStateWorker
import common.AppLifecycleListener
import javax.inject.Inject

class WorkAppLifecycleListener @Inject constructor(private val workManager: WorkManager) : AppLifecycleListener {

    override fun onAppCreated(userLoggedIn: Boolean) {
        workManager.enqueueUniquePeriodicWork("app-stats-monitor-worker", ExistingPeriodicWorkPolicy.KEEP, AppStatsMonitorWorker.buildWorkRequest())
        workManager.enqueueUniquePeriodicWork("memory-monitor-worker", ExistingPeriodicWorkPolicy.KEEP, MemoryMonitorWorker.companion.createWorkRequest())
        if (userLoggedIn) {
            startSessionWork()
        }
    }

    override fun onAccountSet(accountId: String) = startSessionWork()

    private fun startSessionWork() {
        workManager.enqueueUniquePeriodicWork("olelo-token-refresh-worker", ExistingPeriodicWorkPolicy.KEEP, TokenRefreshWorker.buildRequest())
        workManager.enqueueUniqueWork("retrieve-agreement-state-worker", ExistingWorkPolicy.REPLACE, RetrieveAgreementStateWorker.createWorkRequest())
    }
}
