/*
 * Drives the signup endpoints against the test backend held by the BackendEnvironment rule, using
 * APIs built over that rule's builder. One test runs the signup steps in order, from the phone
 * code to account creation, and then logs in with the chosen credentials. A second test sends a
 * code that differs from the one issued and expects a refusal. A third reads area codes through
 * the older InAppSignupApiProvider path. Each test reads phone codes back from the test server by
 * the digits-only number, so verifyPhoneNumber has to run before the code is fetched.
 */
package com.evrevia.olelo.api

import android.app.Application
import app.core.InAppSignupApiProvider
import app.core.InAppSignupClientFactory
import app.core.EndpointSettings
import com.evrevia.olelo.api.model.AvailableAreaCodesRequest
import com.evrevia.olelo.api.model.CheckPhoneNumberCodeRequest
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.CreateAccountRequest
import com.evrevia.olelo.api.model.PhoneVerificationMethod
import com.evrevia.olelo.api.model.VerifyAddressRequest
import com.evrevia.olelo.api.model.VerifyPhoneNumberRequest
import com.evrevia.olelo.api.model.VerifyRegistration
import common.SignRequest
import kotlinx.coroutines.runBlocking
import o.OnboardingApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun signUpStepsCreateAnAccountThatCanLogIn() = runBlocking {
        val api = OnboardingApiFactory(backend.builder).create()

        // The number is sent formatted, but the issued code is looked up below by digits only, so
        // the server is expected to normalise the number it stores.
        api.verifyPhoneNumber(VerifyPhoneNumberRequest(phoneNumber = "(808) 555-0142", method = PhoneVerificationMethod.SMS))
        assertTrue(api.checkPhoneNumberCode(CheckPhoneNumberCodeRequest(backend.server.lastIssuedCode("8085550142"))).isSuccessful)
        // Registration goes in parts, each filling only some fields of VerifyRegistration:
        // credentials first, then identity, and later the area code.
        api.submitRegistration(VerifyRegistration(emailAddress = "nalu@example.com", password = "surf-and-sand"))
        api.submitRegistration(VerifyRegistration(legalName = "Nalu Kealoha", dateOfBirth = "04/12/1980", lastFourSSN = "1234"))
        val verified = api.verifyAddress(VerifyAddressRequest("12 Kalakaua Ave", "Apt 4", "Honolulu", "HI", "96815", true, true))
        // Verification splits the street line into components, and the street name is expected
        // without the house number.
        assertEquals("Kalakaua Ave", verified.body()!!.data!!.components!!.streetName)
        api.confirmAddress(ConfirmAddressRequest(true, true))
        // The area code is the first one the server offers, not a fixed value, and the next
        // submission sends that one back.
        val areaCode = api.getAvailableAreaCodes(AvailableAreaCodesRequest(true, false)).body()!!.data!!.first().areaCode
        api.submitRegistration(VerifyRegistration(areaCode = areaCode))
        val agreement = api.listAgreements().body()!!.data!!.first()
        // The first listed agreement is signed by its type id, converted with toInt() for
        // SignRequest.
        api.signAgreement(SignRequest("e_signature", agreement.typeId!!.toInt(), "https://example.com/signature"))

        assertTrue(api.createAccount(CreateAccountRequest(false, "Pacific/Honolulu")).isSuccessful)
        // Logging in with the email and password from the first registration step shows that the
        // created account kept them.
        assertTrue(backend.logIn("nalu@example.com", "surf-and-sand").isSuccessful)
    }

    @Test
    fun wrongPhoneCodeIsRefused() = runBlocking {
        val api = OnboardingApiFactory(backend.builder).create()
        api.verifyPhoneNumber(VerifyPhoneNumberRequest(phoneNumber = "8085550142", method = PhoneVerificationMethod.SMS))
        // Of two fixed codes, the one that differs from the issued code is chosen, so the code
        // sent is always wrong.
        val wrongCode = if (backend.server.lastIssuedCode("8085550142") == "000000") "111111" else "000000"

        val response = api.checkPhoneNumberCode(CheckPhoneNumberCodeRequest(wrongCode))

        assertEquals(400, response.code())
        // Besides status 400, the first error in the body, read through the rule's firstError,
        // must carry code 2002.
        assertEquals("2002", backend.firstError(response)!!.errorCode)
    }

    @Test
    fun olderSignupScreensGetAreaCodesInTheirEnvelope() = runBlocking {
        // The area code expected below matches the prefix of the number verified here.
        OnboardingApiFactory(backend.builder).create()
            .verifyPhoneNumber(VerifyPhoneNumberRequest(phoneNumber = "2125550199", method = PhoneVerificationMethod.CALL))
        val provider = InAppSignupApiProvider(InAppSignupClientFactory(backend.builder), EndpointSettings())

        // This API's method returns a call that is run with execute() rather than being suspended.
        val response = provider.getApi().getAvailableAreaCodes(AvailableAreaCodesRequest(false, true)).execute()

        assertEquals("212", response.body()!!.data!!.first().areaCode)
    }
}
