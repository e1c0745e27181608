package app.core;

import android.content.Context;
import android.os.StrictMode;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import sdk.pendo.io.Pendo;
import timber.log.Timber;

/**
 * Stateless helpers reached through INSTANCE that start the analytics, crash and logging services.
 */
public final class AppAnalytics {
    public static final AppAnalytics INSTANCE = new AppAnalytics();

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
        AnalyticsTracker.instance.logDisplayConfig();
    }

    public final void initAppsFlyer(Context context, Callback1<? super Map<String, ? extends Object>, UnitValue> onInitSuccessCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onInitSuccessCallback, "onInitSuccessCallback");
        // The listener passes conversion data to onInitSuccessCallback. start is called only after
        // init has registered it.
        AppsFlyerCallback callback = new AppsFlyerCallback(onInitSuccessCallback);
        Logger.log.info("[appsflyer] initializing lib");
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        instance.init("YOUR_APPSFLYER_DEV_KEY", callback, context);
        instance.start(context);
    }

    public final void configureCrashlytics() {
        // Collection is turned on exactly when isDebugBuild returns false.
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
        // The existing default handler is read before replacing it and handed to CrashHandler.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, defaultHandler, null, null, null, 28, null));
    }

    public final void initPendo(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String appKey = "YOUR_PENDO_APP_KEY";
        Pendo.PendoOptions options = new Pendo.PendoOptions();
        Pendo.setup(context, appKey, options, new PendoInitCallback());
    }

    public final void initLogSinks(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The file-backed sink is planted in both branches; only the companion sink differs.
        Timber.Tree builder = FileLogTree.Companion.create(context);
        if (this.isDebugBuild()) {
            Logger.log.plant(new DebugLogSink(), builder);
        } else {
            Logger.log.plant(builder, new ReleaseLogSink());
        }

    }

    public final void startPendoSession(String visitorId) {
        String currentVisitorId = Pendo.getVisitorId();
        // A session starts only when the id differs from the current visitor, so repeating the
        // same id does nothing. areEqual also treats two nulls as equal.
        if (!Intrinsics.areEqual(visitorId, currentVisitorId)) {
            Pendo.startSession(visitorId, null, null, null);
        }
    }
}
