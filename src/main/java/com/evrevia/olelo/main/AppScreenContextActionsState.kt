/*
 * The actions a screen can place in the main top bar: the start (navigation) slot and the end
 * slots. A tap comes back to the screen's view model through BaseViewModel.handleNavigationAction.
 */
package com.evrevia.olelo.main

class AppScreenContextActionsState {
    enum class NavigationAction {
        BACK,
        MENU,
        CANCEL,
        EDIT,
        SELECT_ALL,
        DESELECT_ALL,
        ADD,
        MORE,
        DISABLE,
    }
}
