/*
 * Drives the older View-based screens under Robolectric against the BackendServer that the
 * BackendEnvironment rule starts for each test. Each test builds an activity from its intent and
 * drains the main looper, then either reads its views or clicks a button. A click that opens
 * another screen is checked through the shadow's record of started activities. A click that calls
 * the backend is checked from outside: awaitUntil polls the server until the change shows. Because
 * the rule is per test, every test begins with a fresh server and must make and log in its own
 * account before opening a screen that needs one.
 */
package com.evrevia.olelo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.core.AddressData
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.changepassword.ChangePasswordActivity
import com.evrevia.olelo.customviews.address.OleloAddressForm
import com.evrevia.olelo.location.OleloLocationActivity
import com.evrevia.olelo.myaccount.MyAccountActivity
import com.evrevia.olelo.myaccount.awaitUntil
import com.evrevia.olelo.myaccount.goOnline
import com.evrevia.olelo.onboarding.OleloOnboardingActivity
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.signup.OleloSignupActivity
import o.AzureApiFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older onboarding, account, E911 address and password screens open by intent with their layouts; their buttons reach their handlers. */
@RunWith(RobolectricTestRunner::class)
class OlderAccountScreensTest {
    /**
     * A JUnit rule, so the server, the endpoint properties and the AuthData token exist only for
     * the length of one test.
     */
    @get:Rule
    val backend = BackendEnvironment()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /** The application starts WorkManager, whose instance outlives the test's application; the next test starts without it. */
    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    /**
     * setup() runs the activity through create, start and resume. Idling the main looper
     * afterwards runs work posted during start-up before the test touches any view.
     */
    private fun <T : Activity> open(type: Class<T>): T =
        Robolectric.buildActivity(type, Intent(context, type)).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * nextStartedActivity takes the oldest intent the shadow recorded. Two calls in a row
     * therefore read two different starts, and each click is matched to the start it caused.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity.component?.className

    @Test
    fun onboardingSendsToSignInOrSignUp() {
        goOnline()
        val onboarding = open(OleloOnboardingActivity::class.java)
        assertEquals(context.getString(R.string.welcome_to_olelo), onboarding.requireViewById<TextView>(R.id.onBoarding_page_header).text.toString())

        // The start is asserted right after performClick, with no looper idle, so the handler must
        // start the activity directly rather than through posted work.
        onboarding.requireViewById<View>(R.id.onBoarding_buttonSignIn).performClick()
        assertEquals(WelcomeActivity::class.java.name, nextStarted(onboarding))
        onboarding.requireViewById<View>(R.id.onBoarding_buttonCreateAccount).performClick()
        assertEquals(OleloSignupActivity::class.java.name, nextStarted(onboarding))
    }

    @Test
    fun accountShowsTheBackendsAccountAndOpensThePasswordChange() {
        goOnline()
        // Makes the account at the server and stores its token in AuthData, so the screen's
        // requests go out logged in; the returned email is what the screen should show.
        val email = backend.loggedInAccount()
        val account = open(MyAccountActivity::class.java)

        // The account details load asynchronously, so the email field is empty at first. Comparing
        // before it fills would fail.
        awaitUntil { account.requireViewById<TextView>(R.id.account_email).text.isNotEmpty() }
        assertEquals(email, account.requireViewById<TextView>(R.id.account_email).text.toString())
        // The legal name is the first and last name that loggedInAccount gives the server account,
        // joined by one space.
        assertEquals("Kai Akana", account.requireViewById<TextView>(R.id.account_legal_name).text.toString())

        account.requireViewById<View>(R.id.btn_account_change_password).performClick()
        assertEquals(ChangePasswordActivity::class.java.name, nextStarted(account))
    }

    @Test
    fun passwordChangeReachesTheBackend() {
        backend.loggedInAccount()
        val screen = open(ChangePasswordActivity::class.java)

        screen.requireViewById<EditText>(R.id.current_password).setText(BackendEnvironment.PASSWORD)
        screen.requireViewById<EditText>(R.id.new_password).setText("NewPassw0rd!")
        screen.requireViewById<View>(R.id.btn_update_password).performClick()

        // The change is proved by a successful log-in with the new password, retried until the
        // screen's request has landed. Each try also rewrites the username, password and token
        // held in AuthData.
        awaitUntil { backend.logIn("kai@example.com", "NewPassw0rd!").isSuccessful }
    }

    @Test
    fun e911AddressIsSavedAtTheBackend() {
        goOnline()
        backend.loggedInAccount()
        val screen = open(OleloLocationActivity::class.java)

        // setData fills the form's fields in one step instead of typing into each of them.
        screen.requireViewById<OleloAddressForm>(R.id.address_input).setData(AddressData("1 Aloha Tower Dr", null, "Honolulu", "HI", "96813"))
        screen.requireViewById<View>(R.id.olelo_location_save).performClick()

        // A second client built from the same builder shares the logged-in token, so it reads the
        // same account's saved addresses.
        val api = AzureApiFactory(backend.builder).create()
        awaitUntil { api.getAddresses().execute().body()!!.addresses.isNotEmpty() }
        // The saved StreetName holds the street without the leading number that was given to the
        // form.
        assertEquals("Aloha Tower Dr", api.getAddresses().execute().body()!!.addresses.single().StreetName)
    }
}
