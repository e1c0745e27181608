/*
 * Runs Retrofit calls built by the caller and turns their outcome into an ApiResult, mapping a
 * successful body through the given ResponseMapper. performRequest judges plain responses by HTTP
 * status alone. performV2Request first checks connectivity, then unwraps an ApiV2Response
 * envelope, reading its errors list from either the error body or a successful body. Both catch
 * every Throwable, so network errors, parse errors and mapper exceptions come back as a Failure
 * instead of escaping.
 */
package com.evrevia.olelo.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrevia.olelo.api.model.ApiV2Response
import common.Clearable
import o.DeviceInfo
import common.ResponseMapper
import retrofit2.Response
import javax.inject.Inject

class RemoteSource @Inject constructor(
    private val connectivityCheck: DeviceInfo,
) : Clearable {
    private val gson = Gson()

    suspend fun <R, T> performRequest(
        mapper: ResponseMapper,
        request: suspend () -> Response<R>
    ): ApiResult<T> = try {
            val response = request.invoke()
            val body = response.body()
            if (response.isSuccessful.not())
                // Only the status code is kept here; the error body's contents are never read.
                if (response.errorBody() != null) {
                    // Received error with response body
                    ApiResult.Failure(response.code())
                } else {
                    // Received error without response body
                    ApiResult.Failure(ApiResult.Failure.fromCode(response.code()))
                }
            else {
                // Received success
                ApiResult.Success(mapper.map<R?, T>(body) as T)
            }

        } catch (throwable: Throwable) {
            // Getting error if there's no internet connectivity or issue with contracts
            ApiResult.Failure(ApiResult.Failure.fromThrowable(throwable))
        }

    suspend fun <R, T> performV2Request(
        mapper: ResponseMapper,
        request: suspend () -> Response<ApiV2Response<R>>
    ): ApiResult<T> {
        // When the device is offline this returns a failure with a fixed code at once, and the
        // request lambda is never invoked.
        if (connectivityCheck.isConnected().not()) {
            return ApiResult.Failure(99999)
        }
        return try {
            val response = request.invoke()
            val body = response.body()
            val errorBody = response.errorBody()
            val errorCode = response.code()
            if (response.isSuccessful.not())
                if (errorBody != null) {
                    // Received error with response body
                    val responseType = object: TypeToken<ApiV2Response<Any>>() {}.type
                    // string() consumes the error body; malformed JSON throws here and ends up in
                    // the catch below as a throwable failure.
                    val apiErrors: ApiV2Response<Any> = gson.fromJson(errorBody.string(), responseType)
                    val apiErrorMessage = apiErrors.errors?.firstOrNull()
                    // Only the first error is reported; with a null or empty list, both the
                    // message and the error code are null.
                    ApiResult.Failure(errorCode, apiErrorMessage?.localErrorMessage, apiErrorMessage?.errorCode)
                } else {
                    // Received error without response body
                    ApiResult.Failure(ApiResult.Failure.fromCode(errorCode))
                }
            else {
                // Received success, but the body may still carry errors
                if(body?.errors.isNullOrEmpty().not())
                {
                    // A 2xx response whose envelope lists errors still fails: status 200 with
                    // errors [e] gives Failure(200, e's message) and no server error code.
                    ApiResult.Failure(errorCode, body?.errors?.firstOrNull()?.localErrorMessage)
                }
                else
                {
                    // A null body or null data reaches the mapper as null.
                    ApiResult.Success(mapper.map<R?, T>(body?.data) as T)
                }
            }

        } catch (throwable: Throwable) {
            // Getting error if there's no internet connectivity or issue with contracts
            ApiResult.Failure(ApiResult.Failure.fromThrowable(throwable))
        }
    }
}
