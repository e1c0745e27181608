/*
 * Walks the older password reset activity through its three slides against the BackendEnvironment
 * server. An e-mail address asks for a code. The code the server issued is typed digit by digit. A
 * new password is checked for length and submitted. The test then confirms the server accepts the
 * new password and that the success dialog leads to WelcomeActivity. Each step waits until its
 * slide is current and the progress dialog is gone.
 */
package com.evrevia.olelo.forgotpassword

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.work.impl.WorkManagerImpl
import com.evrevia.olelo.R
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.customviews.OutlinedTextInputView
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.testing.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The older password reset screen: e-mail, the code it receives, a new password, then log-in. */
@RunWith(RobolectricTestRunner::class)
class OlderForgotPasswordTest {
    @get:Rule
    val backend = BackendEnvironment()

    /** The application starts WorkManager, whose instance outlives the test's application; the next test starts without it. */
    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    @Test
    fun passwordIsResetThroughTheCodeSentToTheEmail() {
        // The account must exist on the server before the screen asks for a code for its e-mail
        // address.
        backend.server.addAccount("kai@example.com", BackendEnvironment.PASSWORD, "Kai", "Akana", "8085550100")
        val screen = Robolectric.buildActivity(OleloForgotPasswordActivity::class.java).setup().get()
        // Each slide's views belong to its fragment, so they are looked up through the fragment's
        // root view.
        fun slide(position: Int): View = screen.getSlide(position).fragment.requireView()
        // Each step's progress dialog is modal: the next step is used once it has gone, as a user can only then.
        fun shown(position: Int) = screen.currentSlidePosition == position &&
            screen.supportFragmentManager.findFragmentByTag("OleloProgressDialogFragment") == null

        slide(0).requireViewById<EditText>(R.id.forgot_password_email).setText("kai@example.com")
        slide(0).requireViewById<View>(R.id.olelo_reset_password).performClick()
        waitFor("the code step") { shown(1) }

        // The code is the one the server issued for the request made by the first slide.
        val code = backend.server.lastIssuedCode("kai@example.com")
        val digits = (slide(1).requireViewById<View>(R.id.verification_code_view) as android.view.ViewGroup)
        // Each digit goes into its own input. No button is pressed after the last digit, so
        // filling all the inputs moves to the next step on its own.
        code.forEachIndexed { i, digit -> (digits.getChildAt(i) as OutlinedTextInputView).editText.setText(digit.toString()) }
        waitFor("the new-password step") { shown(2) }

        val reset = slide(2).requireViewById<View>(R.id.reset_button)
        slide(2).requireViewById<EditText>(R.id.password).setText("short")
        // A password this short leaves the reset button disabled.
        assertFalse(reset.isEnabled)
        slide(2).requireViewById<EditText>(R.id.password).setText("NewPassw0rd")
        reset.performClick()
        waitFor("the success dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        // The new password is checked on the server while the dialog is still showing.
        assertTrue(backend.logIn("kai@example.com", "NewPassw0rd").isSuccessful)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's positive button starts WelcomeActivity.
        assertEquals(WelcomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}
