/*
 * Adapts a Kotlin function to Runnable so it fits listener APIs that expect one.
 */
package com.evrevia.olelo.incall.compose

/**
 * Wraps a callback function so that it can be used in an [Runnable].
 */
class FunctionRunnable(
    private val function: () -> Unit,
) : Runnable {

    override fun run() {
        function.invoke()
    }
}
