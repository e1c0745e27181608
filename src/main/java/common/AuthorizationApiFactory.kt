/*
 * Creates the log-in client, answering the backend's Digest challenge with the user name and
 * password stored at the moment of creation.
 */
package common

import app.core.ApiServiceBuilder
import app.core.AuthData
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthorizationApiFactory @Inject constructor(
    private val apiServiceBuilder: ApiServiceBuilder,
    private val authData: AuthData,
) {
    fun create(): AuthorizationApi {
        val credentials = Credentials(authData.username, authData.password)
        val client = apiServiceBuilder.clientBuilder(withToken = false)
            .authenticator(DigestAuthenticator(credentials))
            .build()
        return apiServiceBuilder.create(AuthorizationApi::class.java, client)
    }
}
