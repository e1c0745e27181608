/*
 * One row of the permissions explainer: the drawable and the title and text strings that tell
 * the user what a permission is for.
 */
package model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class PermissionInfo(
    @DrawableRes val icon: Int,
    @StringRes val title: Int,
    @StringRes val text: Int,
)
