package com.evrevia.olelo.about

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics

import java.time.Year

import common.AboutUiState

/**
 * The view which describes this application to the user.
 * The [AboutScreenViewModel.uiState] is observed to provide UI state for the view.
 */
@Composable
fun AboutScreen(
    modifier: Modifier = Modifier,
    viewModel: AboutScreenViewModel,
    onView: (ComplianceUri) -> Unit
) {
    // Unwrap the UI state from the incoming ViewModel.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Forward caller id changes to the ViewModel.
    val onCallerIdValueChanged by rememberUpdatedState(viewModel::dialNumber)

    // Delegates to the private overload so the layout is driven only by plain state and callbacks;
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED.
    AboutScreen(modifier, uiState, onView, onCallerIdValueChanged)
}

/**
 * The view showing the application's version and its legal links.
 * Double tapping both the logo and the copyright line reveals an input for the caller id.
 */
@Composable
private fun AboutScreen(
    modifier: Modifier,
    uiState: AboutUiState,
    onView: (ComplianceUri) -> Unit = {},
    onCallerIdChanged: (String) -> Unit = {},
) {
    // Every link click below logs to this with category "about" before calling onView.
    val analytics = LocalAnalytics.current

    // Both must be set before the caller id input is shown.
    var shouldActivateCallerId by remember { mutableStateOf(false) }
    // These use plain remember rather than rememberSaveable, so both flags fall back to false when
    // this composable leaves the composition or the activity is recreated.
    var confirmCallerId by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(32.dp),
    ) {
        // Neither flag is cleared by a second tap, so the two double-taps may come in any order
        // and any time apart. The draft below is remembered inside this branch, so it is seeded
        // from uiState.callerId, or empty when that is null, each time the field appears, and it
        // is discarded when the field hides.
        if (shouldActivateCallerId && confirmCallerId) {
            // Support the setup of the caller id input.
            var callerIdToSubmit by remember { mutableStateOf(uiState.callerId ?: "") }

            // Edits stay in callerIdToSubmit, and nothing reaches the ViewModel until the button
            // is pressed. No visual transformation is set, so the password keyboard type changes
            // the keyboard offered but not how the text is drawn.
            TextField(
                callerIdToSubmit,
                onValueChange = { input -> callerIdToSubmit = input },
                Modifier.fillMaxWidth(),
                label = {
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )
            // The button is disabled while the draft is empty, so an empty caller id is never
            // submitted from here. Clearing both flags after the callback removes this branch,
            // which drops the draft, and both double-taps are needed again to reopen it.
            Button(
                onClick = {
                    onCallerIdChanged(callerIdToSubmit)
                    shouldActivateCallerId = false
                    confirmCallerId = false
                },
                Modifier.wrapContentWidth(),
                enabled = callerIdToSubmit.isNotEmpty()
            ) {
            }
        }

        // This version card sits below the caller id input, so revealing the input pushes the card
        // down.
        Column(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.small)
                .border(1.dp, MaterialTheme.colorScheme.outline, MaterialTheme.shapes.small)
                .padding(horizontal = 16.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.spacedBy(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painterResource(R.drawable.logo_color_primary),
                contentDescription = "logo",
                modifier = Modifier
                    .width(200.dp)
                    .aspectRatio(4.3f)
                    .pointerInput(Unit) {
                        // pointerInput keyed on Unit keeps one gesture detector for the life of
                        // the icon. Single taps are ignored, and only a double tap sets the first
                        // flag.
                        detectTapGestures(onDoubleTap = { shouldActivateCallerId = true })
                    },
                tint = MaterialTheme.colorScheme.primary
            )

            // Debug builds wrap the build number in square brackets and other builds in
            // parentheses, so a release build shows "32.1.2601 (5641)" and a debug build shows
            // "32.1.2601 [5641]".
            val buildType = if (uiState.isDebug) "[5641]" else "(5641)"
            val version = "32.1.2601 $buildType"

            // The version string is inserted into the about_version resource as its format
            // argument.
            Text(
                stringResource(R.string.about_version, version),
                style = MaterialTheme.typography.titleMedium.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                )
            )
        }

        Column(
            Modifier
                .padding(horizontal = 24.dp)
                .wrapContentWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The links are laid out without a minimum touch target size.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
                // Every link follows this pattern: log the click, then pass the matching
                // ComplianceUri to onView. The 1 dp minimum height plus zero content padding lets
                // the button shrink to its content. All links are enabled or disabled together
                // through linksEnabled.
                TextButton(
                    onClick = {
                        analytics.logEvent(category = "about", action = "eula")
                        onView(ComplianceUri.EULA)
                    },
                    modifier = Modifier
                        .defaultMinSize(minHeight = 1.dp)
                        .layoutId("endUserLicenseAgreementLink"),
                    enabled = uiState.linksEnabled,
                    shape = MaterialTheme.shapes.small.copy(CornerSize(0.dp)),
                    contentPadding = PaddingValues(vertical = 0.dp, horizontal = 0.dp)
                ) {
                    Text(stringResource(R.string.end_user_license_agreement))
                }

                // The analytics action "opensource", the layoutId and the enum name all differ, so
                // a rename has to touch each one separately.
                TextButton(
                    onClick = {
                        analytics.logEvent(category = "about", action = "opensource")
                        onView(ComplianceUri.OPEN_SOURCE)
                    },
                    modifier = Modifier
                        .defaultMinSize(minHeight = 1.dp)
                        .layoutId("openSourceSoftwareDisclosureLink"),
                    enabled = uiState.linksEnabled,
                    shape = MaterialTheme.shapes.small.copy(CornerSize(0.dp)),
                    contentPadding = PaddingValues(vertical = 0.dp, horizontal = 0.dp)
                ) {
                    Text(stringResource(R.string.open_source_software_disclosure))
                }

                // The analytics action here is the abbreviation "pp", not the layoutId name.
                TextButton(
                    onClick = {
                        analytics.logEvent(category = "about", action = "pp")
                        onView(ComplianceUri.PRIVACY)
                    },
                    modifier = Modifier
                        .defaultMinSize(minHeight = 1.dp)
                        .layoutId("privacyPolicyLink"),
                    enabled = uiState.linksEnabled,
                    shape = MaterialTheme.shapes.small.copy(CornerSize(0.dp)),
                    contentPadding = PaddingValues(vertical = 0.dp, horizontal = 0.dp)
                ) {
                    Text(stringResource(R.string.privacy_policy))
                }

                // This link is composed only when the state asks for it; when it is absent, the
                // outer column's 20 dp spacing closes up and leaves no empty gap.
                if (uiState.showPrivacySettings) {
                    TextButton(
                        onClick = {
                            analytics.logEvent(category = "about", action = "privacy portal")
                            onView(ComplianceUri.PRIVACY_SETTINGS)
                        },
                        modifier = Modifier
                            .defaultMinSize(minHeight = 1.dp)
                            .layoutId("privacySettingsButton"),
                        enabled = uiState.linksEnabled,
                        shape = MaterialTheme.shapes.small.copy(CornerSize(0.dp)),
                        contentPadding = PaddingValues(vertical = 0.dp, horizontal = 0.dp),
                    ) {
                        Text(stringResource(R.string.privacy_portal))
                    }
                }

                // 0.dp + 20.dp evaluates to 20 dp. The enclosing column already spaces its
                // children 20 dp apart, so the gap between the last legal link and the web link
                // totals 20 + 20 + 20 = 60 dp.
                var height = (0.dp + 20.dp)

                Spacer(modifier = Modifier.height(height))

                // The web link and the copyright line.
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    TextButton(
                        onClick = {
                            analytics.logEvent(category = "about", action = "web link")
                            onView(ComplianceUri.APP_WEB)
                        },
                        modifier = Modifier
                            .defaultMinSize(minHeight = 1.dp)
                            .layoutId("appWebLink"),
                        enabled = uiState.linksEnabled,
                        contentPadding = PaddingValues(vertical = 0.dp, horizontal = 0.dp)
                    ) {
                        Text(stringResource(R.string.about_web_link))
                    }

                    val Next = Modifier.pointerInput(Unit) {
                        detectTapGestures(onDoubleTap = { confirmCallerId = true })
                    }

                    Text(
                        stringResource(R.string.copyright_caption_call, Year.now().value),
                        modifier = Next,
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    )
                }
            }
        }
    }
}
