/*
 * The entries of the main drawer, by the id the activity's drawer handler switches on.
 */
package com.evrevia.olelo.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Help
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.PhoneForwarded
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import com.evrevia.olelo.R

/**
 * Each entry carries its id, a string resource for its label and an icon. The ids run 0 to 9 in
 * declaration order, so here each id equals the entry's ordinal. The ids are set by hand, though,
 * so reordering the entries does not change them. MainScreenUiState.drawerItems defaults to
 * entries, so the drawer lists the items in this order.
 */
enum class AppDrawerItem(val id: Int, val label: Int, val icon: ImageVector) {
    ACCOUNT(0, R.string.drawer_account, Icons.Outlined.AccountCircle),
    SCHEDULED_CALLS(1, R.string.drawer_scheduled_calls, Icons.Outlined.Event),
    CALLER_ID(2, R.string.drawer_caller_id, Icons.Outlined.Badge),
    CALL_FORWARDING(3, R.string.drawer_call_forwarding, Icons.AutoMirrored.Outlined.PhoneForwarded),
    BLOCKED_NUMBERS(4, R.string.drawer_blocked_numbers, Icons.Outlined.Block),
    HELP_FEEDBACK(5, R.string.drawer_help_feedback, Icons.AutoMirrored.Outlined.Help),
    ABOUT(6, R.string.drawer_about, Icons.Outlined.Info),
    SETTINGS(7, R.string.drawer_settings, Icons.Outlined.Settings),
    APP_HEALTH(8, R.string.drawer_app_health, Icons.Outlined.MonitorHeart),
    /**
     * LOGOUT is declared last, so it comes last in the default drawer list.
     */
    LOGOUT(9, R.string.drawer_logout, Icons.AutoMirrored.Outlined.Logout),
}
