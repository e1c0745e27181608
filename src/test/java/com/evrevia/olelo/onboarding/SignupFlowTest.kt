package com.evrevia.olelo.onboarding

import android.app.Application
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import com.evrevia.olelo.onboarding.agreements.AgreementAction
import com.evrevia.olelo.onboarding.agreements.AgreementsScreenViewModel
import com.evrevia.olelo.onboarding.agreements.data.AgreementsService
import com.evrevia.olelo.onboarding.credentials.CredentialRegisterState
import com.evrevia.olelo.onboarding.credentials.InputCredentialsScreenViewModel
import com.evrevia.olelo.onboarding.identity.IdentityRegisterState
import com.evrevia.olelo.onboarding.identity.InputIdentityScreenViewModel
import com.evrevia.olelo.onboarding.verifynumber.CodeValidationState
import com.evrevia.olelo.onboarding.verifynumber.InputNumberScreenViewModel
import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreenViewModel
import com.evrevia.olelo.testing.await
import com.evrevia.olelo.testing.goOnline
import common.AddressDetails
import common.AppStateTracker
import common.ExperimentRegistry
import o.OnboardingApiFactory
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignupFlowTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun signupStepsCreateAnAccountAndLogItIn() {
        val app = RuntimeEnvironment.getApplication()
        goOnline(app)
        val services = Services(app, backend)
        val tracker = AppStateTracker(services.prefs)

        val number = InputNumberScreenViewModel(services.phone, tracker)
        number.onContinueTapped("(808) 555-0142", true)
        val phone = number.uiState.await { it.verifiedPhoneNumber != null }.verifiedPhoneNumber!!

        val code = VerifyCodeScreenViewModel(phone, true, services.phone, tracker)
        code.onCodeChanged(backend.server.lastIssuedCode("8085550142").toList())
        code.uiState.await { it.validationState == CodeValidationState.VALIDATED }

        val credentials = InputCredentialsScreenViewModel(services.account, tracker)
        credentials.onContinueTapped("nalu@example.com", "surf-and-sand")
        credentials.uiState.await { it.registerState == CredentialRegisterState.REGISTERED }

        val identity = InputIdentityScreenViewModel(services.account, tracker)
        identity.onContinueTapped("Nalu", "Kealoha", "1234", "04/12/1980")
        identity.uiState.await { it.registerState == IdentityRegisterState.REGISTERED }

        val address = InputAddressScreenViewModel(services.account, services.prefs, services.phone, tracker)
        address.onStart()
        address.onSaveHomeAddressTapped(AddressDetails("12 Kalakaua Ave", "Apt 4", "Honolulu", "96815", "HI"))
        address.onAreaCodeSelected(address.uiState.await { it.showAreaCodePopup }.areaCodes.first())
        address.uiState.await { it.isAddressSaved }

        val agreementsService = AgreementsService(app, OnboardingApiFactory(backend.builder), services.remoteSource, services.prefs)
        val agreements = AgreementsScreenViewModel(agreementsService, services.account, ExperimentRegistry(app), tracker)
        agreements.onStart()
        agreements.uiState.await { it.agreements.isNotEmpty() && !it.isLoading }.agreements.forEach {
            agreements.onAgreementAction(AgreementAction.AcceptAgreement(it.documentId))
            agreements.uiState.await { state -> state.agreements.first { a -> a.documentId == it.documentId }.isAccepted }
        }
        agreements.uiState.await { it.isAccountCreated }

        assertTrue(services.login.isLoggedIn())
        assertTrue(backend.logIn("nalu@example.com", "surf-and-sand").isSuccessful)
        services.release()
    }
}
