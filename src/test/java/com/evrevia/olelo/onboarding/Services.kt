package com.evrevia.olelo.onboarding

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.core.AppAnalytics
import app.core.AuthTokenHandler
import app.core.FeatureFlags
import app.core.OleloApiFactory
import app.core.PushRegistrationUtils
import app.core.ReferralManager
import com.evrevia.olelo.LanguageManager
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.RemoteSource
import common.AppPreferences
import common.AuthorizationApiFactory
import common.LinphonePreferences
import core.OleloPreAuthApiFactory
import o.DeviceInfo

/**
 * The onboarding services as the app's graph makes them, against the backend stand-in. The plain
 * test application has no WorkManager of its own (push registration enqueues work): one is made
 * here and dropped by [release].
 */
class Services(val app: Application, val backend: BackendEnvironment) {
    init {
        WorkManager.initialize(app, Configuration.Builder().build())
    }

    fun release() = WorkManagerImpl.setDelegate(null)

    val prefs = AppPreferences(app)
    val remoteSource = RemoteSource(DeviceInfo(app))
    val login = LoginService(
        remoteSource, DeviceInfo(app), backend.authData, OleloApiFactory(backend.builder),
        AuthorizationApiFactory(backend.builder, backend.authData),
        AuthTokenHandler(backend.authData, ReferralManager(backend.authData), FeatureFlags, AppAnalytics.INSTANCE),
        LanguageManager(OleloApiFactory(backend.builder), OleloPreAuthApiFactory(backend.builder)),
        LinphonePreferences(app, prefs), PushRegistrationUtils(app),
    )
}
