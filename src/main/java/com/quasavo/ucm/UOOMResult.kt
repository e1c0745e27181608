/*
 * Sealed outcome of a UOOM lookup, letting callers handle every success and failure case
 * exhaustively.
 */
package com.quasavo.ucm

/**
 * Result types for API operations
 */
sealed class UOOMResult {
    data class Success(val isOptedOut: Boolean) : UOOMResult()
    data class Error(val message: String, val cause: Throwable? = null) : UOOMResult()
    object NetworkUnavailable : UOOMResult()
    object NotInitialized : UOOMResult()
}
