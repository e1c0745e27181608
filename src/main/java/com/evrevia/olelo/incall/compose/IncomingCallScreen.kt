/*
 * Draws the incoming-call screen and links it to IncomingCallScreenViewModel. The stateful entry
 * point collects the view model's UI state. A connected state is sent to the caller's navigation
 * callbacks, and any other state passes the caller's name, number, photo, spam flag and the answer
 * and decline actions to a stateless overload. That overload lets AdaptiveLayout pick one of three
 * private layouts. Each layout arranges the same small pieces: a heading, the name, the number, an
 * avatar or spam warning, and a row with the two action buttons. While it is in composition, the
 * entry point also passes lifecycle ON_START and ON_STOP events to the view model.
 */
package com.evrevia.olelo.incall.compose

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.incall.IncomingCallScreenViewModel
import com.evrevia.olelo.R
import common.AdaptiveLayout
import com.evrevia.olelo.incall.compose.ContactAvatar as AvatarImage
import common.IncomingCallUiState.UiStateConnected
import common.IncomingCallUiState.UiStateInfo
import common.AppText as StyledText
import com.evrevia.olelo.compose.views.destructiveButtonColors as declineButtonColors
import common.metaSemantics

/**
 * Stateful entry point. uiState is collected with collectAsStateWithLifecycle, so collection
 * pauses while the lifecycle is below STARTED. Every state except UiStateConnected draws the
 * screen. Declining reports to the view model and then calls onFinish. Answering only reports, so
 * any later navigation comes from a UiStateConnected state reaching the first branch.
 */
@Composable
fun IncomingCallScreen(
    modifier: Modifier,
    viewModel: IncomingCallScreenViewModel,
    onFinish: () -> Unit,
    onCallConnected: () -> Unit
) {
    // the onStart and onStop lifecycle hooks should be called when the UI is in
    // the "foreground" and "background" respectively.
    val currentOnStart by rememberUpdatedState(viewModel::onStart)
    val currentOnStop by rememberUpdatedState(viewModel::onStop)

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The answer and decline lambdas read these wrappers when clicked, so a click always reaches
    // the current view model's methods.
    val onDeclineCall by rememberUpdatedState(viewModel::onDeclineCall)
    val onAcceptCall by rememberUpdatedState(viewModel::onAnswerCall)

    // A UiStateConnected state draws nothing on this screen. It only calls one of the caller's two
    // callbacks, chosen by its isConnected flag.
    when (uiState) {
        is UiStateConnected -> {
            if ((uiState as UiStateConnected).isConnected) {
                onCallConnected()
            } else {
                onFinish()
            }
        }

        else -> {
            // This is a safe cast, so a state that is neither connected nor info gives null here.
            // In that case name, number and photo are null and isSpam is false, so only the
            // heading, a plain avatar and the buttons are drawn.
            val uiStateInfo = uiState as? UiStateInfo
            IncomingCallScreen(
                modifier = modifier
                    .navigationBarsPadding()
                    .statusBarsPadding(),
                name = uiStateInfo?.name,
                photoUri = uiStateInfo?.photoUri,
                number = uiStateInfo?.number,
                isSpam = uiStateInfo?.isSpam ?: false,
                onAnswer = {
                    onAcceptCall(uiStateInfo?.callId ?: "")
                },
                onDecline = {
                    onDeclineCall(uiStateInfo?.callId ?: "")
                    onFinish()
                }
            )
        }
    }

    // The effect is keyed on the lifecycle owner. If the owner changes, the old observer is
    // removed and a new one is added to the new lifecycle.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // The observer reacts only to ON_START and ON_STOP and ignores every other event. A
        // lifecycle that is already started brings a newly added observer up to its current state,
        // so entering composition while visible still delivers ON_START.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                currentOnStart()
            } else if (event == Lifecycle.Event.ON_STOP) {
                currentOnStop()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops onStart and onStop calls once the screen leaves
        // composition. It also keeps the lifecycle from holding the observer.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Layout for small portrait windows. The inner details column takes all the height left over after
 * the divider and button section, and centers its content there. This pins the buttons to the
 * bottom edge.
 */
@Composable
private fun CompactPortraitLayout(
    modifier: Modifier,
    name: String?,
    number: String?,
    isSpam: Boolean,
    photoUri: Uri?,
    onDecline: () -> Unit,
    onAnswer: () -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IncomingCallText()
            DisplayNameView(name, isSpam)
            NumberView(
                number,
                isSpam,
                MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                )
            )

            Spacer(
                modifier = Modifier.height(35.dp)
            )

            // For a spam call, a warning badge takes the avatar's place. The badge is a 147 dp
            // circle and the avatar is 148 dp, so the layout below it hardly moves.
            if (isSpam) {
                Box(
                    modifier = Modifier
                        .size(147.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.errorContainer),
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_warn),
                        contentDescription = "likely spam",
                        modifier = Modifier
                            .size(72.dp)
                            .align(Alignment.Center),
                        colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.error),
                    )
                }
            } else {
                AvatarView(name, photoUri)
            }
        }

        Divider(
            Modifier
                .fillMaxWidth(),
        )

        // Button section: 12 dp of space above the buttons and 8 dp below. widthIn caps the row at
        // 400 dp, so the buttons do not stretch across wider compact windows.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(
                modifier = Modifier.height(12.dp)
            )

            ActionButtonsRow(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .widthIn(max = 400.dp),
                onDecline = onDecline,
                onAnswer = onAnswer,
            )

            Spacer(
                modifier = Modifier.height(8.dp)
            )
        }
    }
}

/**
 * Layout for large portrait windows. Unlike the compact layout, it always shows the avatar, even
 * for spam, so spam shows only through the name and number text and color. The buttons sit in a
 * panel with rounded top corners.
 */
@Composable
private fun ExpandedPortraitLayout(
    modifier: Modifier,
    name: String?,
    number: String?,
    isSpam: Boolean,
    photoUri: Uri?,
    onDecline: () -> Unit,
    onAnswer: () -> Unit
) {
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surface, RectangleShape)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IncomingCallText()

            Spacer(
                modifier = Modifier.height(35.dp)
            )

            DisplayNameView(name, isSpam)

            NumberView(
                number,
                isSpam,
                MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            )

            Spacer(
                modifier = Modifier.height(35.dp)
            )

            AvatarView(name, photoUri)
        }

        Column(
            modifier = Modifier
                .background(
                    MaterialTheme.colorScheme.surfaceContainer,
                    RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ActionButtonsRow(
                modifier = Modifier
                    .padding(24.dp)
                    .fillMaxWidth(),
                onDecline = onDecline,
                onAnswer = onAnswer,
            )
        }
    }
}

/**
 * Layout for large landscape windows. All content sits in one rounded card, inset 21 dp from the
 * sides and 8 dp from the top and bottom. Inside the card, the avatar comes before the name and
 * number, and the button row fills the card's width.
 */
@Composable
private fun ExpandedLandscapeLayout(
    modifier: Modifier,
    name: String?,
    number: String?,
    isSpam: Boolean,
    photoUri: Uri?,
    onDecline: () -> Unit,
    onAnswer: () -> Unit
) {
    Box(
        modifier = modifier
            .padding(horizontal = 21.dp, vertical = 8.dp)
            .background(MaterialTheme.colorScheme.surfaceContainer, RoundedCornerShape(6.dp))
    ) {
        Column(
            modifier = modifier.padding(18.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                IncomingCallText()

                Spacer(
                    modifier = Modifier.height(35.dp)
                )

                AvatarView(name, photoUri)

                Spacer(
                    modifier = Modifier.height(35.dp)
                )

                DisplayNameView(name, isSpam)

                NumberView(
                    number,
                    isSpam,
                    MaterialTheme.typography.bodyLarge.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                ActionButtonsRow(
                    modifier = Modifier.fillMaxWidth(),
                    onDecline = onDecline,
                    onAnswer = onAnswer,
                )
            }
        }
    }
}

/**
 * Stateless overload that takes plain values and callbacks, so it can be shown without a view
 * model. AdaptiveLayout chooses which slot to draw, and whichever layout it picks receives the
 * same modifier and arguments.
 */
@Composable
fun IncomingCallScreen(
    modifier: Modifier = Modifier,
    name: String?,
    photoUri: Uri?,
    number: String?,
    isSpam: Boolean,
    onAnswer: () -> Unit,
    onDecline: () -> Unit,
) {
    // Picks one of the layouts depending on the window size.
    AdaptiveLayout(
        compactPortrait = {
            CompactPortraitLayout(
                modifier = modifier,
                name = name,
                number = number,
                isSpam = isSpam,
                photoUri = photoUri,
                onDecline = onDecline,
                onAnswer = onAnswer,
            )
        },
        expandedLandscape = {
            ExpandedLandscapeLayout(
                modifier = modifier,
                name = name,
                number = number,
                isSpam = isSpam,
                photoUri = photoUri,
                onDecline = onDecline,
                onAnswer = onAnswer
            )
        },
        expandedPortrait = {
            ExpandedPortraitLayout(
                modifier = modifier,
                name = name,
                number = number,
                isSpam = isSpam,
                photoUri = photoUri,
                onDecline = onDecline,
                onAnswer = onAnswer
            )
        },
    )
}

/**
 * All three layouts use this one fixed 148 dp size, and name and photoUri reach AvatarImage
 * unchanged, including when they are null.
 */
@Composable
private fun AvatarView(name: String?, photoUri: Uri?) {
    AvatarImage(
        name = name,
        photoUri = photoUri,
        size = 148.dp,
    )
}

/**
 * The heading shows only when there is a non-empty name or the call is spam; otherwise nothing is
 * drawn, not even the spacer. Worked cases: a spam call with the name "Ann" uses the
 * spam_likely_source format with "Ann" as its argument. A spam call with a null or empty name uses
 * spam_likely alone. A non-spam call with a null or empty name draws nothing.
 */
@Composable
private fun DisplayNameView(
    name: String?,
    isSpam: Boolean
) {
    if ((name != null && name.isNotEmpty()) || isSpam) {
        Spacer(
            modifier = Modifier.height(12.dp)
        )

        val nameDisplay = if (isSpam) {
            if (name != null && name.isNotEmpty()) {
                stringResource(R.string.spam_likely_source, name)
            } else {
                stringResource(R.string.spam_likely)
            }
        } else {
            name ?: ""
        }
        // Spam uses the theme's error color. The same rule is used for the number, so name and
        // number always share the spam signal.
        val color = if (isSpam) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
        // Up to three lines, so long names or the formatted spam text wrap instead of being cut to
        // one line.
        StyledText(
            modifier = Modifier.padding(horizontal = 8.dp),
            text = nameDisplay,
            style = MaterialTheme.typography.headlineMedium.copy(
                color = color,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
            maxLines = 3,
        )
    }
}

/**
 * Only a null number hides this view. An empty string still draws the 4 dp spacer and an empty
 * text.
 */
@Composable
private fun NumberView(
    number: String?,
    isSpam: Boolean,
    style: TextStyle
) {
    if (number != null) {
        Spacer(modifier = Modifier.height(4.dp))
        val color = if (isSpam) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
        // The caller's style is copied and then given the spam-based color, Medium weight and
        // centered alignment. Any other attributes, such as font size from bodyLarge, carry
        // through. Text is limited to two lines.
        StyledText(
            text = number,
            style = style.copy(
                color = color,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            ),
            maxLines = 2,
        )
    }
}

/**
 * Shared heading for every layout. It fixes the size at 19 sp with a 30 sp line height on top of
 * titleLarge.
 */
@Composable
private fun IncomingCallText() {
    StyledText(
        modifier = Modifier.padding(horizontal = 8.dp),
        text = stringResource(R.string.history_incoming_call),
        style = MaterialTheme.typography.titleLarge.copy(
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 19.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 30.sp,
        ),
    )
}

/**
 * The two buttons get equal weight, so they split the row's width evenly with a 12 dp gap, and
 * decline comes first. Both show only an icon with a null description, so the button's semantics
 * block supplies the spoken label.
 */
@Composable
private fun ActionButtonsRow(
    modifier: Modifier = Modifier,
    onDecline: () -> Unit,
    onAnswer: () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Button(
            onClick = { onDecline() },
            modifier = Modifier
                .weight(1f)
                .metaSemantics(mergeDescendants = true) {
                    contentDescription = "decline call button"
                },
            colors = ButtonDefaults.declineButtonColors(),
        ) {
            Icon(Icons.Filled.Close, contentDescription = null)
        }

        Button(
            onClick = { onAnswer() },
            modifier = Modifier
                .weight(1f)
                .metaSemantics(mergeDescendants = true) {
                    contentDescription = "answer call button"
                },
        ) {
            Icon(Icons.Filled.Call, contentDescription = null)
        }
    }
}
