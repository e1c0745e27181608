/*
 * Sends the three reset-password requests (confirm email, verify email, new password) through one
 * lazily built API client and returns each outcome as ApiResult<Unit>. Each public method switches
 * to a single-slot dispatcher, logs, builds its request body and hands the call to execute, which
 * lets remoteSource run it with this class as the response mapper.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.ResetPassword
import common.ApiFactory
import common.AppPreferences
import o.DispatcherProvider
import retrofit2.Response as HttpResponse
import app.core.Logger
import common.ResponseMapper
import kotlinx.coroutines.withContext
import javax.inject.Inject

class ResetPasswordService @Inject constructor(
    private val apiFactory: ApiFactory,
    private val remoteSource: RemoteSource,
    private val appPrefs: AppPreferences
) : ResponseMapper {
    /**
     * The client is built on first use rather than at injection, then reused by every request.
     */
    private val apiLazy = lazy {
        apiFactory.create()
    }

    private val api get() = apiLazy.value

    /**
     * A parallelism of one makes these calls run one at a time, even when invoked from concurrent
     * coroutines.
     */
    private val scope = DispatcherProvider.background().limitedParallelism(1)

    suspend fun confirmEmail(email: String): ApiResult<Unit> =
        withContext(scope) {
            Logger.i("[resetPassword] confirmEmail: $email")

            val body = ResetPassword.ConfirmEmailRequest(email)

            execute { api.confirmEmail(body) }
        }

    suspend fun resetPassword(password: String): ApiResult<Unit> = withContext(scope) {
        Logger.i("[resetPassword] resetPassword")

        appPrefs.putString(KEY_PASSWORD, password, PREFS_INTRO)

        val body = ResetPassword.ResetPasswordRequest(password)

        execute { api.resetPassword(body) }
    }

    suspend fun verifyEmail(email: String): ApiResult<Unit> =
        withContext(scope) {
            Logger.i("[resetPassword] verifyEmail: $email")

            // Saved before the request is sent, so the address stays stored even when the call
            // fails.
            appPrefs.putString(KEY_EMAIL, email, PREFS_INTRO)

            val body = ResetPassword.VerifyEmailRequest(email)

            execute { api.verifyEmail(body) }
        }

    /**
     * T is inferred from each caller's ApiResult<Unit>, and this class is passed to
     * performV2Request as the ResponseMapper.
     */
    private suspend fun <R, T> execute(
        request: suspend () -> HttpResponse<ApiV2Response<R>>
    ): ApiResult<T> {
        return remoteSource.performV2Request(this, request)
    }

    // These endpoints carry no payload worth mapping, so the result is always Unit
    @Suppress("UNCHECKED_CAST")
    override suspend fun <R, T> map(response: R): T = Unit as T

    companion object {
        private const val KEY_PASSWORD = "password"
        private const val KEY_EMAIL = "emailAddress"
        private const val PREFS_INTRO = "olelo_intro_prefs"
    }
}
