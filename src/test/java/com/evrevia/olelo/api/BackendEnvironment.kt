package com.evrevia.olelo.api

import app.core.ApiServiceBuilder
import app.core.AuthData
import app.core.EndpointSettings
import backend.BackendServer
import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.ResponseErrorMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.AuthorizationApiFactory
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

/**
 * Runs the backend stand-in on free ports for one test, points the app's endpoint settings at it
 * and builds the app's API objects against it.
 */
class BackendEnvironment : ExternalResource() {
    lateinit var server: BackendServer
    lateinit var authData: AuthData
    lateinit var builder: ApiServiceBuilder

    override fun before() {
        server = BackendServer.start(0, 0)
        System.setProperty(EndpointSettings.PROPERTY_BASE_URL, server.baseUrl())
        System.setProperty(EndpointSettings.PROPERTY_CAPTIONS_URL, server.captionsUrl())
        authData = AuthData(RuntimeEnvironment.getApplication())
        builder = ApiServiceBuilder(EndpointSettings(), authData)
    }

    override fun after() {
        server.stop()
        System.clearProperty(EndpointSettings.PROPERTY_BASE_URL)
        System.clearProperty(EndpointSettings.PROPERTY_CAPTIONS_URL)
    }

    /** Logs in through the app's log-in API and keeps the token, as the log-in service does. */
    fun logIn(email: String, password: String): Response<String> = runBlocking {
        authData.setUsername(email)
        authData.setPassword(password)
        val response = AuthorizationApiFactory(builder, authData).create().authorize()
        response.body()?.let { authData.setToken(it) }
        response
    }

    /** An account made at the stand-in, logged in. */
    fun loggedInAccount(email: String = "kai@example.com", password: String = PASSWORD): String {
        server.addAccount(email, password, "Kai", "Akana", "8085550100")
        check(logIn(email, password).isSuccessful)
        return email
    }

    /** The first error of an error body, read the way the app's RemoteSource reads it. */
    fun firstError(response: Response<*>): ResponseErrorMessage? {
        val type = object : TypeToken<ApiV2Response<Any>>() {}.type
        val envelope: ApiV2Response<Any> = Gson().fromJson(response.errorBody()!!.string(), type)
        return envelope.errors?.firstOrNull()
    }

    companion object {
        const val PASSWORD = "secret-pass-1"
    }
}
