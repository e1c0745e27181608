/*
 * Logs in: the backend checks the user's credentials (HTTP Digest) and answers with a session
 * token.
 */
package common

import retrofit2.Response
import retrofit2.http.POST

interface AuthorizationApi {
    @POST("api/auth/authorize")
    suspend fun authorize(): Response<String>
}
