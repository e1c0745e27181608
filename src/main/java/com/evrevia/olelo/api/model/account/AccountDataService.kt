/*
 * Runs account operations against two lazily built APIs. Every public call is confined to one
 * single-parallelism dispatcher. Most replies go through performRequest, which hands them to
 * remoteSource with this object as the ResponseMapper, so map() turns each DTO into its domain
 * type. getAccountDetails reads and fills cachedAccountDetails, and the dispatcher keeps that
 * check and fill from overlapping with other account calls.
 *
 * Converts API response objects into AccountAddress and AccountDetails. Both address builders join
 * the street number and name, and add a designator and number line only when both parts exist.
 */
package com.evrevia.olelo.api.model.account

import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.VerifyAddressResponse
import kotlinx.coroutines.withContext
import o.AzureApiFactory
import common.Clearable
import o.DeviceInfo
import app.core.Logger
import app.core.OleloApiFactory
import common.ResponseMapper
import kotlinx.coroutines.Dispatchers
import retrofit2.Response
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import android.text.TextUtils as ValueUnwrapper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AccountDataService @Inject constructor(
    private val azureApiFactory: AzureApiFactory,
    private val oleloApiFactory: OleloApiFactory,
    private val connectivityCheck: DeviceInfo,
    private val remoteSource: RemoteSource
) : Clearable, ResponseMapper {

    // Account requests run one at a time
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * The API is created only on first use, not when the service is constructed.
     */
    private val api by lazy {
        azureApiFactory.create()
    }

    private val oleloApi by lazy {
        oleloApiFactory.create()
    }

    /**
     * Only a successful fetch writes this, and it is never cleared here. Callers can read it but
     * not set it.
     */
    var cachedAccountDetails: AccountDetails? = null
        private set

    private suspend fun fetchAccountDetails(): ApiResult<AccountDetails> {
        Logger.info("$TAG preparing to retrieve account details")
        return performRequest<AccountDetailsResponse, AccountDetails> { api.getAccountDetails() }
            .also { result ->
                if (result is ApiResult.Success) {
                    // A failed fetch leaves any earlier cached value in place.
                    cachedAccountDetails = result.value
                }
            }
    }

    /**
     * Passing this as the mapper means remoteSource converts R into T through map().
     */
    private suspend fun <R, T> performRequest(request: suspend () -> Response<ApiV2Response<R>>) =
        remoteSource.performV2Request<R, T>(this, request)

    suspend fun changePassword(oldPassword: String, newPassword: String): ApiResult<Unit> {
        Logger.info("$TAG preparing to change password")
        return withContext(dispatcher) {
            val response = oleloApi.changePassword(ChangePasswordRequest(oldPassword, newPassword))
            if (response.isSuccessful) {
                Logger.info("$TAG change password result: ${response.code()}")
                val body = response.body()
                // A successful HTTP status still becomes Failure(10000) when the body is missing
                // or passwordChanged is not true.
                if (body?.passwordChanged == true) ApiResult.Success(Unit) else
                    ApiResult.Failure(10000)
            } else {
                // The error body is read once as a string, then both logged and carried in the
                // failure.
                val error = response.errorBody()?.string()
                Logger.warn("$TAG change password result: $error")
                ApiResult.Failure(response.code(), error)
            }
        }
    }

    suspend fun confirmAddress(isHomeAddress: Boolean): ApiResult<Unit> {
        Logger.info("$TAG preparing to confirm address (home=$isHomeAddress)")
        return withContext(dispatcher) {
            performRequest<Any, Unit> {
                api.confirmAddress(
                    ConfirmAddressRequest(isHomeAddress, !isHomeAddress)
                )
            }
        }
    }

    suspend fun deactivateAccount(): ApiResult<Unit> {
        Logger.info("$TAG deactivating account")
        return withContext(dispatcher) {
            val response = api.deactivateAccount()
            // The body is ignored. Any unsuccessful status becomes Failure(10000) rather than the
            // HTTP code.
            if (response.isSuccessful) ApiResult.Success(Unit) else
                ApiResult.Failure(10000)
        }
    }

    suspend fun deleteProvisionalAddress(): ApiResult<Unit> {
        Logger.info("$TAG preparing to delete provisional address")
        return withContext(dispatcher) {
            performRequest<Any, Unit> { api.deleteProvisionalAddress() }
        }
    }

    suspend fun getAccountDetails(forced: Boolean = false): ApiResult<AccountDetails> = withContext(dispatcher) {
        when {
            // With a cached value and forced = false, the cached value is returned even while
            // offline. forced = true skips the cache but still needs connectivity.
            !forced && cachedAccountDetails != null -> {
                Logger.info("$TAG return cached account details: $cachedAccountDetails")
                ApiResult.Success(cachedAccountDetails!!)
            }
            !connectivityCheck.isOnline -> {
                Logger.warn("$TAG unable to retrieve account details due to lack of connectivity")
                ApiResult.Failure(99999)
            }
            else -> fetchAccountDetails()
        }
    }

    /**
     * The conversion is chosen by runtime type. Unmatched types, such as the Any replies of
     * confirmAddress, become Unit. The unchecked cast relies on the caller's T matching.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun <R, T> map(response: R): T = when (response) {
        is VerifyAddressResponse -> response.toAccountAddress()
        is AddressComponentsDto -> response.toAccountAddress()
        is AccountDetailsResponse -> response.toAccountDetails()
        else -> Unit
    } as T

    suspend fun verifyAddress(address: AccountAddressToVerify): ApiResult<AccountAddress> {
        Logger.info("$TAG preparing to verify address: $address")
        return withContext(dispatcher) {
            performRequest<VerifyAddressResponse, AccountAddress> { api.verifyAddress(address) }
        }
    }

    private companion object {
        const val TAG = "[accountService]"
    }
}

internal fun VerifyAddressResponse.toAccountAddress(): AccountAddress? {

    components ?: return null

    // Designator "Apt" and number "4" give "Apt 4"; if either is null the second line stays null.
    val secondaryLocation = if (components.secondaryNumber != null && components.secondaryDesignator != null) {
        "${components.secondaryDesignator} ${components.secondaryNumber}"
    } else null

    // primaryNumber "12" and streetName "Main St" give "12 Main St".
    return AccountAddress(
        streetAddress = "${components.primaryNumber} ${components.streetName}",
        optionalStreetAddress = secondaryLocation,
        city = components.cityName,
        state = components.stateAbbreviation,
        zipCode = components.zipcode
    )
}

private fun AddressComponentsDto.toAccountAddress(): AccountAddress {

    // Each part must pass the ValueUnwrapper.isEmpty check, not just a null check, before the
    // second line is built.
    val secondaryLocation = if (!ValueUnwrapper.isEmpty(secondaryNumber) && !ValueUnwrapper.isEmpty(secondaryDesignator)) {
        "$secondaryDesignator $secondaryNumber"
    } else null

    return AccountAddress(
        streetAddress = "$primaryNumber $streetName",
        optionalStreetAddress = secondaryLocation,
        city = cityName,
        state = stateAbbreviation,
        zipCode = zipcode
    )
}

/**
 * The anonymous TypeToken subclass keeps the full generic type, such as List<AccountAddress>,
 * which a class literal loses; this needs the reified type parameter.
 */
inline fun <reified T> genericType(): Type = object: TypeToken<T>() {}.type

/**
 * Each address is converted only when present; a missing one stays null.
 */
internal fun AccountDetailsResponse.toAccountDetails() = AccountDetails(
    firstName = firstName,
    userName = userName,
    lastName = lastName,
    oleloNumber = oleloNumber,
    phoneNumber = phoneNumber,
    homeAddress = homeAddress?.toAccountAddress(),
    emergencyAddress = emergencyAddress?.toAccountAddress(),
    provisionalAddress = provisionalAddress?.toAccountAddress(),
)