/*
 * Base of the main screens' view models. The screen's controller calls onStart and onStop as the
 * screen's lifecycle starts and stops. While started, the screen is the one in front: its
 * screenState (and title) is published through ScreenSharedState for the main top bar, and taps
 * on the bar's actions come to handleNavigationAction. A change that alters the bar ends with
 * updateContextActions. navigateTo and navigateUp go through the activity's navigator.
 */
package com.evrevia.olelo.main

import androidx.lifecycle.ViewModel
import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import common.ScreenSharedState
import o.AppNavigator
import timber.log.Timber

abstract class BaseViewModel(private val sharedState: ScreenSharedState) : ViewModel() {
    private var started = false

    /** Prefix of this screen's log lines. */
    open val logTag: String
        get() = "[${javaClass.simpleName}]"

    /** The top-bar title when the screen state names none. */
    open val title: String?
        get() = null

    /** Read again on every start and every updateContextActions. */
    open val screenState: ScreenState
        get() = ScreenState.Default()

    open fun onStart() {
        Timber.i("$logTag onStart")
        started = true
        publish()
    }

    open fun onStop() {
        Timber.i("$logTag onStop")
        started = false
        sharedState.hide(this)
    }

    /** Returns true when the screen took the action; false lets the activity handle it. */
    open fun handleNavigationAction(action: NavigationAction): Boolean = false

    /** Publishes the current screenState again; does nothing while the screen is stopped. */
    protected fun updateContextActions() {
        if (started) publish()
    }

    protected fun navigateTo(destination: String) {
        Timber.i("$logTag navigateTo($destination)")
        navigator()?.navigate(destination)
    }

    protected fun navigateUp() {
        Timber.i("$logTag navigateUp")
        navigator()?.navigateBack()
    }

    private fun navigator(): AppNavigator? = sharedState.get<AppNavigator?>(ScreenSharedStateType.NAV_CONTROLLER)

    private fun publish() {
        sharedState.show(this, screenState, title, ::handleNavigationAction)
    }
}
