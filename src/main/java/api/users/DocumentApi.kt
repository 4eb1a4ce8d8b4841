/*
 * Fetches a single document by id and offers a helper that builds the matching details path.
 */
package api.users

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.Response
import app.dto.ApiResult
import app.dto.MagazineDocumentResult
import io.reactivex.Single

interface DocumentApi {

    companion object {
        /**
         * Interpolates the id without escaping; for id "42" it returns "documents/42/details".
         */
        fun detailsPath(id: String): String = "documents/$id/details"
    }

    @GET("documents/{id}")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "@Cookie:@",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    /**
     * Retrofit substitutes documentId into {id} and URL-encodes it.
     */
    fun getDocument(@Path("id") documentId: String)
            : Single<Response<ApiResult<MagazineDocumentResult>>>
}
