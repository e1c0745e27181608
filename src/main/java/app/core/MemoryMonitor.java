/*
 * Reads the process's PSS through Debug.getMemoryInfo and the device-wide figures through
 * ActivityManager. logStats puts both into one log line and one memory_stats analytics event, and
 * it adds the process figure only when that figure is known.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads this process's memory use (total PSS) and reports it to the log and analytics.
 */
@Singleton
public final class MemoryMonitor {
    public final Context context;

    @Inject
    public MemoryMonitor(@ApplicationContext Context context) {
        this.context = context;
    }

    /**
     * The process's total PSS in MB, or null when the system gives no figure.
     */
    public Integer getUsedMemoryMb() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        int pssKb = info.getTotalPss();
        // Integer division drops the remainder: 1536 KB gives 1, and anything under 1024 KB gives
        // 0. A zero or negative reading gives null.
        return pssKb > 0 ? pssKb / 1024 : null;
    }

    public void logStats() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo system = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(system);
        Integer usedMb = getUsedMemoryMb();
        Logger.INSTANCE.info("[memory] used " + usedMb + " MB, system available " + system.availMem / (1024 * 1024) + " MB, low memory " + system.lowMemory);
        Bundle bundle = new Bundle();
        if (usedMb != null) {
            // Rebuilt from whole MB, so the byte count is rounded down to a multiple of 1048576.
            // The long literals keep the product from overflowing int.
            bundle.putLong("bytes_used", usedMb * 1024L * 1024L);
        }
        bundle.putLong("system_available_bytes", system.availMem);
        bundle.putBoolean("system_low_memory", system.lowMemory);
        AnalyticsTracker.logEventWithBundle("memory_stats", bundle);
    }
}
