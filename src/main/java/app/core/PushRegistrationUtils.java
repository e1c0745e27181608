package app.core;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.evrevia.olelo.notifications.SendPushTokenWorker;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Registers this device's push token at the backend: SendPushTokenWorker fetches the current
 * token and sends it once the network is up. A newer request replaces one still waiting.
 */
@Singleton
public final class PushRegistrationUtils {
    public static final String WORK_NAME = "send-push-token-worker";

    public final Context context;

    @Inject
    public PushRegistrationUtils(@ApplicationContext Context context) {
        this.context = context;
    }

    public void register() {
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, SendPushTokenWorker.Companion.buildRequest());
    }

    /**
     * A token the push service handed over; the worker reads the same token from the service.
     */
    public void register(Context context, String token) {
        register();
    }
}
