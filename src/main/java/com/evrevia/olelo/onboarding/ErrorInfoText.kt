/*
 * The text an onboarding screen shows for an error: the server's message, else the error's string
 * resource, else a generic message.
 */
package com.evrevia.olelo.onboarding

import android.content.Context
import com.evrevia.olelo.R
import common.ErrorInfoMapper

fun ErrorInfoMapper.message(context: Context): String =
    message ?: messageRes?.let { context.getString(it) } ?: context.getString(R.string.generic_error)
