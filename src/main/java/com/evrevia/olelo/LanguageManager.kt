/*
 * Keeps a cached list of supported recognition languages and the selected language code, loaded
 * through two lazily built APIs: the pre-auth API for the list and the regular API for the
 * selection. The callback methods enqueue a request, update the cache in the response handler, and
 * then call the caller's callback. Any HTTP error or transport failure passes null or false.
 * matchLocaleWhenReady chains these steps: fetch the list if needed, fetch the selection, choose
 * the best entry for the device locale, and save it. setSelectedLanguage is a suspend alternative
 * that reports the outcome as a Result.
 */
package com.evrevia.olelo

import com.evrevia.olelo.api.model.GetRecoLanguageResponse
import com.evrevia.olelo.api.model.SetRecoLanguageRequest
import com.evrevia.olelo.api.model.SupportedLanguage
import com.evrevia.olelo.api.model.SupportedLanguages

import java.util.Locale

import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import retrofit2.Response as ApiResult
import common.Clearable
import app.core.Logger
import app.core.OleloApi
import app.core.OleloApiFactory
import core.OleloPreAuthApi
import core.OleloPreAuthApiFactory

import okhttp3.ResponseBody as o_2
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LanguageManager @Inject constructor(
    private val oleloApiFactory: OleloApiFactory,
    private val oleloPreAuthApiFactory: OleloPreAuthApiFactory
) : Clearable {
    /**
     * Stays null until a fetch succeeds, and also after a successful response whose body is null;
     * matchLocaleWhenReady treats null as "fetch first".
     */
    private var supportedLanguages: List<SupportedLanguage>? = null
    private var selectedLanguageCode: String? = null
    /**
     * The factory is only called on first access to api, and at most once, since Kotlin's default
     * lazy is synchronized.
     */
    private val apiLazy = lazy { createApi() }
    private val api: OleloApi
        get() = apiLazy.value
    private val preAuthApiLazy = lazy { createPreAuthApi() }
    val preAuthApi: OleloPreAuthApi
        get() = preAuthApiLazy.value

    val selectedLanguage: String?
        get() = selectedLanguageCode

    private fun createApi(): OleloApi {
        return oleloApiFactory.create()
    }

    private fun createPreAuthApi(): OleloPreAuthApi {
        return oleloPreAuthApiFactory.create()
    }

    /**
     * The callback gets the new code on success, which can itself be null if the body or field is
     * null, and null on an error status or failure, so null alone does not tell these cases apart.
     */
    fun fetchSelectedLanguage(onUpdateComplete: ((String?) -> Unit)?) {
        Logger.d("fetchSelectedLanguage")
        api.getRecoLanguage().enqueue(object: ApiCallback<GetRecoLanguageResponse> {
            override fun onResponse(call: ApiCall<GetRecoLanguageResponse>, response: ApiResult<GetRecoLanguageResponse>) {
                if(response.isSuccessful()) {
                    selectedLanguageCode = response.body()?.recoLanguage
                    Logger.d("selectedLanguageCode: $selectedLanguage")
                    onUpdateComplete?.invoke(selectedLanguage)
                } else {
                    reportResponseError(response)
                    onUpdateComplete?.invoke(null)
                }
            }

            override fun onFailure(call: ApiCall<GetRecoLanguageResponse>, t: Throwable) {
                reportFailure(t)
                onUpdateComplete?.invoke(null)
            }
        })
    }

    /**
     * The cache is replaced only on a successful response; errors and failures leave the previous
     * list in place and hand null to the receiver.
     */
    fun fetchSupportedLanguages(listReceiver: ((List<SupportedLanguage>?) -> Unit)?) {
        preAuthApi.getSupportedLanguages().enqueue(object: ApiCallback<SupportedLanguages> {
            override fun onResponse(call: ApiCall<SupportedLanguages>, response: ApiResult<SupportedLanguages>) {
                if(response.isSuccessful()) {
                    supportedLanguages = response.body()?.languages
                    listReceiver?.invoke(supportedLanguages)
                } else {
                    reportResponseError(response)
                    listReceiver?.invoke(null)
                }
            }

            override fun onFailure(call: ApiCall<SupportedLanguages>, t: Throwable) {
                reportFailure(t)
                listReceiver?.invoke(null)
            }
        })
    }

    /**
     * postRetrieve runs after both requests have finished, whether or not either one succeeded.
     */
    fun fetchSupportedLanguagesThen(postRetrieve: Runnable? = null) {
        // once the supported languages are loaded, fetch the selected language, then run the callback
        fetchSupportedLanguages { fetchSelectedLanguage { postRetrieve?.run() } }
    }

    /**
     * Tries three tiers in turn: exact language-country string, then language prefix, then any
     * entry starting with "en". For example, with device language "en", country "AU" and entries
     * "en-GB" and "en-US", "en-AU" matches nothing, so the prefix tier picks "en-GB".
     */
    fun matchDeviceLocale(postMatch: Runnable?) {
        val language = Locale.getDefault().language
        val countryCode = Locale.getDefault().country

        // attempt to find an exact match via language + country code, for example, "en-us" or "en-gb"
        var match = supportedLanguages?.firstOrNull { it.Locale == "$language-$countryCode" }
        match?.let {
            Logger.i("Found supported language exact match of ${it.Locale}")
        }?:run {
            // if an exact match couldn't be found, attempt to find a match by language id only
            match = supportedLanguages?.firstOrNull { it.Locale.startsWith(language) }
            match?.let {
                Logger.i("Found supported language match by language prefix only ${it.Locale}")
            }?:run {
                // if that doesn't give us a match, attempt to find any locale starting with "en", aka English
                match = supportedLanguages?.firstOrNull { it.Locale.startsWith("en") }
                // Logged even when no English entry exists either, in which case match stays null.
                Logger.w("Couldn't find any supported language match for ${language}_$countryCode. Defaulting to English")
            }
        }

        // With no match, including an empty or null list, postMatch still runs and nothing is
        // saved.
        match?.let {
            saveLanguage(it.Locale, RunnableCallbackAdapter(postMatch))
        }?:run {
            postMatch?.run()
        }
    }

    fun matchLocaleWhenReady(postMatch: Runnable? = null) {
        if(supportedLanguages == null) {
            fetchSupportedLanguagesThen(Runnable { matchDeviceLocale(postMatch) })
        } else {
            matchDeviceLocale(postMatch)
        }
    }

    interface ResultCallback {
        fun onComplete(wasSuccessful: Boolean)
    }

    /**
     * Ignores wasSuccessful, so the runnable runs after a successful save and after a failed one
     * alike.
     */
    class RunnableCallbackAdapter(val runnable: Runnable?): ResultCallback {
        override fun onComplete(wasSuccessful: Boolean) {
            runnable?.run()
        }
    }

    /**
     * When locale equals the cached selection, the callback completes with true at once, without a
     * request. On error or failure the cached code is left unchanged.
     */
    fun saveLanguage(locale: String, callback: ResultCallback) {
        if(locale == selectedLanguageCode)
            callback.onComplete(true)
        else
            api.setRecoLanguage(SetRecoLanguageRequest(locale)).enqueue(object: ApiCallback<o_2> {
                override fun onResponse(call: ApiCall<o_2>, response: ApiResult<o_2>) {
                    if(response.isSuccessful()) {
                        selectedLanguageCode = locale
                        Logger.d("selectedLanguageCode: $locale")
                        callback.onComplete(true)
                    }else{
                        callback.onComplete(false)
                        reportResponseError(response)
                    }
                }

                override fun onFailure(call: ApiCall<o_2>, t: Throwable) {
                    callback.onComplete(false)
                    reportFailure(t)
                }
            })
    }

    /**
     * A non-success status becomes a RuntimeException carrying the status code, and any Throwable
     * thrown by the call is also returned as a failure. The cache changes only on success.
     */
    suspend fun setSelectedLanguage(languageCode: String): Result<Unit> {
        try {
            val response = api.updateRecoLanguage(SetRecoLanguageRequest(languageCode))
            if(response.isSuccessful()) {
                selectedLanguageCode = languageCode
                Logger.d("selectedLanguageCode: $languageCode")
                return Result.success(Unit)
            } else {
                Logger.w("something went wrong while setting language: ${response.message()}")
                return Result.failure(RuntimeException("something went wrong while setting language: ${response.code()}"))
            }
        } catch(any: Throwable) {
            Logger.e(any)
            return Result.failure(any)
        }
    }

    companion object

    private fun reportFailure(throwable: Throwable) {
        Logger.e(throwable)
    }

    /**
     * Generic so it can log results of any body type, including o_2.
     */
    private fun <T> reportResponseError(response: ApiResult<T>) {
        Logger.e("Request failed: ${response.code()} ${response.message()}")
    }
}
