/*
 * Declares search GET endpoints: document lookups by hash, publication and page search, top
 * searches, location search and following a link. Each query string goes into the q parameter,
 * which Retrofit URL-encodes. Each call returns a Single emitting the raw Response around an
 * ApiResult. Only the page search and the link follower declare the @Cookie:@ header entry.
 */
package api.users

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.Url
import retrofit2.Response
import app.dto.ApiResult
import app.dto.LocationResult
import app.dto.SearchInfoResult
import app.dto.TopSearchResult
import io.reactivex.Single

interface SearchApi {
    @GET("search/dlt")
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
     * Sends documentHash as q to search/dlt; getDocumentPreview sends the same kind of value to
     * search/mlt and parses the same SearchInfoResult type.
     */
    fun getDocument(
        @Query("q") documentHash: String
    ): Single<Response<ApiResult<SearchInfoResult>>>

    @GET("search/mlt")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun getDocumentPreview(
        @Query("q") documentHash: String
    ): Single<Response<ApiResult<SearchInfoResult>>>

    @GET("search/publications")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun search(
        @Query("q") searchField: String
    ): Single<Response<ApiResult<SearchInfoResult>>>

    @GET("search/top-searches")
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
     * Takes no query and returns a list of TopSearchResult rather than the SearchInfoResult the
     * other searches parse.
     */
    fun getTopSearches(): Single<Response<ApiResult<List<TopSearchResult>>>>

    @GET("search/locations")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun searchLocations(
        @Query("q") locationQuery: String
    ): Single<Response<ApiResult<List<LocationResult>>>>

    @GET("search/pages")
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
     * Uses the same query form as search, but against search/pages and with the cookie entry
     * added.
     */
    fun searchWithCookies(
        @Query("q") searchField: String
    ): Single<Response<ApiResult<SearchInfoResult>>>

    @GET("")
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
    fun followLink(
        @Url path: String
    ): Single<Response<ApiResult<SearchInfoResult>>>
}
