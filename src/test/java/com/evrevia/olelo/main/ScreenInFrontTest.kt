/*
 * Checks how view models share one screen state: the most recently started one owns the title, the
 * actions and the handling of navigation, and stopping it clears them, even when a screen it
 * replaced stops afterwards.
 */
package com.evrevia.olelo.main

import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import common.ScreenSharedState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScreenInFrontTest {
    /**
     * A minimal view model whose start action is CANCEL while selecting and MENU otherwise, and
     * which records every navigation action it receives.
     */
    private class Screen(shared: ScreenSharedState, private val name: String) : BaseViewModel(shared) {
        val taken = mutableListOf<NavigationAction>()
        var selecting = false

        override val screenState: ScreenState
            get() = ScreenState.ScreenContextActions(name, if (selecting) NavigationAction.CANCEL else NavigationAction.MENU)

        /**
         * add always returns true for a list, so every action counts as handled.
         */
        override fun handleNavigationAction(action: NavigationAction): Boolean = taken.add(action)

        fun startSelecting() {
            selecting = true
            updateContextActions()
        }
    }

    @Test
    fun theLastStartedScreenStaysInFrontWhenTheOneItReplacedStopsLate() {
        val shared = ScreenSharedState()
        val list = Screen(shared, "list")
        val details = Screen(shared, "details")

        list.onStart()
        details.onStart()
        // The replaced list stops only after details has started, and that must not clear the
        // screen in front.
        list.onStop()

        assertEquals("details", shared.screenState.value.title)
        assertTrue(shared.onNavigationAction(NavigationAction.BACK))
        assertEquals(listOf(NavigationAction.BACK), details.taken)
        assertTrue(list.taken.isEmpty())

        details.onStop()
        assertEquals(ScreenState.Empty, shared.screenState.value)
        // With no screen started, BACK goes unhandled.
        assertFalse(shared.onNavigationAction(NavigationAction.BACK))
    }

    @Test
    fun aStoppedScreenPublishesNothing() {
        val shared = ScreenSharedState()
        val list = Screen(shared, "list")
        list.onStart()
        list.startSelecting()
        assertEquals(NavigationAction.CANCEL, shared.screenState.value.startAction)

        list.onStop()
        // Selecting after the stop changes only local state, and updateContextActions publishes
        // nothing.
        list.startSelecting()
        assertEquals(ScreenState.Empty, shared.screenState.value)
    }
}
