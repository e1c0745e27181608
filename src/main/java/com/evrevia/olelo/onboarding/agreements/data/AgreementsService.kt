/*
 * Supplies onboarding agreements, either built from bundled resources or fetched from the remote
 * onboarding API, and records when the user signs or confirms one. Remote calls go through
 * request, which passes this service to RemoteSource.performV2Request as the ResponseMapper, so
 * map turns the raw payload back into app types. All remote work runs on a single-slot IO
 * dispatcher, so these calls never overlap. A successful confirmation is written to AppPreferences
 * under "signed_user_agreements", the same key that isAgreementSigned reads.
 */
package com.evrevia.olelo.onboarding.agreements.data

import android.content.Context
import com.evrevia.olelo.R
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.ApiV2Response
import common.AgreementResponse
import common.AppPreferences
import common.ConfirmRequest
import common.OnboardingApi
import o.OnboardingApiFactory
import common.ResponseMapper
import common.SignRequest
import common.readAsset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import timber.log.Timber
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AgreementsService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiFactory: OnboardingApiFactory,
    private val remoteSource: RemoteSource,
    private val appPrefs: AppPreferences
) : ResponseMapper {

    // Agreement requests run one at a time
    private val scope = Dispatchers.IO.limitedParallelism(1)

    /**
     * The factory runs only on the first use of api, so building the service makes no API client,
     * and the local-only path never creates one.
     */
    private val apiLazy: Lazy<OnboardingApi> = lazy {
        apiFactory.create()
    }

    private val api: OnboardingApi by apiLazy

    /**
     * Callers get the bundled list unless they pass false. The local branch stays on the caller's
     * dispatcher and never hits the network.
     */
    suspend fun getAgreements(useLocal: Boolean = true): ApiResult<List<AgreementResponse>> {
        return if (useLocal) {
            Timber.i("[agreements] returning locally-stored agreements")
            ApiResult.Success(
                buildAgreements(this.context)
            )
        } else {
            // The remote result comes back through map, whose List branch converts the DTOs with
            // mapAgreements.
            withContext(scope) {
                request {
                    Timber.i("[agreements] fetching remote agreements")
                    api.listAgreements()
                }
            }
        }
    }

    /**
     * customSignatureUrl is used only on the sign path. title, the versions and typeId all go to
     * the plain confirm request.
     */
    suspend fun confirmAgreement(
        title: String?,
        pesVersion: String?,
        desVersion: String?,
        typeId: String?,
        customSignatureUrl: String
    ): ApiResult<Unit> {
        return withContext(scope) {
            val confirm = request<Any, Unit> {
                // Only typeId "1" or "3" is signed; any other value, null included, is confirmed.
                // The AgreementType comes from matching title against the localized header
                // strings. For example, a title equal to the e911 header gives E_911, while a
                // title that matches none of them, null included, falls back to EULA.
                if(typeId in SIGNABLE_TYPE_IDS) {
                    val type =
                        when (title) {
                            context.getString(R.string.e_signature_header) ->
                                AgreementType.E_SIGNATURE
                            context.getString(R.string.self_certification_header) ->
                                AgreementType.SELF_CERTIFY
                            context.getString(R.string.e911_limitations_header) ->
                                AgreementType.E_911
                            context.getString(R.string.user_registration_database_header) ->
                                AgreementType.URD
                            else ->
                                AgreementType.EULA
                        }
                    api.signAgreement(
                        SignRequest(
                            type.serverName(),
                            type.typeId(),
                            customSignatureUrl = customSignatureUrl
                        )
                    )
                } else {
                    api.confirmAgreement(
                        ConfirmRequest(
                            title,
                            pesVersion,
                            desVersion,
                            typeId
                        )
                    )
                }
            }

            // Preferences change only on success, so a failed sign or confirm leaves the stored
            // version as it was.
            if (confirm is ApiResult.Success) {
                appPrefs.saveSignedAgreement(
                    pesVersion,
                    typeId,
                    "signed_user_agreements"
                )
            }

            confirm
        }
    }

    /**
     * Returns true only when the value stored under documentId is equal to version.
     */
    fun isAgreementSigned(documentId: String, version: String): Boolean {
        return appPrefs.getSignedAgreementVersion(documentId, null, "signed_user_agreements") == version
    }

    /**
     * Copies each DTO field by field, renaming acceptButton to acceptText. An empty input gives an
     * empty list.
     */
    fun mapAgreements(agreements: List<AgreementDto>): List<AgreementResponse> {
        return agreements.map {
            AgreementResponse(
                content = it.content,
                acceptText = it.acceptButton,
                header = it.header,
                typeId = it.typeId,
                pes = it.pes,
                des = it.des,
            )
        }
    }

    /**
     * Any List payload is treated as a list of AgreementDto and mapped. Any other payload gives
     * Unit, which matches the ApiResult<Unit> that confirmAgreement expects from both the sign and
     * the confirm calls.
     */
    override suspend fun <R, T> map(
        response: R
    ): T {
        return when (response) {
            is List<*> ->
                mapAgreements(response as List<AgreementDto>) as T
            else ->
                Unit as T
        }
    }

    /**
     * Passing this service as the mapper makes every remote result go through map before it is
     * wrapped in ApiResult.
     */
    private suspend fun <R, T> request(
        request: suspend () -> Response<ApiV2Response<R>>
    ): ApiResult<T> {
        return remoteSource.performV2Request(this@AgreementsService, request)
    }

    companion object {

        // Type ids that are signed instead of confirmed
        private val SIGNABLE_TYPE_IDS = listOf("1", "3")

        /**
         * Builds five agreements in a fixed order: e-signature, self-certification, E911, URD and
         * then EULA. Each typeId is the string form of AgreementType.typeId(), and pes and des are
         * fixed defaults. EULA content is read from the asset named by lang_short plus
         * "-terms.html"; for example, "en" gives "en-terms.html".
         */
        fun buildAgreements(context: Context): List<AgreementResponse> {
            val responses = listOf(
                AgreementResponse(
                    AgreementType.E_SIGNATURE,
                    context.getString(R.string.agreement_esignature_content),
                    context.getString(R.string.user_accept),
                    AgreementType.E_SIGNATURE.typeId().toString(),
                    context.getString(R.string.e_signature_header),
                    context.getString(R.string.e_signature_button),
                    pes = "default_pes1",
                    des = "default_des1"
                ),
                AgreementResponse(
                    AgreementType.SELF_CERTIFY,
                    context.getString(R.string.agreement_selfcert_content),
                    context.getString(R.string.user_accept),
                    AgreementType.SELF_CERTIFY.typeId().toString(),
                    context.getString(R.string.self_certification_header),
                    context.getString(R.string.self_certification_button),
                    pes = "default_psc1",
                    des = "default_dsc1"
                ),
                AgreementResponse(
                    AgreementType.E_911,
                    context.getString(R.string.e911_limitations_content),
                    context.getString(R.string.user_accept),
                    AgreementType.E_911.typeId().toString(),
                    context.getString(R.string.e911_limitations_header),
                    context.getString(R.string.e911_limitations_header_button),
                    pes = "default_pe91",
                    des = "default_de91"
                ),
                AgreementResponse(
                    AgreementType.URD,
                    context.getString(R.string.agreement_urd_consent),
                    context.getString(R.string.user_accept),
                    AgreementType.URD.typeId().toString(),
                    context.getString(R.string.user_registration_database_header),
                    context.getString(R.string.user_registration_database_button),
                    pes = "default_purd1",
                    des = "default_durd1"
                ),
                AgreementResponse(
                    AgreementType.EULA,
                    readAsset(context, context.getString(R.string.lang_short) + "-terms.html"),
                    context.getString(R.string.user_accept),
                    AgreementType.EULA.typeId().toString(),
                    context.getString(R.string.end_user_license_agreement_long),
                    context.getString(R.string.end_user_license_agreement),
                    pes = "default_peula1",
                    des = "default_deula1"
                )
            )

            return responses
        }

    }

}
