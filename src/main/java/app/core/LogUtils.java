package app.core;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.evrevia.olelo.api.UploadLogsWorker;

import java.io.File;

import common.FeatureFlagManager;
import common.LogApi;
import o.DebugLogging;
import o.LogStorage;

/**
 * The log actions of the older settings screen and push handler: upload the app's log files to the
 * address the remote configuration or a remote command names, and delete them.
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
        uploadLogs(context, target, null);
    }

    /**
     * Schedules the upload to the address a remote command named. UploadLogsWorker sends the files
     * through its own log client, made as logApi was (LogApiFactory), so logApi itself is not used
     * (sendLogs passes none).
     */
    public static void uploadLogs(Context context, String endpoint, LogApi logApi) {
        WorkManager.getInstance(context).enqueueUniqueWork(UPLOAD_WORK, ExistingWorkPolicy.REPLACE,
                UploadLogsWorker.Companion.buildUploadRequest(endpoint));
    }

    /** Deletes the log files; true when none is left. */
    public static boolean resetLogs(Context context) {
        DebugLogging.INSTANCE.emptyLogs(context);
        File[] left = new File(LogStorage.INSTANCE.getLogDirPath(context)).listFiles();
        return left == null || left.length == 0;
    }
}
