package com.evrevia.olelo.contacts

import android.Manifest
import android.provider.ContactsContract
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.contacts.ui.details.ContactDetailsScreenViewModel
import com.evrevia.olelo.linphone.LinphoneApi
import common.Analytics
import common.ScreenSharedState
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import o.CallManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContactDetailsTest {
    private val f = HistoryFixture()

    @Test
    fun contactShowsItsCallsIsBlockedAndDialled() {
        Robolectric.setupContentProvider(ContactsFromStartTest.AddressBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(f.context as android.app.Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        f.startEngine()
        val service = f.callLogsService
        val callManager = CallManager(LinphoneApi)
        val call = callManager.placeCall("8085550212", "dialer-call")!!
        f.idle(Duration.ofSeconds(3))
        callManager.terminateCall(call)
        f.idle(Duration.ofSeconds(1))
        runBlocking { f.contactsService.refreshContacts() }
        f.waitUntil { runBlocking { service.get(preferCache = false) }.isNotEmpty() }

        val vm = ContactDetailsScreenViewModel(12, f.context, f.contactsService, f.callLogsService, callManager, Analytics, f.formatter, f.flags, ScreenSharedState())
        CoroutineScope(Dispatchers.Default).launch { vm.uiState.collect {} }
        vm.onStart()
        f.waitUntil { vm.uiState.value.callLogs.isNotEmpty() }
        assertEquals("Ben Ito", vm.uiState.value.contact?.displayName)
        assertEquals(listOf(call.callLog.callId), vm.uiState.value.callLogs.map { it.callId })
        assertEquals("(808) 555-0212", vm.uiState.value.selectedNumber?.number)

        vm.onBlockContact()
        f.waitUntil { vm.uiState.value.isBlocked }
        assertTrue(runBlocking { f.registry.isBlocked("8085550202") })

        vm.onDialTap(vm.uiState.value.numbers.first())
        f.idle(Duration.ofSeconds(1))
        assertEquals("8085550202", LinphoneApi.getCurrentOrFirstCall()?.remoteAddress?.username)
    }
}
