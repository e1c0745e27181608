/*
 * ButtonDefaults' colours for a destructive action, as AppButtonDefaults gives them.
 */
package com.evrevia.olelo.compose.views

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import common.AppButtonDefaults

@Composable
fun ButtonDefaults.destructiveButtonColors(): ButtonColors = AppButtonDefaults.destructiveColors()
