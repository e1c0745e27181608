/*
 * Base application class that keeps the running Application in a process-wide holder, sets up
 * analytics and crash reporting at creation, and gives WorkManager its configuration. Other code
 * reads the instance through COMPANION. getApplication2 reads applicationHolder, and
 * getApplicationContext2 reads the lazy applicationProvider, which itself calls getApplication2
 * through ApplicationSupplier. initialize is not called here; OleloHiltApplication runs it only in
 * the main process. It pulls singletons from the graph through AppEntryPoint and wires analytics,
 * lifecycle observers, the messaging helper and memory monitoring. onLowMemory reports the memory
 * in use and a running count of warnings.
 */
package com.evrevia.olelo;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;

import com.evrevia.olelo.lifecycle.AppLifecycleObserver;

import app.core.ActivityLifecycleTracker;
import app.core.AnalyticsTracker;
import app.core.AppAnalytics;
import app.core.AppWorkerFactory;
import app.core.FeatureFlags;
import app.core.IntercomHelper;
import app.core.Logger;
import app.core.MemoryMonitor;
import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public class OleloApplication extends Application implements Configuration.Provider {
    public static final Companion COMPANION = new Companion(null);
    /**
     * This is a Kotlin notNull delegate, which throws if it is read before it is set.
     * getApplication2 therefore works only after onCreate has bound the application.
     */
    public static final ReadWriteProperty<Object, Application> applicationHolder = Delegates.INSTANCE.notNull();
    /**
     * Evaluated once, on first access. Because it goes through getApplication2, reading it before
     * the holder is bound throws.
     */
    public static final Lazy<Application> applicationProvider = LazyKt.lazy(ApplicationSupplier.INSTANCE);
    /**
     * Process-wide flag, read and written through the companion's isStarted and setStarted.
     */
    public static boolean started;
    /**
     * Counts only the low-memory calls that produced a usage reading. Each warning event reports
     * the running value as count.
     */
    public int lowMemoryWarnings;
    /**
     * Assigned in initialize. It stays null in any process where initialize doesn't run, which is
     * why both initialize and onLowMemory check it.
     */
    public MemoryMonitor memoryMonitor;

    public static final class Companion {
        /**
         * Property reference named application. It serves as the KProperty argument in every
         * getValue and setValue call on applicationHolder.
         */
        public static final KProperty<?>[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Companion.class, "application", "getApplication()Landroid/app/Application;", 0))};

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public static final void bindApplication(Companion companion, Application application) {
            companion.setApplication(application);
        }

        public final Application getApplication2() {
            return (Application) OleloApplication.getApplicationHolder().getValue(this, delegatedProperties[0]);
        }

        public final Context getApplicationContext2() {
            // Returns the value cached by applicationProvider, so only the first call reads the
            // holder.
            return (Context) OleloApplication.getApplicationProvider().getValue();
        }

        public final boolean isStarted() {
            return OleloApplication.isStarted();
        }

        public final void setApplication(Application application) {
            OleloApplication.getApplicationHolder().setValue(this, delegatedProperties[0], application);
        }

        public final void setStarted(boolean z) {
            OleloApplication.setStarted(z);
        }
    }

    /**
     * Gives this class, which has no injected fields, access to singletons from the graph at call
     * time through EntryPointAccessors.fromApplication.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface AppEntryPoint {
        LoginManager getAppConfig();

        AppWorkerFactory getWorkerFactory();

        ActivityLifecycleTracker getLifecycleCallbacks();

        AppLifecycleObserver getLifecycleObserver();

        MemoryMonitor getMemoryMonitor();
    }

    public static final ReadWriteProperty getApplicationHolder() {
        return applicationHolder;
    }

    public static final Lazy getApplicationProvider() {
        return applicationProvider;
    }

    public static final boolean isStarted() {
        return started;
    }

    public static final void setStarted(boolean z) {
        started = z;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        Context context = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "applicationContext");
        AppEntryPoint appEntryPoint = EntryPointAccessors.fromApplication(context, AppEntryPoint.class);
        Configuration paramsManager = new Configuration.Builder().setWorkerFactory(appEntryPoint.getWorkerFactory()).setMinimumLoggingLevel(3).build();
        Intrinsics.checkNotNullExpressionValue(paramsManager, "Builder()\n            .s\u2026BUG)\n            .build()");
        return paramsManager;
    }

    public final void initialize() {
        AppAnalytics appAnalytics = AppAnalytics.INSTANCE;
        Context context = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "applicationContext");
        AppEntryPoint appEntryPoint = EntryPointAccessors.fromApplication(context, AppEntryPoint.class);
        AppLifecycleObserver appLifecycleObserver = appEntryPoint.getLifecycleObserver();
        ActivityLifecycleTracker appLifecycleCallbacks = appEntryPoint.getLifecycleCallbacks();
        LoginManager loginManager = appEntryPoint.getAppConfig();
        this.memoryMonitor = appEntryPoint.getMemoryMonitor();
        FeatureFlags.INSTANCE.init(this);
        appAnalytics.attachApplication(this);
        // The same LoginManager user id goes to analytics here and to IntercomHelper below.
        appAnalytics.setUserId(loginManager.getUserId());
        appAnalytics.startSession();
        appAnalytics.registerLifecycle(this);
        // The observer gets process-wide lifecycle changes, while the callbacks registered next
        // get per-activity events.
        ProcessLifecycleOwner.Companion.get().getLifecycle().addObserver(appLifecycleObserver);
        registerActivityLifecycleCallbacks(appLifecycleCallbacks);
        IntercomHelper intercomHelper = IntercomHelper.INSTANCE;
        intercomHelper.setup(this);
        intercomHelper.loginUser(loginManager.getUserId());
        // Logs one memory reading at startup. A null monitor or a null reading skips the log.
        MemoryMonitor monitor = this.memoryMonitor;
        if (monitor != null) {
            Number nowMb = monitor.getUsedMemoryMb();
            if (nowMb != null) {
                int nowUsageMb = nowMb.intValue();
                Logger.tree.info("[Application] memory usage: " + nowUsageMb + " MB");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The holder is bound right after super.onCreate, so COMPANION.getApplication2 works for
        // everything that runs later in this process.
        Companion.bindApplication(COMPANION, this);
        AppAnalytics appAnalytics = AppAnalytics.INSTANCE;
        // This analytics setup runs in every process, before initialize, in this order: crash
        // reporting, event tracking, collection on, remote config, then the app-open event.
        appAnalytics.setupCrashReporting(this);
        appAnalytics.setupEventTracking(this);
        appAnalytics.enableCollection();
        appAnalytics.setupRemoteConfig(this);
        appAnalytics.logAppOpen();
        Logger.tree.info("------------------------------------------------------------");
        Logger.tree.info("[Application] on create");
        Logger.tree.info("------------------------------------------------------------");
        // 1 = night mode off
        AppCompatDelegate.setDefaultNightMode(1);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.tree.warn("[Application] onLowMemory");
        MemoryMonitor monitor = this.memoryMonitor;
        if (monitor != null) {
            Number nowMb = monitor.getUsedMemoryMb();
            if (nowMb != null) {
                int nowUsageMb = nowMb.intValue();
                Bundle bundle = new Bundle();
                // Converts megabytes to bytes with long factors. For example, 300 MB gives 300 ×
                // 1024 × 1024 = 314572800, and large readings don't wrap as int would.
                long nowUsageBytes = nowUsageMb * 1024L * 1024L;
                bundle.putLong("bytes_used", nowUsageBytes);
                // The counter grows only when a reading exists, so count is 1 for the first
                // reported warning, 2 for the second, and so on.
                int i = this.lowMemoryWarnings + 1;
                this.lowMemoryWarnings = i;
                bundle.putInt("count", i);
                AnalyticsTracker.logEventWithBundle("low_memory_warning", bundle);
            }
        }
    }
}
