/*
 * Outcome of a backend call: Success with the mapped value, or Failure with a code (the HTTP
 * status, or 99999 offline / 10000 client-side), the server's message and error code, and the
 * exception that ended the call, if any.
 */
package com.evrevia.olelo.api

import java.io.IOException

sealed class ApiResult<out T> {

    class Success<out T>(val data: T) : ApiResult<T>() {
        val value: T get() = data
    }

    class Failure<out T>(
        val errorCode: Int,
        val message: String? = null,
        val details: String? = null,
        val exception: Throwable? = null,
    ) : ApiResult<T>() {

        /** Copies another failure, such as one made by [fromThrowable] or [fromCode]. */
        constructor(error: Failure<*>) : this(error.errorCode, error.message, error.details, error.exception)

        val code: Int get() = errorCode

        /** The server's message, when the failure carries one. */
        val error: String? get() = message

        override fun toString() = "Failure(code=$errorCode, message=$message, details=$details, exception=$exception)"

        companion object {
            const val CODE_OFFLINE = 99999
            const val CODE_CLIENT_SIDE = 10000

            /** A transport failure counts as offline; anything else is a client-side error. */
            fun fromThrowable(throwable: Throwable): Failure<Nothing> =
                Failure(if (throwable is IOException) CODE_OFFLINE else CODE_CLIENT_SIDE, throwable.message, null, throwable)

            fun fromCode(code: Int): Failure<Nothing> = Failure(code)
        }
    }
}
