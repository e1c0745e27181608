/*
 * Exchanges the current session token for a new one, with the account's SIP details.
 */
package app.core

import com.evrevia.olelo.api.model.ExchangeTokenResponse
import retrofit2.http.POST

interface ApiClient {
    @POST("api/auth/exchange")
    suspend fun exchangeToken(): ExchangeTokenResponse
}
