/*
 * Singleton that sets up the app's outside services: Firebase with Crashlytics and Analytics,
 * AppsFlyer attribution, Pendo, remote feature flags, log sinks and a global crash handler. Some
 * methods do the work directly, and others hand it to AppConfig, PendoProxy, IntercomConfig or
 * MonitoringInit. Two fields hold shared state. attachApplication stores the Application, and
 * setUserId later reads it. setUserId stores the user id, and startSession passes it to Pendo.
 * isDebugBuild returns a constant false, so every branch keyed on it takes the release path: no
 * strict mode, collection on, and the release log trees.
 */
package app.core;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;

import com.appsflyer.AppsFlyerLib;
import androidx.work.WorkManager;

import com.evrevia.olelo.api.SendAttributionDataWorker;
import com.evrevia.olelo.appconfig.AppConfig;
import com.evrevia.olelo.appconfig.PendoProxy;
import com.evrevia.olelo.appconfig.intercom.IntercomConfig;
import com.evrevia.olelo.log.FileLogTree;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evrevia.olelo.OleloApplication;

import java.util.HashMap;
import java.util.Map;

import common.CrashReportingHandler;
import common.DebugLogTree;
import common.ReleaseLogTree;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import sdk.pendo.io.Pendo;
import timber.log.Timber;

public final class AppAnalytics {
    public static final AppAnalytics INSTANCE = new AppAnalytics();

    /**
     * Because this always returns false, enableStrictMode does nothing, Crashlytics and Analytics
     * collection are switched on, and initLogSinks plants the release trees.
     */
    public final boolean isDebugBuild() {
        return false;
    }

    public final void enableStrictMode() {
        if (this.isDebugBuild()) {
            StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyFlashScreen().penaltyLog().build();
            StrictMode.setThreadPolicy(threadPolicy);
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build();
            StrictMode.setVmPolicy(vmPolicy);
        }

    }

    public final void startLogging() {
        AnalyticsTracker.INSTANCE.logDisplayConfig();
    }

    /**
     * The listener wraps onInitSuccessCallback, so AppsFlyerCallback calls it when conversion data
     * arrives. init registers the key and listener and must come before start, which begins
     * tracking for this context.
     */
    public final void initAppsFlyer(Context context, Function1<? super Map<String, ? extends Object>, Unit> onInitSuccessCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onInitSuccessCallback, "onInitSuccessCallback");
        AppsFlyerCallback callback = new AppsFlyerCallback(onInitSuccessCallback);
        Logger.log.info("[appsflyer] initializing lib");
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        instance.init("YOUR_APPSFLYER_DEV_KEY", callback, context);
        instance.start(context);
    }

    public final void configureCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!this.isDebugBuild());
    }

    public final void initFirebase(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        FirebaseApp.initializeApp(context);
    }

    public final void initAnalytics(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        MonitoringInit.INSTANCE.init(context);
    }

    public final void installCrashHandler(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The current handler is read before it is replaced, because afterwards
        // getDefaultUncaughtExceptionHandler would return the new one. CrashReportingHandler is
        // given this previous handler, which is null if none was set.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportingHandler(context, defaultHandler));
    }

    public final void initPendo(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String appKey = "YOUR_PENDO_APP_KEY";
        Pendo.PendoOptions options = new Pendo.PendoOptions();
        Pendo.setup(context, appKey, options, new PendoInitCallback());
    }

    public final void initLogSinks(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Timber.Tree builder = FileLogTree.Companion.create(context);
        // Both branches plant the file tree. Only the other tree and the order of the two differ.
        if (this.isDebugBuild()) {
            Logger.log.plant(new DebugLogTree(), builder);
        } else {
            Logger.log.plant(builder, new ReleaseLogTree());
        }

    }

    public final void startPendoSession(String visitorId) {
        String currentVisitorId = Pendo.getVisitorId();
        // The comparison is null-safe. A session starts only when the visitor id changes, so
        // repeated calls with the same id leave the running session alone, and so do two nulls.
        if (!Intrinsics.areEqual(visitorId, currentVisitorId)) {
            Pendo.startSession(visitorId, null, null, null);
        }
    }

    /**
     * Set by attachApplication; the members below that need a Context use it.
     */
    public Application application;
    /**
     * This is null until setUserId runs, and startSession passes it to Pendo as it is.
     */
    public String userId;

    public final void setupCrashReporting(Application application) {
        // Firebase is initialized before Crashlytics is configured and before the crash handler is
        // installed.
        AppConfig.INSTANCE.initFirebase(application);
        AppConfig.INSTANCE.configureCrashlytics();
        AppConfig.INSTANCE.installCrashHandler(application);
    }

    public final void setupEventTracking(Application application) {
        AppConfig.INSTANCE.setupLogging(application);
        AppConfig.INSTANCE.enableStrictMode();
        initAnalytics(application);
        AppConfig.INSTANCE.startAnalytics();
        PendoProxy.INSTANCE.initPendo(application);
    }

    /**
     * Analytics collection follows the same rule as Crashlytics: on unless isDebugBuild.
     */
    public final void enableCollection() {
        FirebaseAnalytics.getInstance(OleloApplication.applicationProvider.getValue()).setAnalyticsCollectionEnabled(!this.isDebugBuild());
    }

    /**
     * Once remote configuration is fetched and activated, its values of the feature flags are
     * handed to FeatureFlags; flags the configuration leaves empty keep their stored value.
     */
    public final void setupRemoteConfig(Application application) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The listener runs whether the fetch and activation succeeded or failed. On failure,
        // getString returns the previously activated values or the defaults.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            Map<String, String> values = new HashMap<>();
            for (String key : new String[]{FeatureFlags.INTERCOM_FOR_HELP_FEEDBACK, FeatureFlags.BETA_BUILD, FeatureFlags.ECHO_CANCELLATION_SETTING, FeatureFlags.IN_PERSON_CAPTIONING, FeatureFlags.PENDO}) {
                String value = remoteConfig.getString(key);
                if (!value.isEmpty()) {
                    values.put(key, value);
                }
            }
            FeatureFlags.applyRemoteValues(values);
        });
    }

    public final void logAppOpen() {
        AnalyticsTracker.logEvent("app_open");
    }

    /**
     * Keeps the application and starts, for the stored account, attribution (AppsFlyer's
     * conversion data is sent to the backend by SendAttributionDataWorker), consent (MeruUCM) and
     * the help messenger (Intercom).
     */
    public final void attachApplication(Application application) {
        this.application = application;
        AuthData authData = new AuthData(application);
        AppConfig.INSTANCE.initAppsFlyer(application, authData.getUsername(), authData.getPhoneNumber(), conversionData -> {
            // One work request is enqueued for each conversion-data delivery, and it carries that
            // map.
            WorkManager.getInstance(application).enqueue(SendAttributionDataWorker.Companion.createWorkRequest(conversionData));
            return Unit.INSTANCE;
        });
        AppConfig.INSTANCE.initMeru(application, authData);
        IntercomConfig.INSTANCE.setApplication(application);
        IntercomConfig.INSTANCE.registerForHelpFeedback();
    }

    public final void setUserId(String userId) {
        this.userId = userId;
        FeatureFlags.INSTANCE.setUserId(userId);
        // attachApplication must run first, since FirebaseAnalytics.getInstance is given the
        // stored application, which is null before then.
        FirebaseAnalytics.getInstance(this.application).setUserId(userId);
    }

    public final void startSession() {
        // Before any setUserId call this passes a null user id.
        PendoProxy.INSTANCE.updatePendoSession(this.userId, null);
    }

    /**
     * The display settings (appearance, display size, font scale) are logged again after each
     * configuration change.
     */
    public final void registerLifecycle(Application application) {
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                AnalyticsTracker.INSTANCE.logDisplayConfig();
            }

            @Override
            public void onLowMemory() {
            }
        });
    }
}
