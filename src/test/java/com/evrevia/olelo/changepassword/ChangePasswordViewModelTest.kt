/*
 * Tests ChangePasswordViewModel against the server of the BackendEnvironment rule. A wrong current
 * password shows the server's own message, while mismatched or empty new passwords are refused
 * locally. routes collects navigation made through the shared state, so an empty list shows the
 * screen did not move on.
 */
package com.evrevia.olelo.changepassword

import android.app.Application
import com.evrevia.olelo.R
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.BackendEnvironment.Companion.PASSWORD
import com.evrevia.olelo.myaccount.accountDataService
import com.evrevia.olelo.myaccount.awaitUntil
import com.evrevia.olelo.myaccount.goOnline
import com.evrevia.olelo.myaccount.recordingSharedState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangePasswordViewModelTest {
    @get:Rule
    val backend = BackendEnvironment()

    private val routes = mutableListOf<String>()

    /**
     * Each call builds a new view model over the same backend, account data and routes list.
     */
    private fun viewModel() =
        ChangePasswordViewModel(accountDataService(backend, goOnline()), backend.authData, recordingSharedState(routes))

    @Test
    fun wrongCurrentPasswordShowsTheServersAnswer() {
        backend.loggedInAccount()
        val model = viewModel()

        model.onChangePassword("not-my-password", "new-password-2", "new-password-2")
        // The request completes asynchronously, so the test waits for the error before reading it.
        awaitUntil { model.uiState.value.errorMessage != null }

        assertEquals("The current password is not correct.", model.uiState.value.errorMessage!!.message)
        assertTrue(routes.isEmpty())
    }

    @Test
    fun mismatchOrEmptyFieldIsRefusedBeforeAnyRequest() {
        val email = backend.loggedInAccount()
        val model = viewModel()

        model.onChangePassword(PASSWORD, "new-password-2", "new-password-3")
        assertEquals(R.string.change_password_mismatch, model.uiState.value.errorMessage!!.messageRes)
        // The first error is acknowledged before the second attempt, so the next assertion reads
        // the new error.
        model.didAcknowledgeErrorMessage()
        model.onChangePassword(PASSWORD, "", "")
        assertEquals(R.string.change_password_empty_field, model.uiState.value.errorMessage!!.messageRes)

        // Logging in with the old password still works, which shows that neither refused attempt
        // changed it on the server.
        assertTrue(backend.logIn(email, PASSWORD).isSuccessful)
    }
}
