/*
 * Receives AppsFlyer attribution callbacks and logs each one. A failure to get conversion data is
 * also reported to AnalyticsTracker. Successful conversion data goes first to the caller's
 * function and then to AnalyticsTracker.
 */
package app.core;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AppsFlyerCallback implements AppsFlyerConversionListener {
    public final Function1<Map<String, ? extends Object>, Unit> callback;

    public AppsFlyerCallback(Function1<? super Map<String, ? extends Object>, Unit> callback) {
        // The unchecked cast narrows the wildcard type, so the stored function can be invoked with
        // a Map<String, Object>.
        this.callback = (Function1)callback;
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        Intrinsics.checkNotNullParameter(attributionData, "attributionData");
        StringBuilder message = (new StringBuilder()).append("[appsflyer] onAppOpenAttribution: ");
        Logger.log.info(message.append(attributionData).toString());
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        StringBuilder message = (new StringBuilder()).append("[appsflyer] eonAttributionFailure: ");
        Logger.log.warn(message.append(errorMessage).toString());
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        StringBuilder message = (new StringBuilder()).append("[appsflyer] AppsFlyer error getting conversion data: ");
        Logger.log.error(message.append(errorMessage).toString());
        AnalyticsTracker.INSTANCE.logAttributionError(errorMessage);
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        Intrinsics.checkNotNullParameter(conversionData, "conversionData");
        StringBuilder message = (new StringBuilder()).append("[appsflyer] conversion success: ");
        Logger.log.debug(message.append(conversionData).toString());
        // The caller's function sees the data before AnalyticsTracker does. If it throws,
        // handleConversionData is not reached.
        this.callback.invoke(conversionData);
        AnalyticsTracker.INSTANCE.handleConversionData(conversionData);
    }
}
