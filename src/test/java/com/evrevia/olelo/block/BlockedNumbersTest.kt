/*
 * Checks how BlockedNumbersScreenViewModel drives the shared top bar. With two blocked numbers the
 * bar offers EDIT. SELECT_ALL selects every item and swaps the bar to CANCEL with DESELECT_ALL,
 * and CANCEL brings BACK again. The model is built from HistoryFixture's in-memory database
 * objects, and the database is closed after each test.
 */
package com.evrevia.olelo.block

import android.app.Application
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import com.evrevia.olelo.testing.await
import common.ScreenSharedState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlockedNumbersTest {
    private val fixture = HistoryFixture()
    private val shared = ScreenSharedState()
    /**
     * The model gets the fixture's name resolver, formatter and blocked-callers registry, so
     * blocking writes to the fixture's database.
     */
    private val model = BlockedNumbersScreenViewModel(shared, fixture.names, fixture.formatter, fixture.registry)

    @After
    fun close() = fixture.db.close()

    @Test
    fun editSelectsAndTheTopBarOffersTheNextSelectionAction() {
        model.onStart()
        model.blockNumber("8085550188")
        model.blockNumber("8085550199")
        // The bar is read only after both numbers have reached the list.
        model.uiState.await { it.items.size == 2 }

        assertEquals(listOf(NavigationAction.EDIT), shared.screenState.value.endActions)
        // The shared state forwards the action to the model, which is expected to consume it and
        // return true.
        assertTrue(shared.onNavigationAction(NavigationAction.SELECT_ALL))
        assertEquals(NavigationAction.CANCEL, shared.screenState.value.startAction)
        assertEquals(listOf(NavigationAction.DESELECT_ALL), shared.screenState.value.endActions)
        // Selecting all marks every listed item, not only the visible ones in the bar state.
        assertTrue(model.uiState.value.items.all { it.selected })

        assertTrue(shared.onNavigationAction(NavigationAction.CANCEL))
        assertEquals(NavigationAction.BACK, shared.screenState.value.startAction)
        // Once the selection is cancelled, BACK is not consumed and returns false.
        assertFalse(shared.onNavigationAction(NavigationAction.BACK))
    }
}
