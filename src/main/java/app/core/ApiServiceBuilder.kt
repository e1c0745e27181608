/*
 * Builds the app's backend services: JSON through Gson, 60-second timeouts, one cookie jar for
 * the whole app (it carries the sign-up and password-reset sessions from one step to the next),
 * and the session token as a bearer header once the user has one.
 */
package app.core

import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

@Singleton
class ApiServiceBuilder @Inject constructor(
    private val endpointSettings: EndpointSettings,
    private val authData: AuthData,
) {
    private val cookieJar = SessionCookieJar()

    /** [withToken] false leaves the Authorization header to the caller, as the log-in does. */
    fun clientBuilder(
        connectSeconds: Long = 60,
        readSeconds: Long = 60,
        writeSeconds: Long = 60,
        withToken: Boolean = true,
    ): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectSeconds, TimeUnit.SECONDS)
            .readTimeout(readSeconds, TimeUnit.SECONDS)
            .writeTimeout(writeSeconds, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
        if (withToken) {
            builder.addInterceptor { chain ->
                val token = authData.token
                val request = chain.request()
                chain.proceed(
                    if (token.isNullOrEmpty()) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
        }
        return builder.addInterceptor(
            HttpLoggingInterceptor { Timber.tag("http").d(it) }.setLevel(HttpLoggingInterceptor.Level.BASIC)
        )
    }

    fun <T> create(service: Class<T>, client: OkHttpClient = clientBuilder().build()): T =
        Retrofit.Builder()
            .baseUrl(endpointSettings.getBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)

    /** Keeps cookies in memory for as long as the app runs; expired ones are dropped when read. */
    private class SessionCookieJar : CookieJar {
        private val cookies = mutableListOf<Cookie>()

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            for (cookie in cookies) {
                this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
                this.cookies.add(cookie)
            }
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val now = System.currentTimeMillis()
            cookies.removeAll { it.expiresAt < now }
            return cookies.filter { it.matches(url) }
        }
    }
}
