/*
 * Builds full-window dialogs that show web content. One loads a remote page whose JavaScript
 * reports button taps back through a bridge object. The other stacks an optional header, a themed
 * HTML body and caller-supplied buttons. Both render through CCMWebView, which wraps an Android
 * WebView and, for themed content, wraps the HTML in a document whose style sheet
 * generateThemedCss derives from the current MaterialTheme. In the agreement dialog, a
 * nested-scroll connection reads the body's scroll state and shrinks and fades the message as the
 * body scrolls, while screen and tap events go to LocalAnalytics.
 */
package com.evrevia.olelo.info

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.compose.views.AppButtonType
import common.AppButton
import app.core.Logger as PAPILog
import com.evrevia.olelo.compose.views.destructiveButtonColors
import core.fadingEdge
import common.metaSemantics
import core.pxToDp
import core.rememberTextHeight

/**
 * Shows a remote page in a dialog that back press, outside taps and onDismissRequest all leave
 * open, so it stays until the caller stops composing it. Button taps on the page reach the caller
 * through onInfoMessageButtonTapped, with messageId as the first argument.
 */
@Composable
fun InformationalMessage(
    url: String,
    messageId: String,
    onInfoMessageButtonTapped: (String, String, String, String) -> Unit,
    analyticsScreen: String? = null,
) {
    val analytics = LocalAnalytics.current
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = LocalInspectionMode.current,
        ),
    ) {
        // Keyed on Unit, so the screen is tracked once each time the dialog enters composition,
        // and only when analyticsScreen is set; the id is lowercased first.
        LaunchedEffect(Unit) {
            if (analyticsScreen != null) {
                analytics.trackScreen(analyticsScreen, messageId.lowercase())
            }
        }
        // Only the top corners are rounded, and the border follows the same shape.
        val shape = RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp)
        Surface(
            modifier = Modifier
                .border(1.dp, MaterialTheme.colorScheme.surfaceVariant, shape)
                .fillMaxSize(),
            shape = shape,
        ) {
            // Unthemed, so the page keeps its own styling and may get algorithmic darkening. The
            // bridge pair registers the object under the name InformationalMessageBridge, which
            // the page's script uses to call onButtonTapped.
            CCMWebView(
                modifier = Modifier
                    .fillMaxSize()
                    .metaSemantics { contentDescription = "html container" },
                url = url,
                html = null,
                themed = false,
                javascriptBridge = "InformationalMessageBridge" to
                    InformationalMessageBridge(onInfoMessageButtonTapped, messageId),
            )
        }
    }
}

/**
 * Lays out, top to bottom, an optional header (title with close button, subtitle, message), a
 * themed HTML body that scrolls, and the buttons pinned to the bottom, with the body's height
 * capped so it ends above them. Back press and outside taps are off, so within this composable the
 * close button is the only control that calls onDismissRequested itself.
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun AgreementMessageDialog(
    title: String? = stringResource(R.string.app_name),
    subtitle: String? = null,
    message: String? = null,
    html: String? = null,
    buttons: List<@Composable () -> Unit> = emptyList(),
    messageStyle: TextStyle = MaterialTheme.typography.bodyMedium,
    analyticsScreen: String? = null,
    analyticsId: String? = null,
    topPadding: Dp = 70.dp,
    onDismissRequested: () -> Unit,
) {
    val analytics = LocalAnalytics.current
    // Keyed on message, so a new message starts the body at the top; the saver keeps the position
    // across recreation.
    val scrollState = rememberSaveable(message, saver = ScrollState.Saver) { ScrollState(0) }
    // Full height of the message area in pixels, since it is divided by density below. It is
    // measured for the message with the same style and 20.dp side padding, passing the 4 that the
    // message Text uses as maxLines; a null message is measured as an empty string.
    val headerMaxHeight = rememberTextHeight(message ?: "", messageStyle, PaddingValues(horizontal = 20.dp), 4)
    // Current message-area height in pixels, reset to full whenever message changes. The scroll
    // connection writes it, and the header reads it for the message's height and alpha and for the
    // spacer below.
    var headerHeight by remember(message) { mutableIntStateOf(headerMaxHeight) }
    // Shrinks the message area while the body scrolls forward and restores it once the body is back at the top.
    val nestedScrollConnection = remember(message) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // A negative y is a drag that moves the body forward. While the body still has
                // room, the header gives up the same number of pixels, clamped to
                // 0..headerMaxHeight. E.g. with max 120 and current 120, y = -30 gives 90; three
                // more such drags reach 0, and the clamp holds it there.
                if (available.y < 0f && scrollState.canScrollForward) {
                    headerHeight = (headerHeight + available.y).toInt().coerceIn(0, headerMaxHeight)
                } else if (!scrollState.canScrollBackward) {
                    headerHeight = headerMaxHeight
                }
                // Consumes nothing, so the body still scrolls by the full amount while the header
                // shrinks.
                return Offset.Zero
            }
        }
    }
    // Back press and outside taps are disabled, so neither path reaches onDismissRequest; the
    // width rule follows inspection mode, as in InformationalMessage.
    Dialog(
        onDismissRequest = onDismissRequested,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = LocalInspectionMode.current,
        ),
    ) {
        // Re-tracks each time message changes, and only when both screen and id are set.
        LaunchedEffect(message) {
            if (analyticsScreen != null && analyticsId != null) {
                analytics.trackScreen(analyticsScreen, analyticsId.lowercase())
            }
        }
        val shape = RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp)
        // topPadding keeps a strip of the window above the sheet, 70.dp by default.
        Surface(
            modifier = Modifier
                .padding(top = topPadding)
                .border(1.dp, MaterialTheme.colorScheme.surfaceVariant, shape)
                .fillMaxSize(),
            shape = shape,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .nestedScroll(nestedScrollConnection),
            ) {
                // The whole header block, close button included, appears only if title, subtitle
                // or message is non-empty. With none of them, the dialog has no close button.
                if (!title.isNullOrEmpty() || !subtitle.isNullOrEmpty() || !message.isNullOrEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                    ) {
                        if (!title.isNullOrEmpty()) {
                            Text(
                                text = title,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.titleLarge.copy(textAlign = TextAlign.Center),
                            )
                        }
                        // Drawn after the title in the same Box, so it sits over the title row's
                        // top-right corner.
                        IconButton(
                            onClick = {
                                if (analyticsScreen != null) {
                                    // Tracked with the label "x" whenever the screen is set, even
                                    // if analyticsId is null; dismissal follows either way.
                                    analytics.trackTap(analyticsScreen, analyticsId, "x")
                                }
                                onDismissRequested()
                            },
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .metaSemantics { contentDescription = "close button" },
                        ) {
                            Icon(imageVector = Icons.Filled.Close, contentDescription = null)
                        }
                    }
                    // The subtitle keeps a fixed size and is cut with an ellipsis after 4 lines.
                    if (!subtitle.isNullOrEmpty()) {
                        Spacer(Modifier.height(24.dp))
                        Text(
                            text = subtitle,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4,
                            style = MaterialTheme.typography.titleLarge.copy(fontSize = 19.sp),
                        )
                    }
                    if (!message.isNullOrEmpty()) {
                        Spacer(Modifier.height(24.dp))
                        // The height follows headerHeight converted to dp, e.g. 90 px at density 2
                        // gives 45.dp. Alpha is the fraction of full height, so 90 of 120 gives
                        // 0.75. A separate scroll state lets text taller than the shrunken area
                        // still scroll on its own.
                        Text(
                            text = message,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp)
                                .height((headerHeight / LocalDensity.current.density).dp)
                                .alpha(headerHeight.toFloat() / headerMaxHeight)
                                .verticalScroll(rememberScrollState()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4,
                            style = messageStyle,
                        )
                    }
                    // The gap under the header shrinks with the message: 32.dp when full, 24.dp at
                    // 90 of 120 px, and 0 when collapsed.
                    Spacer(Modifier.height((headerHeight.toFloat() / headerMaxHeight * 32).dp))
                }
                // maxHeight here is the space left in the Column below the header.
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    // Pixel height of the button column. It is 0 until the column first reports
                    // its size, so the body can first be sized to the whole box and then shrink on
                    // the next pass.
                    var buttonsHeight by remember { mutableIntStateOf(0) }
                    // The HTML body takes the space left above the buttons.
                    val bodyMaxHeight = maxHeight - pxToDp(buttonsHeight)
                    // E.g. maxHeight 600.dp, minus buttons that pxToDp turns into 100.dp, leaves
                    // 500.dp. Scrolling through scrollState passes through the nested-scroll
                    // connection on the parent Column, which is how the header reacts. Side
                    // padding appears only when a message is shown.
                    CCMWebView(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(0.dp, bodyMaxHeight)
                            .padding(horizontal = if (!message.isNullOrEmpty()) 20.dp else 0.dp)
                            .verticalScroll(scrollState)
                            .fadingEdge(scrollState, color = MaterialTheme.colorScheme.surface)
                            .metaSemantics { contentDescription = "html container" },
                        url = null,
                        html = html,
                        themed = true,
                    )
                    // Aligned to the bottom of the box, it reports its measured height into
                    // buttonsHeight, which caps the body above it.
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .onGloballyPositioned { buttonsHeight = it.size.height }
                            .fillMaxWidth()
                            .padding(top = 20.dp, bottom = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Rendered in list order, 4.dp apart.
                        buttons.forEach { it() }
                    }
                }
            }
        }
    }
}

/**
 * A full-width button, inset 20.dp, whose colors follow appButtonType. A tap is logged and tracked
 * when both analytics values are set, and then onButtonTapped runs. An optional overlay is
 * centered on top of the button.
 */
@Composable
fun InformationalDialogButton(
    appButtonType: AppButtonType,
    title: String,
    onButtonTapped: () -> Unit,
    enabled: Boolean = true,
    overlay: (@Composable (Modifier) -> Unit)? = null,
    analyticsId: String? = null,
    analyticsScreen: String? = null,
) {
    val analytics = LocalAnalytics.current
    Box {
        // NEUTRAL is outlined, SECONDARY uses the secondaryContainer pair, DESTRUCTIVE uses the
        // destructive set, and every other type gets the default filled colors.
        val colors = when (appButtonType) {
            AppButtonType.NEUTRAL -> ButtonDefaults.outlinedButtonColors()
            AppButtonType.SECONDARY -> ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
            )
            AppButtonType.DESTRUCTIVE -> ButtonDefaults.destructiveButtonColors()
            else -> ButtonDefaults.buttonColors()
        }
        AppButton(
            onClick = {
                if (analyticsId != null && analyticsScreen != null) {
                    PAPILog.i("[$analyticsId] '$title' clicked")
                    analytics.trackTap(analyticsScreen, analyticsId, title)
                }
                onButtonTapped()
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            enabled = enabled,
            colors = colors,
        ) {
            Text(text = title, textAlign = TextAlign.Center)
        }
        // Drawn after the button in the same Box, so the overlay lies over the button's center
        // with the button underneath.
        if (overlay != null) {
            overlay(
                Modifier
                    .metaSemantics { contentDescription = "primary button overlay" }
                    .align(Alignment.Center),
            )
        }
    }
}

/**
 * Hosts an Android WebView that loads url when given, otherwise html. With themed set, the html is
 * wrapped in a page that carries the theme style sheet in its head. In inspection mode, only an
 * empty Box is drawn.
 */
@Composable
fun CCMWebView(
    modifier: Modifier = Modifier,
    url: String?,
    html: String?,
    themed: Boolean,
    allowNavigation: Boolean = false,
    javascriptBridge: Pair<String, Any>? = null,
) {
    val inspectionMode = LocalInspectionMode.current
    // Rebuilt from the current theme on every composition, but it only takes effect when content
    // is recomputed.
    val themedCss = generateThemedCss()
    // Keyed on html only, so a change to themed or to the theme alone keeps the earlier content
    // until html changes.
    val content by remember(html) {
        mutableStateOf(if (themed) "<html><head>$themedCss</head><body>$html</body></html>" else html)
    }
    Box(modifier = modifier) {
        // In inspection mode no WebView is created, and the Box stays empty.
        if (!inspectionMode) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // JavaScript must be on for both the page scripts and the bridge object;
                        // DOM storage gives pages localStorage.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = true
                        settings.allowFileAccess = true
                        settings.allowContentAccess = true
                        // Each load goes to the network instead of the cache, and https pages may
                        // not pull http resources.
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        overScrollMode = View.OVER_SCROLL_NEVER
                        // Registered before any load, because an object added with
                        // addJavascriptInterface only becomes visible to pages loaded after it.
                        if (javascriptBridge != null) {
                            addJavascriptInterface(javascriptBridge.second, javascriptBridge.first)
                        }
                        // The client gets the same allowNavigation and url, and these decide
                        // whether followed links stay in this WebView.
                        webViewClient = InformationalMessageWebViewClient(allowNavigation, url)
                        // Themed pages bring their own colors, so only unthemed ones get darkened.
                        if (!themed && WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                            WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true)
                        }
                        // MATCH_PARENT makes the view fill the Box that the caller's modifier
                        // sizes.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        // url takes precedence over html, and with neither set nothing is loaded.
                        // html is loaded as UTF-8 text/html with no base URL, so relative links
                        // have nothing to resolve against.
                        if (url != null) {
                            loadUrl(url)
                        } else if (html != null) {
                            loadDataWithBaseURL(null, content ?: html, "text/html", "UTF-8", null)
                        }
                    }
                },
                modifier = Modifier.align(Alignment.TopStart),
                update = { webView ->
                    if (url != null) {
                        // The update block runs right after the factory and again on
                        // recomposition, so the same content is loaded a second time after
                        // creation and again on each later call.
                        webView.loadUrl(url)
                    } else if (html != null) {
                        webView.loadDataWithBaseURL(null, content ?: html, "text/html", "UTF-8", null)
                    }
                },
            )
        }
    }
}

/**
 * Builds a style block whose !important rules override the page's own colors and font sizes with
 * the current theme's. Sizes reuse the sp values as whole CSS pixels, so a 16.sp body becomes
 * 16px. Body weight comes from bodySmall, falling back to 400 when it has none. The dark-scheme
 * block repeats the same theme colors, so page rules for dark mode are overridden too.
 */
@Composable
fun generateThemedCss(): String {
    val subheadingSize = MaterialTheme.typography.titleMedium.fontSize.value.toInt()
    val bodySize = MaterialTheme.typography.bodyLarge.fontSize.value.toInt()
    val headingSize = MaterialTheme.typography.headlineSmall.fontSize.value.toInt()
    val bodyWeight = MaterialTheme.typography.bodySmall.fontWeight?.weight ?: 400
    val backgroundColor = MaterialTheme.colorScheme.surface.toHexColor()
    val textColor = MaterialTheme.colorScheme.onSurface.toHexColor()
    val accentColor = MaterialTheme.colorScheme.primary.toHexColor()
    val onAccentColor = MaterialTheme.colorScheme.onPrimary.toHexColor()
    return """
        <style>
            body, html {
                background-color: $backgroundColor !important;
                color: $textColor !important;
                font-size: ${bodySize}px !important;
                font-weight: $bodyWeight !important;
            }
            h1, h2, h3 {
                font-size: ${headingSize}px !important;
                font-weight: bold !important;
            }
            h4, h5, h6 {
                font-size: ${subheadingSize}px !important;
                font-weight: normal !important;
            }
            p {
                font-size: ${bodySize}px !important;
            }
            a {
                color: $accentColor !important;
                text-decoration: none !important;
            }
            button, .btn, a.btn, button span, .btn span, a.btn span {
                background-color: $accentColor !important;
                color: $onAccentColor !important;
                font-size: ${bodySize}px !important;
                border: none;
                padding: 10px 15px;
                border-radius: 5px;
                cursor: pointer;
                text-shadow: none !important;
            }
            button:hover, .btn:hover, a.btn:hover {
                background-color: $accentColor !important;
            }
            @media (prefers-color-scheme: dark) {
                body, html {
                    background-color: $backgroundColor !important;
                    color: $textColor !important;
                }

                button, .btn, a.btn, button span, .btn span, a.btn span {
                    background-color: $accentColor !important;
                    color: $onAccentColor !important;
                }
            }
        </style>
    """.trimIndent()
}

/**
 * Scales each channel from 0..1 to 0..255, truncates it and drops alpha. Red 1.0, green 0.5 and
 * blue 0 give 255, 127 and 0, so "#ff7f00".
 */
fun Color.toHexColor(): String =
    String.format("#%02x%02x%02x", (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt())
