/*
 * Declares read-only Retrofit GET endpoints for reference data: countries, rubrics, profile
 * avatars, plans and app translations. Each call yields a Single that emits the raw Response,
 * leaving status checks and unwrapping of the ApiResult envelope to the caller.
 */
package api.users

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.Response
import app.dto.ApiResult
import app.dto.CountryResult
import app.dto.PlanResult
import app.dto.ProfileAvatarResult
import app.dto.RubricResult
import com.fenrivex.model.common.data.text.Translations
import io.reactivex.Single

interface DataApi {
    @GET("datas/countries")
    @Headers(
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun getCountries(): Single<Response<ApiResult<List<CountryResult>>>>

    @GET("datas/rubrics")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun getRubrics(): Single<Response<ApiResult<List<RubricResult>>>>

    @GET("datas/avatars")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun getProfileAvatars(): Single<Response<ApiResult<List<ProfileAvatarResult>>>>

    @GET("datas/plans")
    @Headers(
        "@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "X-Platform: android",
        "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1",
        "@XLanguage:@"
    )
    fun getPlans(): Single<Response<ApiResult<List<PlanResult>>>>

    @GET("datas/app-translations")
    @Headers("X-Platform: android", "X-App-Version: 7.4.1")
    fun getTranslations(): Single<Response<ApiResult<Translations>>>
}
