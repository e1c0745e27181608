/*
 * Tracks which agreement versions the server reports as accepted and decides which agreements must
 * be offered again. Fetch and accept calls write the server's version into preferences under a
 * per-type key. getPendingAgreements compares that stored version with the feature-flag version
 * lists and a per-type next-show timestamp, then builds the display models. snoozeAgreement moves
 * that timestamp forward, and scheduleRemediation hands the send to unique background work.
 */
package com.evrevia.olelo.onboarding.agreements.data

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.onboarding.agreements.data.PendingAgreement.ReminderAction
import common.AgreementState
import common.AppPreferences
import o.AzureApiFactory as AuthorizedAzureApiFactory
import common.AzureApi
import common.Clearable
import o.DispatcherProvider
import common.FeatureFlagManager
import app.core.Logger
import common.ResponseMapper
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.withContext
import retrofit2.Response

@Singleton
class AgreementRemediationService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val authorizedAzureApiFactory: AuthorizedAzureApiFactory,
    private val featureFlagManager: FeatureFlagManager,
    private val appPrefs: AppPreferences,
    private val workManager: WorkManager,
    private val remoteSource: RemoteSource,
) : Clearable, ResponseMapper {
    private val apiClient: AzureApi by lazy { authorizedAzureApiFactory.create() }
    private val scope = DispatcherProvider.dispatcher()

    /**
     * Receives responses from remoteSource, because executeRequest passes this object as the
     * mapper. An AgreementState has its version stored under the type's remote-version key and is
     * returned unchanged; any other response gives Unit cast to T.
     */
    override suspend fun <R, T> map(response: R): T? {
        when (response) {
            is AgreementState -> {
                val version = response.version
                val key = remoteVersionKey(response.type)
                appPrefs.putInt(key, version, "")
                return response as T
            }
            else -> {}
        }

        return Unit as T
    }

    /**
     * Runs on the held dispatcher through executeRequest, so on success map stores the version. A
     * successful reply with no data stores 0 instead, which makes the stored version lower than
     * any positive first valid version in getPendingAgreements.
     */
    suspend fun retrieveStateByType(agreementType: String): ApiResult<AgreementState?> {
        return withContext(scope) {
            executeRequest<AgreementState, AgreementState> {
                Logger.i("[remediation] preparing to retrieve state for $agreementType")
                val result = apiClient.getAgreementState(agreementType)
                if (result.isSuccessful) {
                    val v2Response: ApiV2Response<AgreementState>? = result.body()
                    if (v2Response?.data == null) {
                        appPrefs.putInt(remoteVersionKey(agreementType), 0, "")
                    }
                }

                result
            }
        }
    }

    /**
     * The accepted version is written locally only after a successful response, so a failed call
     * leaves the previous stored version in place. A non-success response returns its HTTP status
     * code.
     */
    suspend fun acceptAgreement(agreementType: String, version: Int): ApiResult<Unit> {
        val request = AgreementState(type = agreementType, version = version)
        return withContext(scope) {
            val result: ApiResult<Unit> = try {
                val result = apiClient.acceptAgreement(data = request)
                if (result.isSuccessful) {
                    appPrefs.putInt(remoteVersionKey(agreementType), version, "")
                    ApiResult.Success(Unit)
                } else {
                    ApiResult.Failure(errorCode = result.code())
                }
            } catch (throwable: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
                // generic error code for unexpected failures
                ApiResult.Failure(errorCode = 10000)
            }
            result
        }
    }

    fun getAgreementTypes(): List<String> {
        return featureFlagManager.getAgreementVariations().mapNotNull { it.agreementType }
    }

    /**
     * Filters in three passes: version rules, then snooze time, then the fields needed for
     * display. A variation missing its type, validVersions, reason or actionButtonType, or whose
     * type id AgreementType does not recognise, is dropped.
     */
    fun getPendingAgreements(): List<PendingAgreement> {
        val variations = featureFlagManager.getAgreementVariations()

        val possibleCandidates = variations.mapNotNull { variation ->
            val agreementTypeId = variation.agreementType ?: return@mapNotNull null
            val valid = variation.validVersions ?: return@mapNotNull null
            val agreementType = AgreementType.fromId(agreementTypeId) ?: return@mapNotNull null

            val remoteVersionKey = remoteVersionKey(agreementType.id)
            // With no stored version, the Int.MAX_VALUE default can never be below firstValid, so
            // the type is never required.
            val currentRemoteVersion = appPrefs.getInt(remoteVersionKey, Int.MAX_VALUE, "")

            // if there's no remote version, we're missing state, so requiring update is not necessary
            val firstValid: Int = valid.firstOrNull() ?: Int.MIN_VALUE // no valid versions: the first condition is false
            val lastValid: Int = valid.lastOrNull() ?: Int.MAX_VALUE // this will always be max so that the second condition is false

            // validVersions is read as ordered, since only its first and last entries are used.
            val isNotInValidRange: Boolean = currentRemoteVersion < firstValid
            val isOutsideLiveUpdates: Boolean = agreementType.version >= lastValid

            // Example: validVersions [3, 4], stored version 2, app version 4 gives 2 < 3 and 4 >=
            // 4, so an update is required. With app version 3, 3 >= 4 is false and the type is
            // skipped.
            val shouldRequireUpdate = isNotInValidRange && isOutsideLiveUpdates

            shouldRequireUpdate to variation
        }.mapNotNull { (shouldRequireUpdate, variation) ->
            if (!shouldRequireUpdate) {
                return@mapNotNull null
            }

            variation
        }

        val shouldMaybeShowCandidates = possibleCandidates.mapNotNull { variation ->
            val agreementType = variation.agreementType ?: return@mapNotNull null

            // get next show timestamp in seconds
            val nextShowTimestampKey = nextShowTimestampKey(agreementType)
            // Default 0 means a type that was never snoozed passes the time check at once.
            val nextShowSeconds = appPrefs.getLong(nextShowTimestampKey, 0L, "")
            // Despite its name, this holds the current time in epoch seconds.
            val nextShowInstant = Instant.now().epochSecond

            // if current instant is at or after next show time, show it
            val shouldMaybeShow = nextShowInstant >= nextShowSeconds
            shouldMaybeShow to variation
        }.mapNotNull { (shouldMaybeShow, variation) ->
            if (!shouldMaybeShow) {
                return@mapNotNull null
            }

            variation
        }

        val pendingAgreements = shouldMaybeShowCandidates.mapNotNull {
            val agreementType = AgreementType.fromId(it.agreementType ?: "")
            agreementType ?: return@mapNotNull null

            val titleMarkdown = it.reason ?: return@mapNotNull null
            val ctaText = it.actionButtonType ?: return@mapNotNull null

            // Only "remind_me_later" allows a snooze, using snoozeHoursDuration or 1 hour when
            // that is absent; any other value becomes Dismiss.
            val dismissAction = when (ctaText) {
                "remind_me_later" -> ReminderAction.RemindLater(it.snoozeHoursDuration ?: 1)
                else -> ReminderAction.Dismiss
            }

            val agreementInfo = AgreementsService.buildAgreements(context).find { it.type == agreementType }
            // Without matching agreement info the title is empty and the subtitle is null.
            val (title, subtitle) = agreementInfo?.let { (it.title ?: "") to it.summary } ?: "" to null
            PendingAgreement(titleMarkdown, title, subtitle, agreementType, dismissAction)
        }

        return pendingAgreements
    }

    /**
     * Acts only on a type that is pending right now. An explicit duration wins and is cut to whole
     * hours, so 90 minutes becomes 1. Otherwise RemindLater hours are used. A Dismiss action with
     * no duration returns without writing anything.
     */
    fun snoozeAgreement(agreementType: AgreementType, snoozeDuration: Duration? = null) {
        val pendingAgreement = getPendingAgreements().find { it.type == agreementType } ?: return

        val reminderHours = if (snoozeDuration != null) {
            snoozeDuration.inWholeHours.toInt()
        } else {
            (pendingAgreement.reminderAction as? ReminderAction.RemindLater)?.hours ?: return
        }

        val key = nextShowTimestampKey(pendingAgreement.type.id)
        val currentInstant = Instant.now()
        // Example: 24 reminder hours stores now plus 86400 seconds. The type stays hidden until
        // that time.
        val nextShowInstant = currentInstant.plusSeconds(reminderHours.hours.inWholeSeconds)
        appPrefs.putLong(key, nextShowInstant.epochSecond, "")
    }

    /**
     * The unique name is built from the type id, and REPLACE makes a new request for the same type
     * replace one that is still queued.
     */
    fun scheduleRemediation(agreementType: AgreementType) {
        workManager.enqueueUniqueWork(
            SendAgreementRemediationWorker.uniqueWorkName(agreementType.id),
            ExistingWorkPolicy.REPLACE,
            SendAgreementRemediationWorker.createWorkRequest(
                agreementType.id,
                agreementType.version
            )
        )
    }

    private suspend fun <R, T> executeRequest(
        request: suspend () -> Response<ApiV2Response<R>>,
    ): ApiResult<T?> {
        return remoteSource.performV2Request(
            mapper = this,
            request = request
        )
    }

    /**
     * Read and write paths share these keys: type id X gives "X_remote_version" and
     * "X_next_show_ts_sec", so every caller must pass the same id string.
     */
    companion object {
        fun nextShowTimestampKey(agreementType: String): String {
            return agreementType + "_next_show_ts_sec"
        }

        fun remoteVersionKey(agreementType: String): String {
            return agreementType + "_remote_version"
        }
    }
}
