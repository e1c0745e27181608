/*
 * What a screen shows in the main top bar: an optional title, the action in the start slot and
 * the actions at the end. Each screen's view model names its state; MainScreen tells the main tab
 * screens (ScreenContextActions, TopBar, Empty, Error, Overview and their kinds), which keep the
 * bottom bar and the status banner, from the screens opened on top of them (Default and its kinds),
 * which start with BACK.
 */
package com.evrevia.olelo.main

import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction

sealed class ScreenState(
    val title: String? = null,
    val startAction: NavigationAction? = null,
    val endActions: List<NavigationAction> = emptyList(),
) {
    /** A main tab screen whose top bar the screen sets itself. */
    open class ScreenContextActions(
        title: String? = null,
        startAction: NavigationAction? = NavigationAction.MENU,
        endActions: List<NavigationAction> = emptyList(),
    ) : ScreenState(title, startAction, endActions)

    class WithActions(
        title: String?,
        leftAction: NavigationAction?,
        rightActions: List<NavigationAction>,
    ) : ScreenContextActions(title, leftAction, rightActions)

    /** A main tab screen with the drawer menu in the start slot. */
    open class TopBar(
        title: String? = null,
        navAction: NavigationAction? = NavigationAction.MENU,
        actions: List<NavigationAction> = emptyList(),
    ) : ScreenState(title, navAction, actions)

    object Dialer : TopBar()

    /** The start screen with the user's overview. */
    open class Overview(title: String? = null) : ScreenState(title, NavigationAction.MENU)

    class TopBarState(title: String?) : Overview(title)

    object Empty : ScreenState(startAction = NavigationAction.MENU)

    object Error : ScreenState(startAction = NavigationAction.MENU)

    /** A screen opened on top of a main screen: BACK in the start slot. */
    open class Default(
        title: String? = null,
        startAction: NavigationAction? = NavigationAction.BACK,
        endActions: List<NavigationAction> = emptyList(),
    ) : ScreenState(title, startAction, endActions)

    class TitleState(title: String?) : Default(title)

    class Content(title: String?, actions: List<NavigationAction>) : Default(title, endActions = actions)

    class ContextActions(navigationActions: List<NavigationAction>) : Default(endActions = navigationActions)

    class DefaultContextActions(
        title: String?,
        navAction: NavigationAction?,
        actions: List<NavigationAction>,
    ) : Default(title, navAction, actions)

    class Initial : Default()

    class ScheduledCalls : Default()

    class HomeAddress : Default()

    class EmergencyAddressScreen : Default()

    class DefaultDestination : Default()

    class DeactivateAccountScreen : Default()

    /** A call's details: its options sheet opens from MORE. */
    object CallDetails : Default(endActions = listOf(NavigationAction.MORE))
}
