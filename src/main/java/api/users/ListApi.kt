/*
 * Declares GET endpoints for document lists, addressed by type, by type and id, for newspapers, or
 * by a caller-supplied URL. All four methods declare the same header entries, and none of them
 * includes @Cookie:@.
 */
package api.users

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import retrofit2.Response
import app.dto.ApiResult
import app.dto.BoxedResult
import app.dto.DocumentListResult
import io.reactivex.Single

interface ListApi {

    @GET("lists/{type}")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun getListsByType(@Path("type") type: String)
            : Single<Response<ApiResult<List<BoxedResult>>>>

    @GET("lists/newspapers")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    /**
     * Here the type travels as a query parameter on the fixed newspapers path, so
     * getNewspapers("daily") requests lists/newspapers?type=daily.
     */
    fun getNewspapers(@Query("type") type: String)
            : Single<Response<ApiResult<DocumentListResult>>>

    @GET("lists/{type}/{id}")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    /**
     * Leaving limit at its default null makes Retrofit omit that query parameter. For example,
     * ("x", "7") requests lists/x/7, and with limit 20 it requests lists/x/7?limit=20.
     */
    fun getListById(
        @Path("type") type: String,
        @Path("id") id: String,
        @Query("limit") limit: Int? = null
    )
            : Single<Response<ApiResult<DocumentListResult>>>

    @GET("")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun getListByPath(@Url path: String): Single<Response<ApiResult<DocumentListResult>>>
}
