/*
 * Renders the contacts list screen for one navigation destination. It binds a Hilt view model's UI
 * state to ContactsContent and sends user actions back to view-model methods. On first composition
 * it asks for read and write contacts permission unless both are already granted, and it reports
 * the result only when read access was given. Once the state says permission is granted, a helper
 * dismisses using the context and the view model resets its dialog. Lifecycle start and stop reach
 * the view model through an observer that is removed when the effect leaves composition.
 */
package com.evrevia.olelo.contacts.ui.list

import android.Manifest
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import common.ContactsContent
import common.ContactsPermissionHelper
import common.ScreenController as NavigationScreen
import common.ThemeAccess
import common.isPresent

class ContactListScreenController : NavigationScreen {

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        // Scoped to the back stack entry, so each entry of this destination keeps its own instance
        // across recompositions.
        val contactsScreenViewModel = hiltViewModel<ContactsScreenViewModel>(backStackEntry)
        val lifecycleOwner = LocalLifecycleOwner.current

        // Collection pauses while the lifecycle is below STARTED.
        val uiState by contactsScreenViewModel.uiState.collectAsStateWithLifecycle()

        val multiplePermissionsState = rememberMultiplePermissionsState(
            listOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
            ),
        ) {
            // Receives a map from each permission name to whether it was granted.
            onPermissionResult(contactsScreenViewModel, it)
        }
        // The Unit key runs this once per entry into composition, so recompositions don't request
        // again.
        LaunchedEffect(Unit) {
            if (!multiplePermissionsState.allPermissionsGranted) {
                multiplePermissionsState.launchMultiplePermissionRequest()
            }
        }

        // True when READ_CONTACTS is listed as revoked, meaning it is not currently granted; the
        // write permission is not checked here.
        val isPermanentlyBlocked =
            multiplePermissionsState.revokedPermissions
                .firstOrNull { it.permission == Manifest.permission.READ_CONTACTS }
                .isPresent()

        ContactsContent(
            modifier = Modifier.background(ThemeAccess.currentColors().background),
            uiState = uiState,
            permissionRevoked = isPermanentlyBlocked,
            onItemTapped = contactsScreenViewModel::openContactDetails,
            onAcknowledgeErrorMessage = contactsScreenViewModel::acknowledgeError,
            onDeleteItems = contactsScreenViewModel::onDeleteItems,
            onRefreshRequested = contactsScreenViewModel::refresh,
            onItemSelectionToggled = contactsScreenViewModel::toggleSelection,
        )

        // The state value is nullable, so both null and false skip this block.
        if (uiState.contactsPermissionGranted == true) {
            // Keyed on the whole state, so it runs again for every new state while permission
            // stays granted.
            LaunchedEffect(uiState) {
                ContactsPermissionHelper.dismiss(context)
                contactsScreenViewModel.resetDialog()
            }
        }

        // Holds the latest references without restarting the DisposableEffect below.
        val currentOnStart by rememberUpdatedState(contactsScreenViewModel::onStart)
        val currentOnStop by rememberUpdatedState(contactsScreenViewModel::onStop)
        // A new lifecycle owner disposes the old observer and registers a fresh one.
        DisposableEffect(lifecycleOwner) {
            observeLifecycle(
                startAction = { currentOnStart },
                stopAction = { currentOnStop },
                lifecycleOwner = lifecycleOwner,
                disposableEffectScope = this
            )
        }
    }

    private fun onPermissionResult(
        contactsScreenViewModel: ContactsScreenViewModel,
        it: Map<String, Boolean>
    ) {
        // A missing key gives null, so a denial or an absent read result reports nothing.
        if (it[Manifest.permission.READ_CONTACTS] == true) {
            contactsScreenViewModel.onContactsPermissionsUpdated(
                readGranted = it[Manifest.permission.READ_CONTACTS] == true,
                writeGranted = it[Manifest.permission.WRITE_CONTACTS] == true,
            )
        }
    }

    private fun observeLifecycle(
        startAction: () -> (() -> Unit),
        stopAction: () -> (() -> Unit),
        lifecycleOwner: LifecycleOwner,
        disposableEffectScope: DisposableEffectScope
    ): DisposableEffectResult {
        // The latest callbacks are read at event time
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // The outer call reads the current reference; the inner call runs it.
                startAction.invoke().invoke()
            } else if (event == Lifecycle.Event.ON_STOP) {
                stopAction.invoke().invoke()
            }
        }

        // The observer is replayed events up to the current state, so an owner that has already
        // started triggers ON_START at once.
        lifecycleOwner.lifecycle.addObserver(observer)

        return LifecycleObserverDisposable(lifecycleOwner, observer)
    }
}
