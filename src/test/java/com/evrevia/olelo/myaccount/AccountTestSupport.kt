package com.evrevia.olelo.myaccount

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.OleloApiFactory
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.account.AccountDataService
import com.evrevia.olelo.main.ScreenSharedStateType
import com.evrevia.olelo.testing.goOnline
import common.ScreenSharedState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import o.AppNavigator
import o.AzureApiFactory
import o.DeviceInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where view models resume) until condition holds, for up to ten seconds. */
fun awaitUntil(condition: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    error("condition not met")
}

/** Keeps a flow started with WhileSubscribed or Lazily running for the view model's life. */
fun ViewModel.collect(flow: Flow<*>) {
    viewModelScope.launch { flow.collect {} }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Gives the test device's active network internet access (or takes it away), as the app's connectivity checks ask. */
fun goOnline(online: Boolean = true): DeviceInfo {
    val app = RuntimeEnvironment.getApplication()
    goOnline(app, online)
    return DeviceInfo(app)
}

fun accountDataService(backend: BackendEnvironment, deviceInfo: DeviceInfo) =
    AccountDataService(AzureApiFactory(backend.builder), OleloApiFactory(backend.builder), deviceInfo, RemoteSource(deviceInfo))

/** A ScreenSharedState whose navigator records the routes the screens open, "back" for back. */
fun recordingSharedState(routes: MutableList<String>) = ScreenSharedState().apply {
    put(ScreenSharedStateType.NAV_CONTROLLER, object : AppNavigator {
        override fun navigate(destination: String) { routes.add(destination) }
        override fun navigateBack() { routes.add("back") }
    })
}
