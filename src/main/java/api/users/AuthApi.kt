/*
 * Describes the session endpoints as Retrofit requests: loading init data, registering a guest,
 * obtaining an auth result and posting a state payload. Retrofit serializes each @Body payload to
 * JSON and parses responses into the ApiResult envelope. The methods hold no state and do not call
 * one another.
 */
package api.users

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.Call
import retrofit2.Response
import app.dto.ApiResult
import app.dto.CandylandAuthPayload
import app.dto.InitUserResult
import app.dto.StatePayload
import app.dto.StateResult
import app.dto.UserAuthResult
import app.dto.UserRegisterPayload
import io.reactivex.Single

interface AuthApi {

    @GET("users/init")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json",
        "Content-Type: application/json", "X-Platform: android", "X-App-Version: 7.4.1",
        "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * Wrapping the body in Response means an HTTP error status still emits a value, with
     * isSuccessful false; the Single errors only when no response arrives, such as on a network
     * failure.
     */
    fun fetchConfig(): Single<Response<ApiResult<InitUserResult>>>

    @POST("guests/mobile/register")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json",
        "Content-Type: application/json", "X-Platform: android", "X-App-Version: 7.4.1",
        "xAuthCandylandNotRequired:@", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun register(@Body userRegisterPayload: UserRegisterPayload): Single<Response<ApiResult<UserAuthResult>>>

    @POST("auth/mobile/access")
    @Headers(
        "@AcceptLanguage:@",
        "Accept: application/json",
        "Content-Type: application/json", "X-Platform: android", "X-App-Version: 7.4.1",
        "xAuthCandylandNotRequired:@", "User-Agent: android/version 7.4.1", "@XLanguage:@"
    )
    fun candylandAuth(@Body candylandAuthPayload: CandylandAuthPayload): Call<ApiResult<UserAuthResult>>

    @POST("auth/init/state")
    @Headers("@AuthBearer:@",
        "@AcceptLanguage:@",
        "Accept: application/json",
        "Content-Type: application/json", "X-Platform: android", "@XLanguage:@")
    /**
     * Declares neither the X-App-Version nor the User-Agent header that the other three methods
     * carry.
     */
    fun postCounter(@Body statePayload: StatePayload): Single<Response<ApiResult<StateResult>>>
}
