/*
 * Uploads a log archive to the address the backend asked for.
 */
package common

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface LogApi {
    @Multipart
    @POST
    suspend fun upload(@Url url: String, @Part logs: MultipartBody.Part): Response<ResponseBody>
}
