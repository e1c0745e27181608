package com.evrevia.olelo.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavHostController
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.PermissionsManager
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.R
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.incall.InCallActivity
import com.evrevia.olelo.lifecycle.listeners.ApiRequestsAppLifecycleListener
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.main.MainComposeActivity
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import o.CoreHolder
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.linphone.core.Call
import org.linphone.core.GlobalState
import org.linphone.core.RegistrationState
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * The program from its start: the manifest's application and the activity of its launch intent,
 * driven through the app's own screens against the backend stand-in ([backend], started first).
 * Activities the app starts are followed with [follow]; all are closed after the test.
 */
class AppStart : ExternalResource() {
    val backend = BackendEnvironment()
    val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()

    override fun apply(base: Statement, description: Description): Statement = backend.apply(super.apply(base, description), description)

    /** Frames come at their own times (an endless animation would otherwise keep the looper busy for ever). */
    override fun before() {
        ShadowChoreographer.setPaused(true)
        goOnline(app)
        // A new process holds no core until the app starts one; the last test's core, left in the
        // static holder, would otherwise take this test's SIP account when the log-in ends first.
        CoreHolder.core = null
        // The host starts the process lifecycle (androidx.startup's provider), which the app's observer follows.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // That lifecycle is a static of the host and stays started once an earlier test started it: the app then
        // heard of its foreground in onCreate, before the device was online, and its connectivity monitor began
        // offline (a screen made before the monitor's next tick kept that). Its listener hears the foreground again.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            EntryPointAccessors.fromApplication(app, OleloApplication.AppEntryPoint::class.java).lifecycleObserver.listeners
                .filterIsInstance<ApiRequestsAppLifecycleListener>().forEach { it.onAppForeground(false) }
        }
    }

    override fun after() {
        controllers.reversed().forEach { close(it) }
        // Compose's frame dispatcher outlives the test: let it run the frame it still waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        ShadowChoreographer.setPaused(false)
        runCatching { WorkManager.getInstance(app).cancelAllWork().result.get() }
        WorkManagerImpl.setDelegate(null)
    }

    /** Starts the launcher from the manifest's launch intent and waits out its splash. */
    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): ActivityController<Activity> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return start(type, intent).also { idle(2_500) }
    }

    /** [link], from another app, as the host resolves it through the manifest's filters: aimed at the activity that takes it. */
    fun resolve(link: Intent): Intent {
        val activity = checkNotNull(app.packageManager.resolveActivity(link, 0)) { "no activity takes $link" }.activityInfo
        return Intent(link).setClassName(activity.packageName, activity.name)
    }

    /** Logs [email] in through the launcher's welcome and log-in screens; the main activity it opens. */
    fun signIn(email: String = EMAIL, password: String = BackendEnvironment.PASSWORD): ActivityController<MainComposeActivity> {
        backend.server.addAccount(email, password, "Kai", "Akana", "8085550100")
        launch()
        click("sign in")
        type("emailInput", email)
        type("passwordInput", password)
        clickTag("signInButton")
        return follow(MainComposeActivity::class.java)
    }

    /** Signs Nalu up through the launcher's sign-up steps (phone code, credentials, identity, address, agreements); the main activity it opens. */
    fun signUp(): ActivityController<MainComposeActivity> {
        launch()
        click("create account")
        type("phoneNumberInput", "(808) 555-0142")
        clickTag("continueButton")
        // A digit keyed twice fills two boxes; the whole code, pasted, then fills them all.
        type("digits", "7")
        type("digits", "7")
        assertEquals(2, texts().count { it == "7" })
        type("digits", issuedCode("8085550142"))
        type("emailInput", "nalu@example.com")
        type("passwordInput", "surf-and-sand")
        type("confirmPasswordInput", "surf-and-sand")
        clickTag("continueButton")
        type("firstNameInput", "Nalu")
        type("lastNameInput", "Kealoha")
        type("ssnDigitsInput", "1234")
        type("dateOfBirthInput", "04121980")
        click(app.getString(R.string.continue_button))
        type("streetAddressInput", "12 Kalakaua Ave")
        type("cityInput", "Honolulu")
        type("zipCodeInput", "96815")
        clickTag("stateDropdownMenu")
        clickTag("stateDropdownMenuItem-11")
        click(app.getString(R.string.save))
        click(app.getString(R.string.use_selected_code))
        // The first agreement opens from its row; each acceptance opens the next once the backend has it (the EULA's
        // takes the e-signature with it), and the last one creates the account.
        waitUntil { tags().any { it.startsWith("agreement-") } }
        clickTag(tags().first { it.startsWith("agreement-") })
        val accept = app.getString(R.string.i_accept)
        while (true) {
            waitUntil { accept in texts() || "startCallingButton" in tags() }
            if (accept !in texts()) break
            val agreement = texts()
            click(accept)
            waitUntil { texts() != agreement }
        }
        clickTag("startCallingButton")
        return follow(MainComposeActivity::class.java)
    }

    /** [signIn] with the call permissions granted, once the first log-in has started the SIP core and registered the account. */
    fun signInForCalls(): ActivityController<MainComposeActivity> {
        shadowOf(app).grantPermissions(*PermissionsManager.PERMISSIONS.toTypedArray())
        return signIn().also { waitUntil { LinphoneApi.getGlobalState() == GlobalState.On && LinphoneApi.getRegistrationState() == RegistrationState.Ok } }
    }

    /** Declines the call ringing in once the in-call screen shows [number] (its buttons are drawn before, with no call to act on), until it has ended. */
    fun declineOnceShown(number: String) {
        follow(InCallActivity::class.java)
        waitUntil { texts().any { number in it } }
        click("decline call button")
        waitUntil { LinphoneApi.getCalls().isEmpty() }
    }

    /** Waits on the in-call screen until the call to [number] connects, then hangs up. */
    fun callConnectsAndEnds(number: String) {
        follow(InCallActivity::class.java)
        waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        assertEquals(number, LinphoneApi.getCalls().single().remoteAddress.username)
        click("connected call end call button")
        waitUntil { LinphoneApi.getCalls().isEmpty() }
    }

    /** Waits until the app starts an activity whose intent [matches] (other started activities are passed by); that intent. */
    fun started(matches: (Intent) -> Boolean): Intent {
        var intent: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.takeIf(matches)?.also { intent = it } != null }
        return intent!!
    }

    /** Waits until the app starts an activity of [type], then starts it (other started activities are passed by). */
    fun <T : Activity> follow(type: Class<T>): ActivityController<T> {
        val intent = started { it.component?.className == type.name }
        // As the host does: finished activities go, and a new task clears the old one.
        val clearTask = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0
        controllers.filter { clearTask || it.get().isFinishing }.forEach { close(it) }
        return start(type, intent).also { idle() }
    }

    /** Opens [route] in the main activity's navigation graph, as its drawer and bottom bar do. */
    fun navigateTo(main: ActivityController<MainComposeActivity>, route: String) {
        main.get().navigateTo(route)
        idle()
    }

    /** The route the main activity's navigation graph shows. */
    fun route(main: ActivityController<MainComposeActivity>): String? {
        val field = MainComposeActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }
        return (field.get(main.get()) as NavHostController?)?.currentDestination?.route
    }

    /** Runs the main looper for [ms] of clock time, letting background work finish meanwhile. */
    fun idle(ms: Long = 300) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat((ms / 100).toInt().coerceAtLeast(1)) {
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        looper.idle()
    }

    /** Runs the main looper until [passes] holds. */
    fun waitUntil(timeoutMs: Long = 30_000, passes: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!passes()) {
            check(System.currentTimeMillis() < end) { "never happened; on screen: ${Windows.texts()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    fun texts(): List<String> = Windows.texts()

    fun tags(): List<String> = Windows.nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }

    /** Clicks what holds or is described by [text] on any window, once it shows. */
    fun click(text: String) {
        waitUntil { Windows.nodes().any { it.holds(text) } }
        Windows.click(text)
        idle(100)
    }

    fun clickTag(tag: String) = action(tag) { it.config[SemanticsActions.OnClick].action?.invoke() }

    /** The code the backend last sent to [destination], once the app's request for it has reached the backend. */
    fun issuedCode(destination: String): String {
        waitUntil { backend.server.lastIssuedCode(destination) != null }
        return backend.server.lastIssuedCode(destination)
    }

    /** Types [text] into the field tagged [tag]. */
    fun type(tag: String, text: String) = action(tag) { it.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)) }

    private fun action(tag: String, act: (SemanticsNode) -> Unit) {
        waitUntil { Windows.nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag } }
        act(Windows.nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag })
        idle(100)
    }

    private fun SemanticsNode.holds(text: String) =
        config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)

    private fun close(controller: ActivityController<*>) {
        runCatching { controller.pause().stop().destroy() }
        controllers -= controller
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { controllers += it }

    companion object {
        const val EMAIL = "kai@example.com"
    }
}
