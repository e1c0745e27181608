/*
 * Draws a modal dialog with confirm and dismiss buttons, and reports a screen view and button taps
 * to the analytics provider read from LocalAnalytics. Its title, body and button labels come from
 * string resources or plain strings, and a resource always takes precedence over its plain-string
 * counterpart. The dismiss button and the title are first prepared as optional composable lambdas.
 * They are then placed in a bordered Surface, laid out top to bottom as header, title, scrollable
 * body, and a right-aligned stack of confirm button, dismiss button and footer text. Setting
 * trackAnalytics to false turns off all three analytics calls.
 */
package com.evrevia.olelo.compose.views

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.evrevia.olelo.compose.theme.LocalAnalytics
import common.AppButton
import common.AppText
import common.metaSemantics

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDialog(
    dismissButtonTextRes: Int? = null,
    onDismiss: (() -> Unit)? = null,
    dismissButtonColors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    dismissButtonElevation: ButtonElevation = ButtonDefaults.buttonElevation(),
    titleRes: Int? = null,
    title: String? = null,
    textRes: Int? = null,
    text: String? = null,
    footerTextRes: Int? = null,
    textModifier: Modifier = Modifier,
    content: (@Composable () -> Unit)? = {},
    confirmButtonColors: ButtonColors = ButtonDefaults.buttonColors(),
    onConfirm: (() -> Unit)? = null,
    confirmEnabled: Boolean = true,
    confirmButtonTextRes: Int? = null,
    textArgs: Map<String, String> = emptyMap(),
    trackAnalytics: Boolean = true,
    header: (@Composable () -> Unit)? = {},
    dismissOnClickOutside: Boolean = false,
) {
    // Read here during composition so that the button click lambdas, which are not composable, can
    // still log through it.
    val analytics = LocalAnalytics.current

    // Uses the same precedence as titleContent: with titleRes set and title = "Help", the resolved
    // resource string is logged, not "Help".
    val screenTitle = titleRes?.let { stringResource(it) } ?: title

    // Keyed on Unit, so the screen view is logged once when the dialog enters composition, and a
    // title that changes later is not logged again.
    LaunchedEffect(Unit) {
        if (trackAnalytics && screenTitle != null) {
            analytics.logScreenView(screenTitle)
        }
    }

    // Built only when a dismiss label resource is given, so onDismiss alone produces no dismiss
    // button. If onDismiss is null, a tap still logs the event but does nothing else.
    val dismissButton: (@Composable () -> Unit)? = if (dismissButtonTextRes != null) {
        {
            // The localized label is also sent as the view_type analytics value, so the logged
            // value depends on the device language.
            val label = stringResource(dismissButtonTextRes)
            AppNeutralButton(
                onClick = {
                    if (trackAnalytics) {
                        analytics.logEvent(
                            "ui_button_tapped",
                            mapOf("name" to "dialog", "view_type" to label)
                        )
                    }
                    onDismiss?.invoke()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .metaSemantics { contentDescription = "dialog dismiss button" },
                colors = dismissButtonColors,
                elevation = dismissButtonElevation
            ) {
                AppText(text = label, textAlign = TextAlign.Center)
            }
        }
    } else {
        null
    }

    // Picks the title with titleRes ahead of title; a null result leaves the title box empty.
    val titleContent: (@Composable () -> Unit)? = when {
        titleRes != null -> {
            {
                AppText(
                    text = stringResource(titleRes),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
        title != null -> {
            {
                AppText(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
        else -> null
    }

    // Back press does not dismiss the dialog, and outside taps only when the caller allows it.
    BasicAlertDialog(
        onDismissRequest = { onDismiss?.invoke() },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = dismissOnClickOutside)
    ) {
        // The border uses the same medium shape as the Surface, so the outline follows its rounded
        // corners.
        Surface(
            modifier = Modifier.border(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant,
                MaterialTheme.shapes.medium
            ),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp
        ) {
            Column(
                modifier = Modifier.padding(PaddingValues(horizontal = 20.dp, vertical = 24.dp)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // header defaults to an empty lambda, not null, so the 12dp gap appears unless a
                // caller passes null explicitly.
                if (header != null) {
                    header()
                    Spacer(Modifier.height(12.dp))
                }

                ProvideTextStyle(MaterialTheme.typography.titleLarge) {
                    // This box is drawn even when titleContent is null, so its 8dp bottom padding
                    // always takes up space.
                    Box(
                        modifier = Modifier
                            .padding(PaddingValues(bottom = 8.dp))
                            .metaSemantics { contentDescription = "dialog title" }
                    ) {
                        titleContent?.invoke()
                    }
                }

                // content also defaults to a non-null empty lambda, so this body column and its
                // 20dp bottom padding appear by default. An empty text string counts as no text.
                if (textRes != null || !text.isNullOrEmpty() || content != null) {
                    Column(
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .padding(PaddingValues(bottom = 20.dp))
                            .metaSemantics { contentDescription = "dialog content" },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // textRes wins over text: when both are given, only the resource is shown,
                        // passed to FormattedText together with textArgs.
                        if (textRes != null) {
                            FormattedText(
                                textModifier.verticalScroll(rememberScrollState()),
                                textRes,
                                textArgs,
                                MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium.copy(textAlign = TextAlign.Center)
                            )
                        } else if (!text.isNullOrEmpty()) {
                            AppText(
                                modifier = textModifier.verticalScroll(rememberScrollState()),
                                text = text,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center
                                )
                            )
                        }

                        // Custom content is drawn below the text, not in place of it.
                        content?.invoke()
                    }
                }

                // The stack sits at the end edge, and each button fills the width of the inner
                // column.
                Box(modifier = Modifier.align(Alignment.End)) {
                    ProvideTextStyle(MaterialTheme.typography.labelLarge) {
                        Column {
                            // Both a label and a handler are required, so either one alone shows
                            // no confirm button. confirmEnabled only disables the button; it does
                            // not hide it.
                            if (confirmButtonTextRes != null && onConfirm != null) {
                                val label = stringResource(confirmButtonTextRes)
                                AppButton(
                                    onClick = {
                                        if (trackAnalytics) {
                                            analytics.logEvent(
                                                "ui_button_tapped",
                                                mapOf("name" to "dialog", "view_type" to label)
                                            )
                                        }
                                        onConfirm()
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .metaSemantics { contentDescription = "dialog confirm button" },
                                    enabled = confirmEnabled,
                                    colors = confirmButtonColors
                                ) {
                                    AppText(text = label, textAlign = TextAlign.Center)
                                }
                            }

                            // Always added, so a small gap remains even when no confirm button is
                            // shown.
                            Spacer(Modifier.height(4.dp))

                            dismissButton?.invoke()

                            // The footer sits below the buttons and comes only from a resource;
                            // there is no plain-string form.
                            if (footerTextRes != null) {
                                Spacer(Modifier.height(12.dp))
                                AppText(
                                    modifier = Modifier.fillMaxWidth(),
                                    text = stringResource(footerTextRes),
                                    style = MaterialTheme.typography.bodySmall.copy(textAlign = TextAlign.Center)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
