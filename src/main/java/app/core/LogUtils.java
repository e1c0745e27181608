package app.core;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.evrevia.olelo.api.UploadLogsWorker;

import java.io.File;

import common.FeatureFlagManager;
import o.DebugLogging;
import o.LogStorage;

/**
 * The log actions of the older settings screen: upload the app's log files to the address the
 * remote configuration names, and delete them.
 */
public final class LogUtils {
    private static final String UPLOAD_WORK = "logs-send-worker";

    private LogUtils() {
    }

    /** Schedules the upload; without an upload address nothing is sent. */
    public static void sendLogs(Context context) {
        String target = new FeatureFlagManager(context).getLogsUploadTarget();
        if (target == null) {
            Logger.warn("[Logs] no upload address configured, logs not sent");
            return;
        }
        WorkManager.getInstance(context).enqueueUniqueWork(UPLOAD_WORK, ExistingWorkPolicy.REPLACE,
                UploadLogsWorker.Companion.buildUploadRequest(target));
    }

    /** Deletes the log files; true when none is left. */
    public static boolean resetLogs(Context context) {
        DebugLogging.INSTANCE.emptyLogs(context);
        File[] left = new File(LogStorage.INSTANCE.getLogDirPath(context)).listFiles();
        return left == null || left.length == 0;
    }
}
