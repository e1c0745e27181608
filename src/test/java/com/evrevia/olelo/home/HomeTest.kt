package com.evrevia.olelo.home

import app.core.AuthData
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.linphone.LinphoneApi
import common.ScreenSharedState
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.settings.OleloPreferences
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shared.HomeScreenTitleProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeTest {
    private val f = HistoryFixture()

    @Test
    fun shortcutIsPinnedDialledAndUnpinned() {
        f.startEngine()
        runBlocking { f.contactsService.refreshContacts() }
        val vm = HomeScreenViewModel(AuthData(f.context), HomeScreenTitleProvider(f.context), f.contactsService, OleloPreferences(f.context), ScreenSharedState())
        CoroutineScope(Dispatchers.Default).launch { vm.uiState.collect {} }
        f.waitUntil { vm.uiState.value.contacts.isNotEmpty() }
        val support = vm.uiState.value.contacts.single()

        vm.onAddNewContactShortcut(support.id)
        f.waitUntil { vm.uiState.value.shortcuts.isNotEmpty() }
        assertEquals(listOf("Customer Support"), vm.uiState.value.shortcuts.map { it.displayName })
        assertEquals(listOf(support.id.toString()), OleloPreferences(f.context).shortcutIds())

        o.CallManager(LinphoneApi)
        vm.dialNumber(support.phoneNumbers.first().number)
        f.idle(Duration.ofSeconds(1))
        assertEquals("18005550100", LinphoneApi.getCurrentOrFirstCall()?.remoteAddress?.username)

        vm.onDeleteShortcut(support.id)
        f.waitUntil { vm.uiState.value.shortcuts.isEmpty() }
        assertEquals(listOf("Customer Support"), vm.uiState.value.contacts.map { it.displayName })
    }
}
