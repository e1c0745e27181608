/*
 * Receives app create, foreground, background and login events and passes each one to every
 * injected listener. Each listener is given the login state from LoginManager, read again at the
 * moment it is called. onCreate follows a fixed order: log device info, warn about
 * push-notification restrictions, register as the token handler's listener, announce creation, log
 * audio devices, then check for a version change. AppVersion holds the stored version that decides
 * whether listeners hear about an upgrade.
 */
package com.evrevia.olelo.lifecycle;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evrevia.olelo.LoginManager;

import java.util.Iterator;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.core.AnalyticsTracker;
import app.core.AppVersion;
import app.core.AuthTokenHandler;
import app.core.CallPendingIntents;
import app.core.DeviceInfoDumper;
import app.core.DndUtils;
import app.core.Logger;
import app.core.PushNotificationHandler;
import app.core.UserLoginListener;
import common.AppLifecycleListener;
import dagger.hilt.android.qualifiers.ApplicationContext;

import org.linphone.core.tools.compatibility.DeviceUtils;

/**
 * Process-level lifecycle hook. It fans create, foreground, background, login and update events
 * out to every AppLifecycleListener in the set.
 */
@Singleton
public final class AppLifecycleObserver implements DefaultLifecycleObserver, UserLoginListener {

    public static final Companion companion = new Companion();
    public final Context appContext;
    public final LoginManager loginManager;
    public final PushNotificationHandler pushMessagingManager;
    /**
     * The iteration order comes from the injected Set, so nothing here fixes which listener is
     * called first.
     */
    public final Set<AppLifecycleListener> listeners;
    public final DeviceInfoDumper logDump;
    public final AuthTokenHandler tokenRefreshObserver;
    public final AppVersion appVersion;

    public static final class Companion {
        public Companion() {
        }
    }

    @Inject
    public AppLifecycleObserver(@ApplicationContext Context context, LoginManager loginManager, PushNotificationHandler pushNotificationHandler, Set<AppLifecycleListener> set, DeviceInfoDumper deviceInfoDumper, AuthTokenHandler authTokenHandler, AppVersion appVersion) {
        this.appContext = context;
        this.loginManager = loginManager;
        this.pushMessagingManager = pushNotificationHandler;
        this.listeners = set;
        this.logDump = deviceInfoDumper;
        this.tokenRefreshObserver = authTokenHandler;
        this.appVersion = appVersion;
    }

    /**
     * The account string is logged and passed to each listener unchanged. This object registers
     * itself as the AuthTokenHandler's listener in onCreate.
     */
    @Override
    public void onUserLoggedIn(String str) {
        Logger.Companion.logInfo("[AppState] received onUserLoggedIn event for account: " + str);
        Iterator<AppLifecycleListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onUserLoggedIn(str);
        }
    }

    /**
     * There are three outcomes. With no stored version, the current version is stored and no
     * listener is called. With a stored version that is new, onUpdated runs, the current version
     * is stored, and every listener gets onAppUpgraded with the previous and current versions.
     * With a stored version that matches, nothing happens.
     */
    public final void checkAppUpdate() {
        if (this.appVersion.hasStoredVersion()) {
            if (this.appVersion.isNewVersion()) {
                Logger.Companion.logInfo("[AppState] app was updated");
                this.appVersion.onUpdated();
                this.appVersion.storeCurrentVersion();
                Iterator<AppLifecycleListener> it = this.listeners.iterator();
                while (it.hasNext()) {
                    // isLoggedIn() is called once per listener, so each one sees the login state
                    // at the moment it is called.
                    it.next().onAppUpgraded(isLoggedIn(), this.appVersion.previousVersion, this.appVersion.getCurrentVersion());
                }
                return;
            }
            return;
        }
        this.appVersion.storeCurrentVersion();
    }

    public final boolean isLoggedIn() {
        return this.loginManager.isLoggedIn();
    }

    /**
     * The listener is registered before any onAppCreated call. checkAppUpdate runs last, so any
     * onAppUpgraded always arrives after every listener has had onAppCreated.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        Logger.Companion.logInfo("[AppState] app was created");
        this.logDump.dump();
        checkDeviceRestrictions();
        this.tokenRefreshObserver.setListener(this);
        Iterator<AppLifecycleListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onAppCreated(isLoggedIn());
        }
        startCore(this.appContext);
        checkAppUpdate();
    }

    /**
     * Bluetooth devices are logged only after CallPendingIntents.hasPermission passes. Lint cannot
     * trace that check, so MissingPermission is suppressed. Audio devices are logged without any
     * check.
     */
    @SuppressLint({"MissingPermission"})
    public final void startCore(Context context) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
        analyticsTracker.logAudioDevices(context);
        if (CallPendingIntents.hasPermission(context)) {
            analyticsTracker.logBluetoothDevices();
        }
    }

    /**
     * Only writes warnings and changes no state. A standby bucket of zero or below is not logged.
     * Any positive bucket is logged by the name DndUtils gives it.
     */
    public final void checkDeviceRestrictions() {
        if (DeviceUtils.isAppUserRestricted(this.appContext)) {
            Logger.Companion.logWarning("[AppState] Device has been restricted by user (Android 9+), push notifications won't work !");
        }
        int appStandbyBucket = DeviceUtils.getAppStandbyBucket(this.appContext);
        if (appStandbyBucket > 0) {
            Logger.Companion.logWarning("[AppState] Device is in bucket %s", DndUtils.standbyBucketName(appStandbyBucket));
        }
        if (!this.pushMessagingManager.hasPushProvider(this.appContext)) {
            Logger.Companion.logWarning("[AppState] Push notifications won't work !");
        }
    }

    /**
     * Background event: logs it for analytics, then calls onAppBackground on each listener with
     * the current login state.
     */
    @Override
    public void onStop(LifecycleOwner owner) {
        Logger.Companion.logInfo("[AppState] app has entered background mode");
        AnalyticsTracker.INSTANCE.logAppResignActive();
        Iterator<AppLifecycleListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onAppBackground(isLoggedIn());
        }
    }

    /**
     * Foreground event, the mirror of onStop: logs it for analytics and calls onAppForeground on
     * each listener.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        Logger.Companion.logInfo("[AppState] app has entered foreground mode");
        AnalyticsTracker.INSTANCE.logAppForeground();
        Iterator<AppLifecycleListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onAppForeground(isLoggedIn());
        }
    }
}
