/*
 * Walks the older, fragment-based sign-up activity through its slides, using views and clicks.
 * open builds the activity at slide 0. acceptAgreements accepts the four agreements and taps done
 * to reach slide 1, and every test starts from there. One test enters a wrong code and expects the
 * server's message while the phone slide stays open. The other fills in every slide and then logs
 * in on the backend to confirm the account exists. WorkManager's delegate is cleared after each
 * test.
 */
package com.evrevia.olelo.signup

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.work.impl.WorkManagerImpl
import com.evrevia.olelo.R
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.customviews.OutlinedTextInputView
import com.evrevia.olelo.signup.step0.OleloSignupStep0Fragment
import com.evrevia.olelo.signup.step4.main.OleloSignupStep4AddressFragment
import com.evrevia.olelo.testing.waitFor
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The older sign-up: agreements, phone, credentials, identity, address, then the account exists. */
@RunWith(RobolectricTestRunner::class)
class OlderSignupTest {
    @get:Rule
    val backend = BackendEnvironment()

    /** The application starts WorkManager, whose instance outlives the test's application; the next test starts without it. */
    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    private fun open(): OleloSignupActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OleloSignupActivity::class.java)
        // setup runs the activity through create, start and resume, so its fragments have views.
        return Robolectric.buildActivity(OleloSignupActivity::class.java, intent).setup().get()
    }

    /** Accepting the four agreements in order shows the done button, which moves on to the phone step. */
    private fun acceptAgreements(screen: OleloSignupActivity) {
        val agreements = screen.getFragmentAt(0) as OleloSignupStep0Fragment
        val done = agreements.requireView().requireViewById<View>(R.id.terms_buttonDone)
        (0..3).forEach { agreements.onAgreementAccepted(it) }
        // Runs the view updates posted by the acceptances before the done button's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, done.visibility)
        done.performClick()
        // waitFor polls until the pager has moved to slide 1.
        waitFor("the phone step") { screen.currentSlidePosition == 1 }
    }

    @Test
    fun opensOnTheAgreementsAndItsDoneButtonMovesOn() {
        val screen = open()
        assertEquals(0, screen.currentSlidePosition)
        val first = screen.getFragmentAt(0).requireView()
        assertEquals(View.VISIBLE, first.requireViewById<View>(R.id.terms_eSignatureButton).visibility)
        acceptAgreements(screen)
    }

    @Test
    fun aWrongCodeKeepsThePhoneStepAndShowsTheServersMessage() {
        val screen = open()
        acceptAgreements(screen)
        val phone = screen.getFragmentAt(1).requireView()
        phone.requireViewById<EditText>(R.id.step1_phone_number_text_input).setText("8085550124")
        phone.requireViewById<View>(R.id.step1_send_code_button).performClick()
        // The code boxes appear only once the send-code request has come back.
        waitFor("the code to be sent") { phone.requireViewById<View>(R.id.verification_code_layout).visibility == View.VISIBLE }
        // Raises every digit by one and turns 9 into 0, so each digit differs from the issued one.
        // For example, 4829 becomes 5930.
        val wrong = backend.server.lastIssuedCode("8085550124").map { if (it == '9') '0' else it + 1 }
        val digits = phone.requireViewById<ViewGroup>(R.id.verification_code_view)
        // Box i takes digit i. Filling the last box submits the code with no button press.
        wrong.forEachIndexed { i, digit -> (digits.getChildAt(i) as OutlinedTextInputView).editText.setText(digit.toString()) }
        waitFor("the error") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        assertEquals("The code you entered is not correct.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The wrong code keeps the pager on slide 1, with the code boxes still showing.
        assertEquals(1, screen.currentSlidePosition)
        assertEquals(View.VISIBLE, phone.requireViewById<View>(R.id.verification_code_view).visibility)
    }

    @Test
    fun walkingTheStepsCreatesTheAccount() {
        val screen = open()
        // Looks the slide up again on every call, so each step reads the current fragment's view.
        fun slide(position: Int): View = screen.getFragmentAt(position).requireView()
        acceptAgreements(screen)

        slide(1).requireViewById<EditText>(R.id.step1_phone_number_text_input).setText("8085550123")
        slide(1).requireViewById<View>(R.id.step1_send_code_button).performClick()
        waitFor("the code to be sent") { slide(1).requireViewById<View>(R.id.verification_code_layout).visibility == View.VISIBLE }
        // The code is read from the server only after the boxes are shown, once it has been
        // issued.
        val code = backend.server.lastIssuedCode("8085550123")
        val digits = slide(1).requireViewById<ViewGroup>(R.id.verification_code_view)
        code.forEachIndexed { i, digit -> (digits.getChildAt(i) as OutlinedTextInputView).editText.setText(digit.toString()) }
        // The correct code moves the pager to the credentials slide by itself.
        waitFor("the credentials step") { screen.currentSlidePosition == 2 }

        slide(2).requireViewById<EditText>(R.id.step2_input_email).setText("lani@example.com")
        slide(2).requireViewById<EditText>(R.id.step2_input_password).setText("NewPassw0rd")
        slide(2).requireViewById<View>(R.id.step2_continue).performClick()
        waitFor("the identity step") { screen.currentSlidePosition == 3 }

        slide(3).requireViewById<EditText>(R.id.et_first_name).setText("Lani")
        slide(3).requireViewById<EditText>(R.id.et_last_name).setText("Kahale")
        slide(3).requireViewById<EditText>(R.id.et_dob).setText("03/15/1990")
        slide(3).requireViewById<EditText>(R.id.et_ssn).setText("1234")
        slide(3).requireViewById<View>(R.id.btn_confirm).performClick()
        waitFor("the address step") { screen.currentSlidePosition == 4 }

        // The fields are TextInputLayout wrappers, so their inner EditText takes the text.
        fun field(id: Int) = slide(4).requireViewById<TextInputLayout>(id).editText!!
        field(R.id.street_address_wrapper).setText("1 Ala Moana Blvd")
        field(R.id.city_wrapper).setText("Honolulu")
        field(R.id.state_wrapper).setText("HI")
        field(R.id.zip_wrapper).setText("96814")
        slide(4).requireViewById<View>(R.id.step4_continue).performClick()
        val address = screen.getFragmentAt(4) as OleloSignupStep4AddressFragment
        // Submitting the address first makes the fragment ask for an area code. The choice is then
        // made by calling onAreaCodeSelected directly.
        waitFor("the area code to be asked") { address.areaCodeRequested }
        address.onAreaCodeSelected("808")
        waitFor("the account-created step") { screen.currentSlidePosition == 5 }

        // A successful log-in with the new credentials shows that the account was created with
        // them.
        assertTrue(backend.logIn("lani@example.com", "NewPassw0rd").isSuccessful)
    }
}
