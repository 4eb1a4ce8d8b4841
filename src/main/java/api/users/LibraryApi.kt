/*
 * Declares GET endpoints for library lists: by type, the full list, a light variant and an
 * arbitrary link. All four methods declare the same header entries, including @Cookie:@, and
 * return a Single of the raw Response.
 */
package api.users

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Url
import retrofit2.Response
import app.dto.ApiResult
import app.dto.LibraryListResult
import app.dto.LightLibraryListResult
import io.reactivex.Single

interface LibraryApi {

    @GET("libraries/{type}")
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
    fun byType(@Path("type") type: String): Single<Response<ApiResult<List<LibraryListResult>>>>

    @GET("libraries")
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
    fun cookieList(): Single<Response<ApiResult<List<LibraryListResult>>>>

    /**
     * The static query in the relative URL sends a bare light parameter with no value. The
     * response is a single LightLibraryListResult, not a list.
     */
    @GET("libraries?light")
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
    fun lightLibraries(): Single<Response<ApiResult<LightLibraryListResult>>>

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
    fun byLink(@Url path: String): Single<Response<ApiResult<List<LibraryListResult>>>>
}
