/*
 * Gathers process and device diagnostics through ActivityManager and sends them to the log,
 * analytics and DiagnosticsReporter. logAppLaunchStats runs in the background and reports why the
 * previous process ended. trackStats runs on the caller's thread and records memory use and
 * standby bucket changes. The standby bucket is stored in AppPreferences so that a change can be
 * detected between calls. ActivityManager is created lazily on first use.
 */
package com.evrevia.olelo.appconfig

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import common.AppPreferences
import common.Analytics
import common.Clearable
import common.DiagnosticsReporter
import o.DispatcherProvider
import app.core.Logger
import common.StandbyBucketUtils
import common.SupervisorJobs
import kotlinx.coroutines.launch
import common.toLogString
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AppStatsTracker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appPrefs: AppPreferences,
    private val analytics: Analytics
) : Clearable {

    private val activityManager by lazy(::createActivityManager)
    private val scope = CoroutineScope(DispatcherProvider.background() + SupervisorJobs())

    /**
     * The four totals are in kilobytes, and integer division by 1024 turns them into whole
     * megabytes. For example, 100000 + 50000 + 2000 + 1600 kB gives 150 MB. Returns null when the
     * system returns no array or an empty array.
     */
    fun getUsedMemoryMb(): Int? {
        return activityManager.getProcessMemoryInfo(intArrayOf(Process.myPid()))?.run {
            firstOrNull()?.run {
                (totalPrivateDirty +
                        totalPrivateClean +
                        totalSharedDirty +
                        totalSharedClean) / 1024
            }
        }
    }

    fun logAppLaunchStats() {
        scope.launch {
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // A null package, pid 0 and a max of 0 request every recorded exit of this
                    // app. The list is ordered newest first, so firstOrNull gives the previous
                    // process's exit. pss and rss are in kilobytes. Below API 30 nothing is
                    // logged.
                    activityManager.getHistoricalProcessExitReasons(null, 0, 0)
                        .firstOrNull()
                        ?.run {
                            Logger.i(
                                "[application]" +
                                        " Last app exit reason: [$description]" +
                                        " \n[Code = $reason]" +
                                        " \n[Pss in MB = ${pss / 1024}]" +
                                        " \n[Rss in MB = ${rss / 1024}]" +
                                        " \n[Exit Date = ${Date(timestamp).toLogString()}]" +
                                        " \n[Pid = $pid]" +
                                        " \n"
                            )
                        }
                }
            }.onFailure { error ->
                Logger.e("[application] Something went wrong while trying to log app launch stats", error)
            }
        }
    }

    fun trackStats() {
        // Memory is logged before the bucket check. A failure while computing memory is caught
        // inside logMemoryStats and does not stop the bucket check.
        logMemoryStats()
        checkStandbyBucket()
    }

    fun checkStandbyBucket() {
        val currentOrientation = StandbyBucketUtils.getStandbyBucket(context)
        val lastOrientation = appPrefs.getString("last_app_bucket", null, "")

        // Only a change is reported. The new bucket is stored afterwards, so repeated calls in the
        // same bucket log and record nothing until it changes again.
        if (lastOrientation != currentOrientation) {
            Logger.w(
                "[application] " +
                        "App bucket has changed " +
                        "[$lastOrientation > $currentOrientation]"
            )

            Analytics.logEvent(
                "standby_bucket_changed",
                mapOf("from" to lastOrientation, "to" to currentOrientation)
            )

            appPrefs.putString("last_app_bucket", currentOrientation, "")

            DiagnosticsReporter.recordValue("standby_bucket", currentOrientation)
            DiagnosticsReporter.recordProperty(
                key = "standby_bucket",
                value = currentOrientation
            )
        }
    }

    fun logMemoryStats() {
        runCatching {
            // The result is in whole megabytes, as a Long. For example, 8589934592 total minus
            // 3221225472 available bytes gives 5120 MB.
            val totalUsedMemory = ActivityManager.MemoryInfo().apply {
                activityManager.getMemoryInfo(this)
            }.run {
                (totalMem - availMem) / (1024 * 1024)
            }.apply {
                Logger.i("[application] total used memory: $this MB")
            }
            getUsedMemoryMb()?.run {
                Logger.i("[application] app used memory: $this MB")

                // Recorded only when the app's own usage is known, formatted as app;total. For
                // example, "150;5120".
                DiagnosticsReporter.recordValue(
                    "mem",
                    "$this;$totalUsedMemory"
                )
            }

            // getMyMemoryState fills this process info. The importance, reason code and component
            // in the triple all come from it.
            ActivityManager.RunningAppProcessInfo().apply(
                ActivityManager::getMyMemoryState
            ).run {
                ActivityManager.MemoryInfo().apply(activityManager::getMemoryInfo).run {
                    Triple(importance, importanceReasonCode, importanceReasonComponent)
                }
            }.also { (importance, importanceReasoneCode, importanceReasonComponent) ->
                Logger.i(
                    "[application] memory importance:" +
                            " $importance/" +
                            "$importanceReasoneCode/" +
                            "${importanceReasonComponent?.shortClassName}"
                )
            }
        }.onFailure { error ->
            Logger.e(error, "[application] could not compute memory stats")
        }
    }

    private fun createActivityManager() = context.getSystemService(
        Context.ACTIVITY_SERVICE
    ) as ActivityManager

    companion object
}
