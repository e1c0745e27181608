/*
 * Receives AppsFlyer attribution callbacks. Conversion results are logged, and analytics records
 * both success and failure. Successful conversion data also goes to the caller's callback.
 * App-open attribution and attribution failures are only logged.
 */
package com.evrevia.olelo.appconfig

import com.appsflyer.AppsFlyerConversionListener
import common.Analytics
import app.core.Logger

class AppsFlyerListener(private val callback: (Map<String, Any>) -> Unit) :
    AppsFlyerConversionListener {

    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>) {
        Logger.i("[appsflyer] conversion success: $conversionData")
        // The callback runs before analytics logging, so if it throws, the conversion data is
        // never sent to analytics.
        callback.invoke(conversionData)
        Analytics.logConversionData(conversionData)
    }

    override fun onConversionDataFail(errorMessage: String) {
        Logger.e("[appsflyer] AppsFlyer error getting conversion data: $errorMessage")
        Analytics.logConversionDataFailure(errorMessage)
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>) {
        Logger.i("[appsflyer] onAppOpenAttribution: $attributionData")
    }

    override fun onAttributionFailure(errorMessage: String) {
        Logger.w("[appsflyer] onAttributionFailure: $errorMessage")
    }
}
