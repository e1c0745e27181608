/*
 * Runs the onboarding flow as a Compose navigation graph in which every route builds its screen
 * from a Hilt view model, collects that model's UI state and passes the model's handlers down as
 * callbacks. When a screen's state reports that its step is done (number verified, code validated,
 * credentials or identity registered, address saved, account created), a LaunchedEffect navigates
 * to the route returned by resolveNextDestination. The order of the sign-up steps therefore lives
 * only in that function's when table. Sign-in success and account completion leave the graph
 * through caller callbacks rather than navigation. One BackHandler either hands system back to the
 * caller or sends the user to welcome.
 */
package com.evrevia.olelo.onboarding

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navOptions
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.onboarding.accountcreated.AccountCreatedScreenViewModel
import com.evrevia.olelo.onboarding.address.InputAddressScreen
import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import com.evrevia.olelo.onboarding.agreements.AgreementsScreen
import com.evrevia.olelo.onboarding.agreements.AgreementsScreenViewModel
import com.evrevia.olelo.onboarding.credentials.CredentialRegisterState
import com.evrevia.olelo.onboarding.credentials.InputCredentialsScreenViewModel
import com.evrevia.olelo.onboarding.identity.IdentityRegisterState
import com.evrevia.olelo.onboarding.identity.InputIdentityScreen
import com.evrevia.olelo.onboarding.identity.InputIdentityScreenViewModel
import com.evrevia.olelo.onboarding.login.LoginScreenViewModel
import com.evrevia.olelo.onboarding.reset.ResetPasswordScreen
import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel
import com.evrevia.olelo.onboarding.verifynumber.CodeValidationState
import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreen as InputCodeScreen
import com.evrevia.olelo.onboarding.verifynumber.InputNumberScreen
import com.evrevia.olelo.onboarding.verifynumber.InputNumberScreenViewModel
import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreenViewModel
import com.evrevia.olelo.onboarding.welcome.WelcomeScreen
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.SignupView
import common.AccountCreatedScreen
import common.Analytics
import common.InputCredentialsScreen
import common.LoginScreen
import common.LoginViewModelFactory
import common.OnLifecycleEvent
import common.ResetPasswordViewModelFactory
import common.VerifyCodeViewModelFactory
import common.WelcomeScreenViewModel

/**
 * startDestination must equal one of the route patterns registered below. navController defaults
 * to a remembered controller but can be supplied so the caller can also drive it. onBackPressed is
 * reached only through the BackHandler at the end, and disableBackNavigationFromWelcomeScreen is
 * passed unchanged to WelcomeScreen.
 */
@Composable
fun OnboardingNavHost(
    modifier: Modifier,
    startDestination: String,
    navController: NavHostController = rememberNavController(),
    onAccountCreationFinished: () -> Unit,
    onSignInSuccessful: () -> Unit,
    onBackPressed: () -> Unit,
    disableBackNavigationFromWelcomeScreen: Boolean = false
) {
    // Both transition lambdas return None, so screens switch instantly with no animation in either
    // direction.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        // Passing backStackEntry to hiltViewModel scopes the view model to this entry, so it lives
        // as long as welcome stays on the back stack.
        composable("welcome") { backStackEntry ->
            val viewModel: WelcomeScreenViewModel = hiltViewModel(backStackEntry)
            // rememberUpdatedState keeps this reference pointing at the current view model's
            // function, so lambdas built below call the latest one after recomposition.
            val onCreateAccountTapped by rememberUpdatedState(viewModel::onCreateAccountTapped)
            val onStart by rememberUpdatedState(viewModel::onStart)
            val onStop by rememberUpdatedState(viewModel::onStop)
            // The same onStart/onStop pairing appears in every route, handing the view model's own
            // handlers to OnLifecycleEvent.
            OnLifecycleEvent(onStart = onStart, onStop = onStop)
            WelcomeScreen(
                modifier,
                {
                    // The view model is told about the tap before navigating.
                    // resolveNextDestination("welcome") yields "verify_number".
                    onCreateAccountTapped()
                    navController.navigate(
                        resolveNextDestination("welcome"),
                        navOptions {
                            // launchSingleTop stops a second copy from stacking when the target is
                            // already on top. restoreState brings back any state saved for that
                            // destination.
                            launchSingleTop = true
                            restoreState = true
                        }
                    )
                },
                {
                    // This click is logged through the Analytics object directly; there is no
                    // view-model call on this path.
                    Analytics.logClick("welcome", element = "sign in")
                    navController.navigate(
                        "login",
                        navOptions {
                            launchSingleTop = true
                            restoreState = true
                        }
                    )
                },
                disableBackNavigationFromWelcomeScreen
            )
        }
        // hiltViewModel() without an entry uses the current owner, which inside composable is this
        // route's back stack entry.
        composable("agreements") {
            val viewModel: AgreementsScreenViewModel = hiltViewModel()
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // Only one branch composes per state. isAccountCreated is checked first, so it wins
            // when both flags are true, and while a branch navigates the agreements screen itself
            // is not drawn.
            if (uiState.isAccountCreated) {
                // Keying on uiState restarts the effect, and navigates again, only when a new
                // state value arrives. Recomposition with the same state does not repeat the
                // navigation.
                LaunchedEffect(uiState) {
                    // "agreements" resolves to "account_created". This plain navigate keeps
                    // agreements beneath it on the back stack.
                    navController.navigate(resolveNextDestination("agreements"))
                }
            } else if (uiState.isSignInRequested) {
                LaunchedEffect(uiState) {
                    // "login" matches the "login?autoLogin={autoLogin}" pattern with autoLogin
                    // left at its default of false.
                    navController.navigate("login")
                }
            } else {
                val onStart by rememberUpdatedState(viewModel::onStart)
                val onStop by rememberUpdatedState(viewModel::onStop)
                val onAreaCodeSelected by rememberUpdatedState(viewModel::onAreaCodeSelected)
                val onCreateAccountTapped by rememberUpdatedState(viewModel::onCreateAccountTapped)
                OnLifecycleEvent(onStart = onStart, onStop = onStop)
                AgreementsScreen(
                    Modifier.safeDrawingPadding(),
                    uiState,
                    { viewModel.onAgreementAction(it) },
                    onAreaCodeSelected,
                    {
                        navController.navigate(
                            "welcome",
                            navOptions {
                                launchSingleTop = true
                                restoreState = true
                            }
                        )
                    },
                    { viewModel.onErrorDismissed(it) },
                    onCreateAccountTapped
                )
            }
        }
        composable("verify_number") { backStackEntry ->
            val viewModel: InputNumberScreenViewModel = hiltViewModel(backStackEntry)
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // A null or empty verifiedPhoneNumber keeps the input screen showing. Any non-empty
            // value counts as a verified number and triggers navigation.
            if (!uiState.verifiedPhoneNumber.isNullOrEmpty()) {
                LaunchedEffect(uiState) {
                    // This builds "verify_code/<number>/<flag>". For example, "+1 555" with
                    // isTextValidation true becomes "verify_code/%2B1%20555/true". Uri.encode also
                    // escapes "/", so the number cannot split into extra path segments.
                    navController.navigate(
                        resolveNextDestination(
                            "verify_number",
                            "${Uri.encode(uiState.verifiedPhoneNumber)}/${uiState.isTextValidation}"
                        )
                    )
                }
            } else {
                // Continue is wired to the view model's onContinueTapped. The screen shows its
                // result only through uiState.verifiedPhoneNumber.
                val currentOnContinue by rememberUpdatedState(viewModel::onContinueTapped)
                val onErrorMessageAcknowledged by rememberUpdatedState(viewModel::onErrorMessageAcknowledged)
                val onStart by rememberUpdatedState(viewModel::onStart)
                val onStop by rememberUpdatedState(viewModel::onStop)
                OnLifecycleEvent(onStart = onStart, onStop = onStop)
                InputNumberScreen(
                    Modifier.safeDrawingPadding(),
                    uiState,
                    {
                        // The screen's back or cancel action returns to welcome rather than
                        // popping the stack.
                        navController.navigate(
                            "welcome",
                            navOptions {
                                launchSingleTop = true
                                restoreState = true
                            }
                        )
                    },
                    onErrorMessageAcknowledged,
                    currentOnContinue
                )
            }
        }
        // Both values are required path segments. The navArgument types make Navigation parse the
        // second one as a Boolean, so a route such as "verify_code/x/true" is expected.
        composable(
            "verify_code/{phoneNumber}/{isTextValidation}",
            arguments = listOf(
                navArgument("phoneNumber") { type = NavType.StringType },
                navArgument("isTextValidation") { type = NavType.BoolType }
            )
        ) { backStackEntry ->
            val arguments = backStackEntry.arguments
            // This reverses the Uri.encode applied in the verify_number branch. A missing argument
            // becomes an empty phone number.
            val phoneNumber = Uri.decode(arguments?.getString("phoneNumber") ?: "")
            // The flag falls back to true only when the whole arguments bundle is null.
            val isTextValidation = arguments?.getBoolean("isTextValidation") ?: true
            // The assisted factory receives the phone number and flag when the view model is first
            // created for this entry. Later recompositions do not re-run creationCallback.
            val viewModel = hiltViewModel<VerifyCodeScreenViewModel, VerifyCodeViewModelFactory>(
                creationCallback = { factory -> factory.create(phoneNumber, isTextValidation) }
            )
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // Only VALIDATED moves on, to "input_credentials". Every other validation state keeps
            // the code entry screen.
            if (uiState.validationState == CodeValidationState.VALIDATED) {
                LaunchedEffect(uiState) {
                    navController.navigate(resolveNextDestination("verify_code"))
                }
            } else {
                val onErrorMessageAcknowledged by rememberUpdatedState(viewModel::onErrorMessageAcknowledged)
                val onCodeChanged by rememberUpdatedState(viewModel::onCodeChanged)
                val onResendCodeTapped by rememberUpdatedState(viewModel::onResendCodeTapped)
                val onBroadcastCodeReceived by rememberUpdatedState(viewModel::onBroadcastCodeReceived)
                val onStart by rememberUpdatedState(viewModel::onStart)
                val onStop by rememberUpdatedState(viewModel::onStop)
                OnLifecycleEvent(onStart = onStart, onStop = onStop)
                InputCodeScreen(
                    Modifier.safeDrawingPadding(),
                    uiState,
                    onBroadcastCodeReceived,
                    onCodeChanged,
                    {
                        // Editing the number goes back to verify_number with single-top options
                        // instead of popping this entry.
                        navController.navigate(
                            "verify_number",
                            navOptions {
                                launchSingleTop = true
                                restoreState = true
                            }
                        )
                    },
                    onResendCodeTapped,
                    {
                        // Cancelling from the code screen returns to welcome like the other steps.
                        navController.navigate(
                            "welcome",
                            navOptions {
                                launchSingleTop = true
                                restoreState = true
                            }
                        )
                    },
                    onErrorMessageAcknowledged
                )
            }
        }
        composable("input_credentials") { backStackEntry ->
            val viewModel: InputCredentialsScreenViewModel = hiltViewModel()
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // The sign-in request is checked before REGISTERED, so it takes priority if both are
            // set at once.
            if (uiState.isSignInRequested) {
                LaunchedEffect(uiState) {
                    navController.navigate("login")
                }
            } else if (uiState.registerState == CredentialRegisterState.REGISTERED) {
                LaunchedEffect(uiState) {
                    // "input_credentials" resolves to "input_identity".
                    navController.navigate(resolveNextDestination("input_credentials"))
                }
            } else {
                val onErrorMessageAcknowledged by rememberUpdatedState(viewModel::onErrorMessageAcknowledged)
                val onContinueTapped by rememberUpdatedState(viewModel::onContinueTapped)
                val onSignInTapped by rememberUpdatedState(viewModel::onSignInTapped)
                val onEditEmailTapped by rememberUpdatedState(viewModel::onEditEmailTapped)
                val onStart by rememberUpdatedState(viewModel::onStart)
                val onStop by rememberUpdatedState(viewModel::onStop)
                OnLifecycleEvent(onStart = onStart, onStop = onStop)
                InputCredentialsScreen(
                    Modifier.safeDrawingPadding(),
                    uiState,
                    onContinueTapped,
                    {
                        navController.navigate(
                            "welcome",
                            navOptions {
                                launchSingleTop = true
                                restoreState = true
                            }
                        )
                    },
                    onErrorMessageAcknowledged,
                    onSignInTapped,
                    onEditEmailTapped
                )
            }
        }
        composable("input_identity") { backStackEntry ->
            val viewModel: InputIdentityScreenViewModel = hiltViewModel()
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // REGISTERED moves on to "input_address". Any other register state keeps the form
            // visible, including while an error is shown.
            if (uiState.registerState == IdentityRegisterState.REGISTERED) {
                LaunchedEffect(uiState) {
                    navController.navigate(resolveNextDestination("input_identity"))
                }
            } else {
                val onErrorMessageAcknowledged by rememberUpdatedState(viewModel::onErrorMessageAcknowledged)
                val onContinueTapped by rememberUpdatedState(viewModel::onContinueTapped)
                val onStart by rememberUpdatedState(viewModel::onStart)
                val onStop by rememberUpdatedState(viewModel::onStop)
                OnLifecycleEvent(onStart = onStart, onStop = onStop)
                InputIdentityScreen(
                    Modifier.safeDrawingPadding(),
                    uiState,
                    onContinueTapped,
                    {
                        navController.navigate(
                            "welcome",
                            navOptions {
                                launchSingleTop = true
                                restoreState = true
                            }
                        )
                    },
                    onErrorMessageAcknowledged
                )
            }
        }
        composable("input_address") { backStackEntry ->
            val viewModel: InputAddressScreenViewModel = hiltViewModel()
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // A saved address moves on to "agreements", which makes agreements the last input step
            // before account_created.
            if (uiState.isAddressSaved) {
                LaunchedEffect(uiState) {
                    navController.navigate(resolveNextDestination("input_address"))
                }
            } else {
                val onErrorMessageAcknowledged by rememberUpdatedState(viewModel::onErrorMessageAcknowledged)
                val onSaveHomeAddress by rememberUpdatedState(viewModel::onSaveHomeAddressTapped)
                val onSaveEmergencyAddress by rememberUpdatedState(viewModel::onSaveEmergencyAddressTapped)
                val onEditAddressTapped by rememberUpdatedState(viewModel::onEditAddressTapped)
                val onCancelEmergencyAddressEditTapped by rememberUpdatedState(viewModel::onCancelEmergencyAddressEditTapped)
                val onAreaCodeSelected by rememberUpdatedState(viewModel::onAreaCodeSelected)
                val onUseEmergencyAddressTapped by rememberUpdatedState(viewModel::onUseEmergencyAddressTapped)
                val onStart by rememberUpdatedState(viewModel::onStart)
                val onStop by rememberUpdatedState(viewModel::onStop)
                OnLifecycleEvent(onStart = onStart, onStop = onStop)
                // All address actions, including the emergency-address edit and cancel paths, are
                // view-model handlers. Only the cancel action navigates directly.
                InputAddressScreen(
                    Modifier.safeDrawingPadding(),
                    uiState,
                    onSaveHomeAddress,
                    onSaveEmergencyAddress,
                    onEditAddressTapped,
                    onCancelEmergencyAddressEditTapped,
                    onUseEmergencyAddressTapped,
                    onAreaCodeSelected,
                    {
                        navController.navigate(
                            "welcome",
                            navOptions {
                                launchSingleTop = true
                                restoreState = true
                            }
                        )
                    },
                    onErrorMessageAcknowledged
                )
            }
        }
        // This route has no completion branch. Leaving it happens only through
        // onAccountCreationFinished, which is supplied by the caller.
        composable("account_created") {
            // The funnel event goes through this composition-local instance, while the screen view
            // below uses the Analytics object.
            val analytics = LocalAnalytics.current
            val viewModel: AccountCreatedScreenViewModel = hiltViewModel()
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            val onStart by rememberUpdatedState(viewModel::onStart)
            val onStop by rememberUpdatedState(viewModel::onStop)
            OnLifecycleEvent(onStart = onStart, onStop = onStop)
            // The Unit key logs the screen view once each time this route enters composition, not
            // on every recomposition.
            LaunchedEffect(Unit) {
                Analytics.logScreenView(SignupView.ACCOUNT_CREATED.value)
            }
            AccountCreatedScreen(
                Modifier.safeDrawingPadding(),
                uiState,
                {
                    // The funnel event is logged before the caller's callback runs, so it is
                    // recorded even if the callback tears down this graph.
                    analytics.logFunnelEvent(
                        SignupView.ACCOUNT_CREATED.value,
                        "start calling",
                        AnalyticsFunnelStep.SIGNUP.value,
                        7,
                        true
                    )
                    onAccountCreationFinished()
                }
            )
        }
        // autoLogin is an optional query argument, so both "login" and "login?autoLogin=true"
        // reach this destination. A missing value defaults to false.
        composable(
            "login?autoLogin={autoLogin}",
            arguments = listOf(
                navArgument("autoLogin") {
                    type = NavType.BoolType
                    defaultValue = false
                }
            )
        ) { backStackEntry ->
            val analytics = LocalAnalytics.current
            // Comparing with true turns a null arguments bundle into false.
            val autoLogin = backStackEntry.arguments?.getBoolean("autoLogin") == true
            // autoLogin is fixed when the view model is created for this back stack entry.
            val viewModel = hiltViewModel<LoginScreenViewModel, LoginViewModelFactory>(
                creationCallback = { factory -> factory.create(autoLogin) }
            )
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            val onStart by rememberUpdatedState(viewModel::onStart)
            val onStop by rememberUpdatedState(viewModel::onStop)
            val onLoginTapped by rememberUpdatedState(viewModel::onLoginTapped)
            val onErrorAcknowledged by rememberUpdatedState(viewModel::onErrorAcknowledged)
            val onCreateAccountTapped by rememberUpdatedState(viewModel::onCreateAccountTapped)
            OnLifecycleEvent(onStart = onStart, onStop = onStop)
            // The Unit key starts one collector for this composition. snapshotFlow still sees new
            // isSignedIn values because it reads the delegated state, and it skips repeats of the
            // same value. onSignInHandled runs before the analytics call and the caller's
            // callback.
            LaunchedEffect(Unit) {
                snapshotFlow { uiState.isSignedIn }.collect { signedIn ->
                    if (signedIn) {
                        viewModel.onSignInHandled()
                        analytics.logSignIn()
                        onSignInSuccessful()
                    }
                }
            }
            LoginScreen(
                Modifier.safeDrawingPadding(),
                uiState,
                {
                    // "forgot_password/" matches the forgot_password pattern with code left at its
                    // default of an empty string.
                    navController.navigate(
                        "forgot_password/",
                        navOptions {
                            launchSingleTop = true
                            restoreState = true
                        }
                    )
                },
                onLoginTapped,
                {
                    // From login, creating an account skips welcome.
                    // resolveNextDestination("login") yields "verify_number".
                    onCreateAccountTapped()
                    navController.navigate(
                        resolveNextDestination("login"),
                        navOptions {
                            launchSingleTop = true
                            restoreState = true
                        }
                    )
                },
                onErrorAcknowledged
            )
        }
        // The code query argument is optional and defaults to an empty string, so plain
        // "forgot_password/" also opens this screen.
        composable(
            "forgot_password/?code={code}",
            arguments = listOf(
                navArgument("code") {
                    type = NavType.StringType
                    defaultValue = ""
                }
            )
        ) { backStackEntry ->
            val code = backStackEntry.arguments?.getString("code")
            val viewModel = hiltViewModel<ResetPasswordScreenViewModel, ResetPasswordViewModelFactory>(
                creationCallback = { factory -> factory.create(code) }
            )
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            val onEmailContinueTapped by rememberUpdatedState(viewModel::onEmailContinueTapped)
            val onCodeChanged by rememberUpdatedState(viewModel::onCodeChanged)
            val onResendCodeTapped by rememberUpdatedState(viewModel::onResendCodeTapped)
            val onEditRecipientTapped by rememberUpdatedState(viewModel::onEditRecipientTapped)
            val onResetPasswordTapped by rememberUpdatedState(viewModel::onResetPasswordTapped)
            val onErrorAcknowledged by rememberUpdatedState(viewModel::onErrorAcknowledged)
            val onStart by rememberUpdatedState(viewModel::onStart)
            val onStop by rememberUpdatedState(viewModel::onStop)
            OnLifecycleEvent(onStart = onStart, onStop = onStop)
            ResetPasswordScreen(
                Modifier.safeDrawingPadding(),
                uiState,
                onEmailContinueTapped,
                onEditRecipientTapped,
                {
                    // Leaving the reset screen returns to login with single-top options.
                    navController.navigate(
                        "login",
                        navOptions {
                            launchSingleTop = true
                            restoreState = true
                        }
                    )
                },
                onCodeChanged,
                onResendCodeTapped,
                onResetPasswordTapped,
                {
                    // Forgot_password is on top here, so this pushes a new login entry. That
                    // entry's view model is created with autoLogin true.
                    navController.navigate(
                        "login?autoLogin=true",
                        navOptions {
                            launchSingleTop = true
                            restoreState = true
                        }
                    )
                },
                onErrorAcknowledged
            )
        }
    }
    // Back leaves the flow only from the welcome screen; elsewhere it returns to welcome.
    BackHandler {
        // This is an exact route string match, so only the welcome destination passes the back
        // press to the caller.
        if (navController.currentDestination?.route == "welcome") {
            onBackPressed()
        } else {
            // Any other screen gets welcome added on top with single-top options rather than
            // having entries popped.
            navController.navigate(
                "welcome",
                navOptions {
                    launchSingleTop = true
                    restoreState = true
                }
            )
        }
    }
}

/**
 * Returns the route that follows [currentDestination] in the sign-up flow,
 * with [extraArgs] appended as a path segment when given.
 */
fun resolveNextDestination(
    currentDestination: String,
    extraArgs: String? = null
): String {
    // These pairs define the sign-up order: welcome or login, then verify_number, verify_code,
    // input_credentials, input_identity, input_address, agreements, account_created. Any name not
    // listed, such as "account_created" itself, maps to "welcome".
    val route = when (currentDestination) {
        "verify_code" -> "input_credentials"
        "input_credentials" -> "input_identity"
        "login" -> "verify_number"
        "verify_number" -> "verify_code"
        "agreements" -> "account_created"
        "input_identity" -> "input_address"
        "welcome" -> "verify_number"
        "input_address" -> "agreements"
        else -> "welcome"
    }
    // A null extraArgs adds nothing. Otherwise a slash and the value are appended, so
    // ("verify_number", "x/true") gives "verify_code/x/true", and an empty extraArgs gives a
    // trailing slash.
    val suffix = extraArgs?.let { "/$it" }.orEmpty()
    return "$route$suffix"
}

/** The route that follows this one in the sign-up flow: "welcome" gives "verify_number". */
fun String.buildRoute(extraArgs: String? = null): String = resolveNextDestination(this, extraArgs)

/**
 * The graph as the launcher asks for it: account creation finished, sign-in done and back on
 * welcome under the launcher's own names; a deactivated account shows its banner on welcome.
 */
@Composable
fun onboardingNavHost(
    modifier: Modifier,
    mRouteDirection: String,
    finishActivityAndLaunchTutorial: () -> Unit,
    launchHome: () -> Unit,
    openHomeAndClearStack: () -> Unit,
    accountDeactivated: Boolean,
) = OnboardingNavHost(
    modifier = modifier,
    startDestination = mRouteDirection,
    onAccountCreationFinished = finishActivityAndLaunchTutorial,
    onSignInSuccessful = launchHome,
    onBackPressed = openHomeAndClearStack,
    disableBackNavigationFromWelcomeScreen = accountDeactivated,
)
