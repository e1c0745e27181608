package core

import app.core.EndpointSettings
import com.google.gson.Gson
import com.quasavo.ucm.ApiClient
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The consent SDK's HTTP calls. Paths are resolved against the app's endpoint setting (the
 * backend it talks to) unless overrideApiUrl set another base. Each call runs asynchronously and
 * reports (success, body): success for a 2xx status, the body text or the error's message.
 */
object ComponentManager {
    private val client = OkHttpClient()
    private val gson = Gson()

    @Volatile
    private var overrideUrl: String? = null

    private fun baseUrl(): String = (overrideUrl ?: EndpointSettings().getBaseUrl()).trimEnd('/')

    fun overrideApiUrl(baseUrl: String) {
        overrideUrl = baseUrl
    }

    fun resetToDefaultUrl() {
        overrideUrl = null
    }

    /** Cancels the calls still running. */
    fun cleanup() {
        client.dispatcher.cancelAll()
    }

    fun get(path: String, onResult: (Boolean, String?) -> Unit) = send(request(path).get(), onResult)

    fun post(path: String, body: Any, onResult: (Boolean, String?) -> Unit) =
        send(request(path).post(gson.toJson(body).toRequestBody("application/json".toMediaType())), onResult)

    fun postMultipart(path: String, body: MultipartBody, onResult: (Boolean, String?) -> Unit) =
        send(request(path).post(body as RequestBody), onResult)

    private fun request(path: String): Request.Builder {
        val builder = Request.Builder().url(baseUrl() + "/" + path.trimStart('/'))
        ApiClient.appId?.let { builder.header("AppId", it) }
        ApiClient.clientId?.let { builder.header("ClientId", it) }
        return builder
    }

    private fun send(builder: Request.Builder, onResult: (Boolean, String?) -> Unit) {
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = onResult(false, e.message)

            override fun onResponse(call: Call, response: Response) =
                response.use { onResult(it.isSuccessful, it.body?.string()) }
        })
    }
}
