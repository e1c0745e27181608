/*
 * Runs the agreements step of signup by loading the agreements, letting the user accept them one
 * at a time and then creating the account. onStart loads the list through AgreementsService and
 * maps it into items, with the EULA and e-signature moved to the end. Each accept action submits
 * one item, and once every item is accepted the account is created. Every failed call goes through
 * handleResponseError. Dismissing certain errors starts area-code selection, which confirms a code
 * and then retries account creation. All of this reads and writes one MutableStateFlow, which is
 * exposed as uiState.
 */
package com.evrevia.olelo.onboarding.agreements

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.endpoints.InAppSessionError
import com.evrevia.olelo.onboarding.CreateAccountService
import com.evrevia.olelo.onboarding.agreements.data.AgreementType
import com.evrevia.olelo.onboarding.agreements.data.AgreementsService
import com.evrevia.olelo.signup.UserSignupScreenState
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.AsyncDataState
import com.evrevia.olelo.utils.SignupView
import common.AgreementItem
import common.AgreementResponse
import common.AgreementsScreenState
import common.AgreementsUiState
import common.Analytics
import common.AppStateTracker
import androidx.lifecycle.ViewModel
import common.ErrorInfoMapper
import common.ExperimentRegistry
import app.core.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * filterAgreements and submitAgreement are open, so a subclass can change which responses are
 * shown and how one acceptance is sent, while the accept flow stays the same.
 */
@HiltViewModel
open class AgreementsScreenViewModel @Inject constructor(
    private val agreementsService: AgreementsService,
    private val createAccountService: CreateAccountService,
    experimentRegistry: ExperimentRegistry,
    private val appStateTracker: AppStateTracker,
) : ViewModel() {
    /**
     * Holds all screen state. It starts as IN_TRANSIT, so the first uiState value already shows
     * loading before onStart fetches anything.
     */
    private val mutableState = MutableStateFlow(
        AgreementsScreenState(
            state = AsyncDataState.IN_TRANSIT,
        )
    )

    companion object {
        // This funnel version is attached to every analytics event sent from this screen.
        private const val USER_SIGNUP_VERSION = 6
    }

    /**
     * Eager sharing keeps the mapping running for the whole viewModelScope. The initial value is
     * computed right away from the current state, so collectors get a mapped value before the
     * first emission.
     */
    val uiState: StateFlow<AgreementsUiState> = mutableState
        .map { it.toUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = mutableState.value.toUiState(),
        )

    /**
     * Shared by the all-accepted check, area-code confirmation and the create-account tap. On
     * success it sets RECEIVED with accountCreated set; on failure it defers to
     * handleResponseError.
     */
    private suspend fun createAccount() {
        Logger.i("[agreements] creating account")
        mutableState.update { it.copy(state = AsyncDataState.IN_TRANSIT) }

        when (val result = createAccountService.createAccount()) {
            is ApiResult.Success -> mutableState.update {
                it.copy(
                    state = AsyncDataState.RECEIVED,
                    accountCreated = true,
                )
            }

            is ApiResult.Failure -> handleResponseError(result)
        }
    }

    /**
     * The single failure path for every service call. It reports the error code to analytics,
     * switches the state to UNAVAILABLE and stores the mapped error info.
     */
    private fun handleResponseError(response: ApiResult.Failure<*>): Unit {
        Logger.i("[agreements] handleResponseError")
        Analytics.trackView(
            parentView = SignupView.POPUP_ERROR.value,
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            funnelTypeVersion = USER_SIGNUP_VERSION,
            sourceView = SignupView.AGREEMENT.value,
            errorType = response.code,
        )

        // Every error rewrites this flag, so a later error with a different code clears it again.
        val isSignupInProgress =
            response.details == InAppSessionError.SIGNUP_IN_PROGRESS.value

        mutableState.update {
            it.copy(
                state = AsyncDataState.UNAVAILABLE,
                error = ErrorInfoMapper.fromResponse(
                    response.message,
                    response.code,
                    response.details,
                ),
                signupInProgress = isSignupInProgress,
            )
        }
    }

    /**
     * Null text fields become empty strings, and each item starts neither accepted nor selected,
     * with isSigned taken from the service. The list is then reordered: [E_SIGNATURE, URD, EULA,
     * E_911] becomes [URD, E_911, EULA, E_SIGNATURE], and the EULA title is rebuilt from both
     * documents.
     */
    private fun toAgreementItems(agreements: List<AgreementResponse>): List<AgreementItem> {
        val mappedAgreements = agreements.map { model ->
            AgreementItem(
                title = model.title ?: "",
                body = model.body ?: "",
                documentId = model.documentId ?: "",
                summary = model.summary ?: "",
                footer = model.footer ?: "",
                type = model.type,
                url = model.url ?: "",
                note = model.note ?: "",
                isAccepted = false,
                isSelected = false,
                isSigned = agreementsService.isAgreementSigned(
                    documentId = model.documentId ?: "",
                    version = model.url ?: "",
                ),
            )
        }
        // Only the first item of each of these types is moved, so any later item of the same type
        // keeps its position.
        val eula = mappedAgreements.firstOrNull { it.type == AgreementType.EULA }
        val eSignature = mappedAgreements.firstOrNull { it.type == AgreementType.E_SIGNATURE }
        val modifiedAgreements: MutableList<AgreementItem> = mutableListOf()
        modifiedAgreements.addAll(mappedAgreements)

        eula?.let {
            modifiedAgreements.remove(it)
        }

        eSignature?.let {
            modifiedAgreements.remove(it)
        }

        var modifiedEula: AgreementItem? = null

        // the EULA is shown together with the e-signature text and both are moved to the end
        if (eula != null) {
            // With an e-signature present, the EULA title becomes the EULA body, then three line
            // breaks, the e-signature footer, two line breaks and the e-signature body.
            // submitAgreement later sends this title as the agreement body.
            modifiedEula = if (eSignature != null) {
                eula.copy(title = "${eula.body}\n\n\n${eSignature.footer}\n\n${eSignature.body}")
            } else {
                eula.copy(title = eula.body)
            }
        }

        modifiedEula?.let {
            modifiedAgreements.add(it)
        }

        eSignature?.let {
            modifiedAgreements.add(it.copy(isAccepted = false))
        }

        return modifiedAgreements
    }

    /**
     * Sends the item's title, type id and both versions. Each call builds a new batch id, sent as
     * the signature's id.
     */
    open suspend fun submitAgreement(agreement: AgreementItem): ApiResult<Unit> =
        agreementsService.confirmAgreement(
            title = agreement.title,
            typeId = agreement.documentId,
            desVersion = agreement.note,
            pesVersion = agreement.url,
            customSignatureUrl = createAccountRequestId(),
        )

    /**
     * By default it returns the list unchanged. It runs on the raw responses before they are
     * mapped into items.
     */
    open fun filterAgreements(data: List<AgreementResponse>): List<AgreementResponse> =
        data

    /**
     * Returns the prefix followed by the current epoch milliseconds, so a clock value of 1234
     * gives "ca1234". Two calls in the same millisecond return the same id.
     */
    fun createAccountRequestId(): String {
        val timestamp = System.currentTimeMillis()
        return "ca$timestamp"
    }

    /**
     * all() is true for an empty list, so an empty agreement list starts account creation at once.
     * The launch is separate from the caller's coroutine.
     */
    private fun checkAllAgreementsAccepted() {
        val agreementList = mutableState.value.agreements

        if (agreementList.all { it.isAccepted }) {
            viewModelScope.launch {
                createAccount()
            }
        }
    }

    /**
     * hasAreaCodes is true only when the fetched list is non-empty. A failure takes the same error
     * path as every other call.
     */
    private fun retrieveAvailableAreaCodes() {
        Logger.i("[agreements] retrieveAvailableAreaCodes")
        mutableState.update { it.copy(state = AsyncDataState.IN_TRANSIT) }

        viewModelScope.launch {
            when (val response = createAccountService.getAreaCodes()) {
                is ApiResult.Success -> {
                    mutableState.update {
                        it.copy(
                            state = AsyncDataState.RECEIVED,
                            areaCodes = response.value,
                            hasAreaCodes = response.value.isNotEmpty(),
                        )
                    }
                }

                is ApiResult.Failure -> handleResponseError(response)
            }
        }
    }

    /**
     * A successful load replaces the whole item list, so any acceptance made earlier on the screen
     * is dropped.
     */
    private fun retrieveData() {
        Logger.i("[agreements] Retrieving agreements")

        mutableState.update {
            it.copy(
                state = AsyncDataState.IN_TRANSIT,
            )
        }

        viewModelScope.launch {
            when (val response = agreementsService.getAgreements()) {
                is ApiResult.Success -> {
                    Logger.i("[agreements] agreements retrieved")

                    val filteredAgreements = filterAgreements(response.value)

                    mutableState.update {
                        it.copy(
                            state = AsyncDataState.RECEIVED,
                            agreements = toAgreementItems(filteredAgreements),
                        )
                    }

                    // Newly mapped items are never accepted, so this check can only create the
                    // account here when the list is empty.
                    checkAllAgreementsAccepted()
                }

                is ApiResult.Failure -> {
                    Logger.w("[agreements] agreements retrieved failed")
                    handleResponseError(response)
                }
            }
        }
    }

    /**
     * Callers must pass the instance held in the current state list. On success that instance is
     * mutated in place, and the snapshot taken at entry is then written back, which makes the
     * acceptance visible only through that shared instance. That write-back also discards the
     * selection copies made below.
     */
    private suspend fun sendAgreement(agreement: AgreementItem) {
        val agreements = mutableState.value.agreements.toList()

        mutableState.update { state ->
            state.copy(
                agreements = agreements.map {
                    it.copy(
                        isSelected = it.documentId == agreement.documentId,
                    )
                },
            )
        }

        when (val response = submitAgreement(agreement = agreement)) {
            is ApiResult.Success -> {
                agreement.isSelected = false
                agreement.isAccepted = true

                Logger.i("[agreements] agreement agreed: ${agreement.footer}")

                // The next item is the first unaccepted one in list order, so the EULA and
                // e-signature are offered after the rest. The result is null once everything is
                // accepted, which clears the selection.
                val preparingForNextAgreement =
                    agreements.firstOrNull { it.documentId != agreement.documentId && !it.isAccepted }

                Logger.i("[agreements] preparing to open next agreement: ${preparingForNextAgreement?.footer}")

                mutableState.update {
                    it.copy(
                        agreements = agreements,
                    )
                }

                updateSelectedAgreement(agreement = preparingForNextAgreement)

                // This runs after every successful submission, so the last acceptance starts
                // account creation.
                checkAllAgreementsAccepted()
            }

            is ApiResult.Failure -> {
                agreement.isSelected = false

                Logger.w("[agreements] agreement agree failed: ${agreement.footer}, ${response.message}, ${response.details}")
                handleResponseError(response)
            }
        }
    }

    /**
     * A null agreement clears the selection and sends no analytics, because
     * getAgreementLogName(null) returns null.
     */
    private fun updateSelectedAgreement(agreement: AgreementItem?) {
        mutableState.update {
            it.copy(
                selectedDocumentId = agreement?.documentId,
            )
        }

        getAgreementLogName(agreement?.type)?.let {
            Analytics.trackView(
                funnelStep = AnalyticsFunnelStep.SIGNUP.value,
                funnelTypeVersion = USER_SIGNUP_VERSION,
                parentView = SignupView.AGREEMENT.value,
                subView = it,
            )
        }
    }

    /**
     * Converts an agreement type to its analytics label. A null type, or any type not listed,
     * returns null.
     */
    fun getAgreementLogName(agreementType: AgreementType?): String? {
        return when (agreementType) {
            AgreementType.E_SIGNATURE -> "e-signature"
            AgreementType.EULA -> "eula"
            AgreementType.SELF_CERTIFY -> "self certification"
            AgreementType.URD -> "urd"
            AgreementType.E_911 -> "e911"
            else -> null
        }
    }

    /**
     * An id that matches no item is ignored. An item that is already accepted only moves the
     * selection to the next unaccepted item and sends nothing.
     */
    private fun onAgreed(documentId: String) {
        val agreements = mutableState.value.agreements.toList()
        val agreement = agreements.firstOrNull { it.documentId == documentId }

        if (agreement != null) {
            if (agreement.isAccepted) { // open next unaccepted agreement
                val preparingForNextAgreement =
                    agreements.firstOrNull { documentId != it.documentId && !it.isAccepted }
                updateSelectedAgreement(agreement = preparingForNextAgreement)
                return
            }

            // Both sends run in sequence inside one coroutine, so the e-signature result lands
            // before the EULA is submitted. sendAgreement handles failures itself, so the EULA is
            // still sent even if the e-signature fails.
            viewModelScope.launch {
                // accepting the EULA also submits the e-signature first
                if (agreement.type == AgreementType.EULA) {
                    agreements.firstOrNull { it.type == AgreementType.E_SIGNATURE }?.let {
                        sendAgreement(it)
                    }
                }

                sendAgreement(agreement)
            }
        }
    }

    /**
     * The item is looked up by document id before branching. An unknown id leaves modelType null,
     * so the analytics asset type is null too.
     */
    fun onAgreementAction(action: AgreementAction) {
        val selectedAgreement =
            mutableState.value.agreements.firstOrNull { it.documentId == action.documentId }
        val modelType = selectedAgreement?.type
        when (action) {
            is AgreementAction.AcceptAgreement -> {
                Analytics.trackAction(
                    parentView = SignupView.AGREEMENT.value,
                    subView = "i accept",
                    funnelStep = AnalyticsFunnelStep.SIGNUP.value,
                    funnelTypeVersion = USER_SIGNUP_VERSION,
                    assetType = getAgreementLogName(modelType),
                )

                onAgreed(action.documentId)
            }

            is AgreementAction.DismissAgreement -> {
                Analytics.trackAction(
                    parentView = SignupView.AGREEMENT.value,
                    subView = "x",
                    funnelStep = AnalyticsFunnelStep.SIGNUP.value,
                    funnelTypeVersion = USER_SIGNUP_VERSION,
                    assetType = getAgreementLogName(modelType),
                )

                // Dismissing only clears the selection and leaves the acceptance flags unchanged.
                mutableState.update {
                    it.copy(
                        selectedDocumentId = null,
                    )
                }
            }

            is AgreementAction.OpenChecklist -> {
                Analytics.trackAction(
                    parentView = SignupView.AGREEMENT.value,
                    subView = getAgreementLogName(modelType).orEmpty(),
                    assetType = "checklist",
                    funnelStep = AnalyticsFunnelStep.SIGNUP.value,
                    funnelTypeVersion = USER_SIGNUP_VERSION,
                )

                // With an unknown document id, selectedAgreement is null, so this clears the
                // selection instead of opening an item.
                updateSelectedAgreement(selectedAgreement)
            }
        }
    }

    /**
     * The chosen area code is passed to analytics in the errorType slot. hasAreaCodes is cleared
     * before the request, and account creation runs only after the code is confirmed.
     */
    fun onAreaCodeSelected(areaCode: String) {
        Logger.i("[agreements] onAreaCodeSelected: $areaCode")

        Analytics.trackAction(
            parentView = SignupView.POPUP_AREA_CODE.value,
            subView = "use selected area code",
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            funnelTypeVersion = USER_SIGNUP_VERSION,
            sourceView = SignupView.AGREEMENT.value,
            errorType = areaCode,
        )

        mutableState.update {
            it.copy(
                hasAreaCodes = false,
                state = AsyncDataState.IN_TRANSIT,
            )
        }

        viewModelScope.launch {
            when (val response = createAccountService.confirmAreaCode(areaCode)) {
                is ApiResult.Success -> {
                    createAccount()
                }

                is ApiResult.Failure -> {
                    handleResponseError(response)
                }
            }
        }
    }

    /**
     * Clears isSigned on every item and resets accountCreated, but leaves isAccepted unchanged.
     */
    fun resetAgreementSelections() {
        mutableState.update { state ->
            state.copy(
                agreements = state.agreements.map { it.copy(isSigned = false) },
                accountCreated = false,
            )
        }
    }

    /**
     * Starts account creation directly without checking whether every agreement has been accepted.
     */
    fun onCreateAccountTapped() {
        Logger.i("[agreements] onCreateAccountTapped")

        Analytics.trackAction(
            parentView = SignupView.AGREEMENT.value,
            subView = "create account",
            assetType = "checklist",
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            funnelTypeVersion = USER_SIGNUP_VERSION,
        )

        viewModelScope.launch { createAccount() }
    }

    /**
     * The error is cleared first. The dismissed error type then decides the follow-up: fetching
     * area codes, marking the address as unverified, or nothing.
     */
    fun onErrorDismissed(type: String?) {
        Analytics.trackAction(
            parentView = SignupView.POPUP_ERROR.value,
            subView = "got it!",
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            funnelTypeVersion = USER_SIGNUP_VERSION,
            sourceView = SignupView.AGREEMENT.value,
            errorType = type,
        )

        mutableState.update { it.copy(error = null) }

        if (type == InAppSessionError.NO_NUMBERS_AVAILABLE.value) {
            retrieveAvailableAreaCodes()
        } else if (type == InAppSessionError.ADDRESS_UNVERIFIED.value) {
            mutableState.update {
                it.copy(
                    addressUnverified = true,
                )
            }
        }
    }

    /**
     * Every call reloads the agreements, which resets the acceptance progress of all items.
     */
    fun onStart() {
        Logger.i("[agreements] onStart")

        appStateTracker.trackScreen(UserSignupScreenState.AGREEMENTS_SCREEN)

        Analytics.trackView(
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            funnelTypeVersion = USER_SIGNUP_VERSION,
            parentView = SignupView.AGREEMENT.value,
            subView = "checklist",
        )

        retrieveData()
    }

    /**
     * Only logs, and keeps no state or work to release.
     */
    fun onStop() {
        Logger.i("[agreements] onStop")
    }
}
