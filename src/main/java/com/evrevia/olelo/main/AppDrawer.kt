/*
 * The frame of the main screens: the drawer with the user's name and number and its entries, the
 * top bar showing the screen in front's title and actions, and the bottom bar of the main tabs
 * (on wide screens a rail at the side instead). The menu action opens the drawer; every other
 * top-bar action goes out to the caller. The bottom bar records where each tab item was laid out,
 * so the tutorial can point at it.
 */
package com.evrevia.olelo.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Contacts
import androidx.compose.material.icons.outlined.Deselect
import androidx.compose.material.icons.outlined.Dialpad
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.SelectAll
import androidx.compose.material.icons.outlined.Voicemail
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.TutorialAnchorPositionState
import com.evrevia.olelo.R
import com.evrevia.olelo.appstatus.checks.AppHealthState
import com.evrevia.olelo.compose.theme.LocalSnackbarHostState
import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import common.ThemeAccess
import kotlinx.coroutines.launch

/** The main tabs, by the id the activity's bottom-bar handler switches on. */
enum class AppBottomItem(val id: Int, val route: String, val label: Int, val icon: ImageVector) {
    /**
     * HOME has id -1 and the other tabs 0 to 3. These ids reach onBottomBarItemTapped, and route
     * keys the tutorial anchor.
     */
    HOME(-1, "home", R.string.bottom_home, Icons.Outlined.Home),
    VOICEMAIL(0, "voicemail", R.string.bottom_voicemail, Icons.Outlined.Voicemail),
    CALL_HISTORY(1, "call_history", R.string.bottom_call_history, Icons.Outlined.History),
    CONTACTS(2, "contacts", R.string.bottom_contacts, Icons.Outlined.Contacts),
    DIALER(3, "dialer", R.string.bottom_dialer, Icons.Outlined.Dialpad),
}

/** A tab as the view model sees it: its badge count and whether it is the one picked. */
data class BottomBarItemModel(val item: AppBottomItem, val badgeCount: Int, val selected: Boolean)

/**
 * badge is already the text to show, such as "7" or "99+". null means no badge.
 */
data class BottomBarItem(val id: Int, val route: String, val label: Int, val icon: ImageVector, val badge: String?, val selected: Boolean)

data class DrawerItemModel(val id: Int, val label: Int, val icon: ImageVector)

/**
 * Only id, label and icon are carried over.
 */
fun AppDrawerItem.toDrawerItemModel() = DrawerItemModel(id, label, icon)

/** Counts above 99 show as "99+"; no badge for 0. */
fun BottomBarItemModel.toBottomBarItem() =
    BottomBarItem(item.id, item.route, item.label, item.icon, badgeCount.takeIf { it > 0 }?.let { if (it > 99) "99+" else "$it" }, selected)

/** The drawer's open state and the positions the tutorial points at. */
class AppNavController(val drawerState: DrawerState, val tutorialAnchorPositionState: TutorialAnchorPositionState)

/**
 * Keyed on both arguments: a new controller is made only when the drawer state or the anchor state
 * object changes.
 */
@Composable
fun rememberAppNavController(tutorialAnchorPositionState: TutorialAnchorPositionState): AppNavController {
    // rememberDrawerState is saveable, so the drawer comes back in the same open or closed
    // position after a configuration change.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    return remember(drawerState, tutorialAnchorPositionState) { AppNavController(drawerState, tutorialAnchorPositionState) }
}

/**
 * title defaults to screenState.title and may be overridden. collapsed replaces the bottom bar
 * with a side rail.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDrawer(
    modifier: Modifier,
    navController: AppNavController,
    userName: String,
    phoneNumber: String,
    healthUiState: AppHealthState?,
    drawerData: List<DrawerItemModel>,
    isDrawerNavigationEnabled: Boolean,
    showChatDot: Boolean,
    collapsed: Boolean,
    onDrawerItemTapped: (drawerItemId: Int) -> Unit,
    bottomBarData: List<BottomBarItem>,
    onBottomBarItemTapped: (bottomItemId: Int) -> Unit,
    onBottomBarNavigationItemTap: (NavigationAction) -> Unit,
    showBottomNavigation: Boolean,
    screenState: ScreenState,
    title: String? = screenState.title,
    content: @Composable (paddingValues: PaddingValues) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val drawerState = navController.drawerState
    // Runs in the composition's coroutine scope, so the work is cancelled once AppDrawer leaves
    // the composition.
    val openDrawer: () -> Unit = { scope.launch { appNavigationIconAction(drawerState) } }

    // Gestures stay on while the drawer is open even when drawer navigation is disabled, so an
    // open drawer can still be swiped shut.
    ModalNavigationDrawer(
        modifier = modifier,
        drawerState = drawerState,
        gesturesEnabled = isDrawerNavigationEnabled || drawerState.isOpen,
        drawerContent = {
            ModalDrawerSheet {
                Column(Modifier.padding(24.dp)) {
                    Text(userName, style = ThemeAccess.typography.header)
                    Text(phoneNumber, style = ThemeAccess.typography.body)
                    if (healthUiState != null) {
                        // The health state's name, lower-cased, fills the string resource's
                        // argument.
                        Text(stringResource(R.string.drawer_health_state, healthUiState.name.lowercase()), style = ThemeAccess.typography.label)
                    }
                }
                // No entry is ever shown as selected. The chat dot appears only on the entry whose
                // id equals HELP_FEEDBACK's.
                drawerData.forEach { item ->
                    NavigationDrawerItem(
                        label = { Text(stringResource(item.label)) },
                        icon = { Icon(item.icon, contentDescription = null) },
                        badge = if (showChatDot && item.id == AppDrawerItem.HELP_FEEDBACK.id) ({ Badge() }) else null,
                        selected = false,
                        onClick = {
                            scope.launch { appDrawerAction(drawerState) }
                            onDrawerItemTapped(item.id)
                        },
                    )
                }
            }
        },
    ) {
        Row {
            // The rail needs collapsed, and the bar below needs !collapsed, so at most one of them
            // is shown. The rail's header takes the menu button in place of the top bar's.
            if (collapsed && showBottomNavigation) {
                NavigationRail(header = { MenuButton(showChatDot, openDrawer) }) {
                    bottomBarData.forEach { item ->
                        NavigationRailItem(
                            selected = item.selected,
                            onClick = { onBottomBarItemTapped(item.id) },
                            icon = { TabIcon(item) },
                            label = { Text(stringResource(item.label)) },
                            modifier = Modifier.anchorOf(item, navController),
                        )
                    }
                }
            }
            // The Scaffold sits in the Row beside the rail, so the rail pushes the content to the
            // side.
            Scaffold(
                snackbarHost = { SnackbarHost(LocalSnackbarHostState.current) },
                topBar = {
                    CenterAlignedTopAppBar(
                        title = { Text(title.orEmpty()) },
                        navigationIcon = {
                            when (val start = screenState.startAction) {
                                // A null start action leaves the navigation slot empty.
                                null -> {}
                                // Only a start action of MENU opens the drawer. MENU among the end
                                // actions goes to the caller like any other action.
                                NavigationAction.MENU -> MenuButton(showChatDot, openDrawer)
                                else -> ActionButton(start, onBottomBarNavigationItemTap)
                            }
                        },
                        actions = { screenState.endActions.forEach { ActionButton(it, onBottomBarNavigationItemTap) } },
                    )
                },
                bottomBar = {
                    if (showBottomNavigation && !collapsed) {
                        NavigationBar {
                            bottomBarData.forEach { item ->
                                NavigationBarItem(
                                    selected = item.selected,
                                    onClick = { onBottomBarItemTapped(item.id) },
                                    icon = { TabIcon(item) },
                                    label = { Text(stringResource(item.label)) },
                                    modifier = Modifier.anchorOf(item, navController),
                                )
                            }
                        }
                    }
                },
                content = content,
            )
        }
    }
}

/**
 * The bounds are stored by route every time the item is placed. Only one of the rail and the bar
 * is present, so each route has a single writer.
 */
private fun Modifier.anchorOf(item: BottomBarItem, navController: AppNavController) =
    onGloballyPositioned { navController.tutorialAnchorPositionState.set(item.route, it.boundsInRoot()) }

@Composable
private fun TabIcon(item: BottomBarItem) {
    // With a null badge the slot draws nothing.
    BadgedBox(badge = { item.badge?.let { Badge { Text(it) } } }) {
        Icon(item.icon, contentDescription = null)
    }
}

@Composable
private fun MenuButton(showChatDot: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.semantics { contentDescription = "menu" }) {
        // The dot on the menu button mirrors the dot on the help entry inside the drawer.
        BadgedBox(badge = { if (showChatDot) Badge() }) { Icon(Icons.Outlined.Menu, contentDescription = null) }
    }
}

@Composable
private fun ActionButton(action: NavigationAction, onTap: (NavigationAction) -> Unit) {
    // The when is an expression, so a new NavigationAction constant will not compile until it has
    // an icon here.
    val icon = when (action) {
        NavigationAction.BACK -> Icons.AutoMirrored.Outlined.ArrowBack
        NavigationAction.MENU -> Icons.Outlined.Menu
        NavigationAction.CANCEL -> Icons.Outlined.Close
        NavigationAction.EDIT -> Icons.Outlined.Edit
        NavigationAction.SELECT_ALL -> Icons.Outlined.SelectAll
        NavigationAction.DESELECT_ALL -> Icons.Outlined.Deselect
        NavigationAction.ADD -> Icons.Outlined.Add
        NavigationAction.MORE -> Icons.Outlined.MoreVert
        NavigationAction.DISABLE -> Icons.Outlined.Block
    }
    // The description is the action's name in lower case: SELECT_ALL gives "select_all". The
    // icon's own description is null because the button carries it.
    IconButton(onClick = { onTap(action) }, modifier = Modifier.semantics { contentDescription = action.name.lowercase() }) {
        Icon(icon, contentDescription = null)
    }
}
