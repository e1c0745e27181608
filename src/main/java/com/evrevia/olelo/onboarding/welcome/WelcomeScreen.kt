/*
 * Builds the onboarding welcome screen and an account-status card that can sit on top of it.
 * Children of the root Box are drawn in declaration order: the pager first, then a full-screen
 * gradient over it, then the bottom call-to-action column, and last the optional banner, which
 * therefore paints above everything else. The screen keeps no state of its own beyond the pager
 * state; button taps go straight to the caller's lambdas, and the banner's presence is decided
 * entirely by the caller's flag.
 */
package com.evrevia.olelo.onboarding.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import com.evrevia.olelo.R
import common.ThemeAccess as AppTheme

/**
 * First screen of the onboarding flow. A horizontal pager fills the screen under a dark
 * gradient; the logo, title, pitch text and the create-account and sign-in buttons live
 * in a block pinned at the bottom, regardless of swipe position.
 *
 * When [showStatusBanner] is true, an [AccountDeactivatedBanner] is pinned at the top.
 */
@Composable
fun WelcomeScreen(
 modifier: Modifier = Modifier,
 onCreateAccount: () -> Unit = {},
 onSignIn: () -> Unit = {},
 showStatusBanner: Boolean = false,
) {
 // The page count lambda returns 1, so the pager holds a single page; the state is remembered, so
 // it survives recomposition.
 val pagerState = rememberPagerState(pageCount = { 1 })

 val keyboardController = LocalSoftwareKeyboardController.current

 // Keyed on Unit, this runs once when the screen enters composition, not on every recomposition;
 // if no keyboard controller is available, the safe call skips the hide.
 LaunchedEffect(Unit) {
 keyboardController?.hide()
 }

 Box(
 modifier = modifier
 .fillMaxSize(),
 ) {
 // The gradient spacer that follows has four evenly spaced colour stops: transparent at the top,
 // 30% black a third of the way down, 80% black at two thirds, and solid black at the bottom edge.
 HorizontalPager(
 state = pagerState,
 ) { page ->
 Box(
 modifier = Modifier
 .fillMaxSize()
 .background(Color.Transparent)
 ) {

 }

 }

 // Darkens the lower part of the screen so the bottom block stays readable
 Spacer(
 Modifier
 .fillMaxSize()
 .background(
 Brush.verticalGradient(
 listOf(
 Color.Transparent,
 Color.Black.copy(alpha = 0.3f),
 Color.Black.copy(alpha = 0.8f),
 Color.Black,
 )
 )
 )
 )

 // Bottom CTA block — pinned so it stays reachable on every swipe page
 Column(
 modifier = Modifier
 .fillMaxWidth()
 .align(Alignment.BottomCenter)
 .padding(horizontal = 20.dp),
 verticalArrangement = Arrangement.Top,
 horizontalAlignment = Alignment.CenterHorizontally
 ) {
 Icon(
 painter = painterResource(R.drawable.logo_full),
 contentDescription = "logo",
 tint = Color.White.copy(alpha = 1f),
 )

 Spacer(Modifier.height(20.dp))

 Text(
 stringResource(R.string.alternate_welcome_title),
 textAlign = TextAlign.Center,
 style = MaterialTheme.typography.headlineMedium.copy(
 color = Color.White,
 fontWeight = FontWeight.Bold,
 )
 )
 Spacer(Modifier.height(12.dp))

 Text(
 buildAnnotatedString {
 val madeFor = stringResource(R.string.made_exclusively_for_people)
 val catchDetails = stringResource(R.string.catch_important_details)
 // The bold span covers indices 0 until madeFor.length; for example, a 10-character first sentence
 // styles indices 0–9, so the space and the second sentence keep the body style at 75% white.
 append(madeFor)
 // Only the first sentence is emphasised
 addStyle(
 SpanStyle(color = Color.White, fontWeight = FontWeight.Bold),
 0,
 madeFor.length,
 )
 append(" ")
 append(catchDetails)
 },
 textAlign = TextAlign.Center,
 style = MaterialTheme.typography.bodyMedium.copy(
 color = Color.White.copy(alpha = 0.75f),
 )
 )
 // This 36 dp gap separates the text from the buttons, while the 4 dp gap below keeps the two
 // buttons visually grouped.
 Spacer(Modifier.height(36.dp))
 TextButton(
 onClick = onCreateAccount,
 modifier = Modifier
 .fillMaxWidth()
 .testTag("createAccountButton"),
 colors = ButtonDefaults.buttonColors().copy(
 containerColor = AppTheme.colors.accent,
 contentColor = Color.Black,
 ),
 ) { Text(stringResource(R.string.create_account)) }

 Spacer(Modifier.height(4.dp))
 TextButton(
 onClick = onSignIn,
 modifier = Modifier
 .fillMaxWidth()
 .testTag("signInButton"),
 colors = ButtonDefaults.buttonColors().copy(
 containerColor = Color(0xFF202B0E),
 contentColor = AppTheme.colors.accent,
 ),
 ) { Text(stringResource(R.string.sign_in)) }

 Spacer(Modifier.height(24.dp))
 // This spacer takes the height of the navigation-bar inset, so the buttons end up 24 dp above the
 // system navigation bar rather than under it.
 Spacer(Modifier.navigationBarsPadding())
 }

 if (showStatusBanner) {

 // The status-bar inset is applied before the 16 dp padding, so the card sits 16 dp below the
 // status bar rather than beneath it.
 AccountDeactivatedBanner(
 modifier = Modifier
 .align(Alignment.TopCenter)
 .statusBarsPadding()
 .padding(horizontal = 20.dp, vertical = 16.dp))
 }
 }
}

/**
 * Renders a full-width card with 12 dp rounded corners in the theme's danger container colour; the
 * caller's modifier is applied first, then fillMaxWidth is added.
 */
@Composable
fun AccountDeactivatedBanner(
 modifier: Modifier = Modifier,
) {
 Card(
 modifier = modifier.fillMaxWidth(),
 shape = RoundedCornerShape(12.dp),
 colors = CardDefaults.cardColors(
 containerColor = AppTheme.colors.dangerContainer,
 ),
 ) {
 Text(stringResource(R.string.account_deactivated), modifier = Modifier.padding(16.dp))
 }
}
