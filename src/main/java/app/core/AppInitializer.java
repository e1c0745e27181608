package app.core;

import android.content.Context;

import javax.inject.Inject;

import dagger.hilt.android.qualifiers.ApplicationContext;

import o.NotificationUtils;

/**
 * Prepares what the app needs before its first screen asks for anything: the notification
 * channels, which must exist before the app posts a notification.
 */
public class AppInitializer {
    private final Context context;

    @Inject
    public AppInitializer(@ApplicationContext Context context) {
        this.context = context;
    }

    public void initialize() {
        NotificationUtils.INSTANCE.createChannels(context);
    }
}
