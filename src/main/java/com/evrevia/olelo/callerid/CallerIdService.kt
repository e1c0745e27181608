/*
 * Turns the caller-id calls of OleloApi into ApiResult values, logging each outcome and converting
 * any thrown exception into a Failure through fromThrowable. Every method switches to a dispatcher
 * limited to one parallel task, so calls made from different coroutines run one after another
 * rather than overlapping. isActive and updateActiveState write the enabled flag to prefs only
 * when the server call succeeds, so the stored flag changes only after a successful response. The
 * API client is created on first use, inside that dispatcher.
 */
package com.evrevia.olelo.callerid

import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.model.ValidatedPhoneNumber
import kotlinx.coroutines.withContext
import common.Clearable
import o.DispatcherProvider
import app.core.Logger
import app.core.OleloApi
import app.core.OleloApiFactory
import o.PhoneNumberFormatter
import common.LinphonePreferences as Prefs
import javax.inject.Inject

internal class CallerIdService @Inject constructor(
    private val prefs: Prefs,
    private val oleloApiFactory: OleloApiFactory,
    private val phoneNumberFormatter: PhoneNumberFormatter
) : Clearable {

    companion object

    // Runs caller-id calls one at a time
    private val scope = DispatcherProvider.Default.limitedParallelism(1)
    /**
     * The factory is invoked on the first method call, not at construction, so building the client
     * happens off the caller's thread.
     */
    private val api: OleloApi by lazy { oleloApiFactory.invoke() }

    suspend fun enroll(): ApiResult<Unit> = withContext(scope) {
        Logger.i("[callerId] preparing to enroll caller-id")
        try {
            val result = api.enroll()

            if (result.isSuccessful) {
                ApiResult.Success(data = Unit)
            } else {
                Logger.w("[callerId] something went wrong while enrolling caller-id: ${result.code()}")
                ApiResult.Failure(result.code(), result.errorBody()?.string())
            }
        } catch (e: Throwable) {
            Logger.w("[callerId] something went wrong while enrolling caller-id")
            ApiResult.Failure(
                error = ApiResult.Failure.fromThrowable(throwable = e)
            )
        }
    }

    /**
     * Returns the formatted number paired with the outbound-ANI flag. An unsuccessful result or
     * missing data is reported as Success(null, false) rather than Failure, unlike isActive.
     * Exceptions from the fetch and from formatting are caught separately and both become Failure.
     */
    suspend fun getNumberActiveStatus(): ApiResult<Pair<String?, Boolean>> = withContext(scope) {
        val result = try {
            Logger.i("[callerId] preparing to fetch validated number")
            api.fetchValidatedNumber()
        } catch (e: Throwable) {
            Logger.w(e, "[callerId] something went wrong while fetching validated number")
            return@withContext ApiResult.Failure(error = ApiResult.Failure.fromThrowable(e))
        }

        try {
            // With a null entity the number passed to format is null, and the comparison with true
            // reads the missing flag as false.
            return@withContext if (result.isSuccessful && result.body() != null) {
                val entity: ValidatedPhoneNumber? = result.body()
                Logger.i("[callerId] validated number response payload: $entity")

                ApiResult.Success(
                    data = Pair(
                        phoneNumberFormatter.format(entity?.phoneNumber),
                        entity?.isOutboundANI == true
                    )
                )
            } else {
                Logger.w("[callerId] something went wrong while fetching validated number: ${result.code()}")
                ApiResult.Success(data = Pair(null, false))
            }
        } catch (e: Throwable) {
            Logger.w(e, "[callerId] something went wrong while fetching validated number")
            ApiResult.Failure(error = ApiResult.Failure.fromThrowable(e))
        }
    }

    suspend fun isActive(): ApiResult<Boolean> = withContext(scope) {
        Logger.i("[callerId] preparing to verify whether caller id is enabled")
        try {
            val result = api.fetchValidatedNumber()

            if (result.isSuccessful) {
                // A successful response without data counts as disabled, and that false is still
                // saved to prefs.
                val isEnabled = result.body()?.isOutboundANI ?: false
                prefs.setCallerIdEnabled(isEnabled = isEnabled)

                ApiResult.Success(data = isEnabled)
            } else {
                Logger.w("[callerId] something went wrong while verifying: ${result.code()}")
                ApiResult.Failure(result.code(), result.errorBody()?.string())
            }
        } catch (e: Throwable) {
            Logger.w("[callerId] something went wrong while verify whether caller id is enabled")
            ApiResult.Failure(
                error = ApiResult.Failure.fromThrowable(throwable = e)
            )
        }
    }

    /**
     * Prefs are updated only after the server accepts the change, so on failure the stored flag
     * keeps its previous value.
     */
    suspend fun updateActiveState(enabled: Boolean): ApiResult<Unit> = withContext(scope) {
        Logger.i("[callerId] preparing to verify whether caller id is enabled")
        try {
            val result = api.setActiveState(enabled)

            if (result.isSuccessful) {
                prefs.setCallerIdEnabled(isEnabled = enabled)
                ApiResult.Success(data = Unit)
            } else {
                Logger.w("[callerId] something went wrong while verifying whether caller id is enabled: ${result.code()}")
                ApiResult.Failure(result.code(), result.errorBody()?.string())
            }
        } catch (e: Throwable) {
            Logger.w("[callerId] something went wrong while verifying whether caller id is enabled")
            ApiResult.Failure(
                error = ApiResult.Failure.fromThrowable(throwable = e)
            )
        }
    }
}
