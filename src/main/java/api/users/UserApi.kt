/*
 * Declares the account, profile, email, tracking and purchase HTTP endpoints as a Retrofit
 * interface. Retrofit builds the implementation from the annotations, so each method maps to one
 * request, and nothing is sent until the returned Single is subscribed or the Call is run. Paths
 * have no leading slash, so they resolve under the base URL's path. Header entries are literal
 * text that Retrofit splits at the first colon, so "@AuthBearer:@" becomes a header named
 * "@AuthBearer" with the value "@". The four methods without that entry are login,
 * loginWithProvider, refresh and logout.
 */
package api.users

import app.dto.AddBookmarkPayload
import app.dto.ChangePasswordPayload
import app.dto.FavoritePayload
import app.dto.FollowingPayload
import app.dto.HiddenTitlePayload
import app.dto.ProfilePayload
import app.dto.ProfileDownloadsResult
import app.dto.ProfileResult
import app.dto.RemoveBookmarkPayload
import app.dto.ResetEmailPayload
import app.dto.SelectProfilePayload
import app.dto.StartDownloadPayload
import app.dto.SubscriptionPayload
import app.dto.UpdateUserPayload
import app.dto.UserAuthPayload
import app.dto.UserAuthRefreshPayload
import app.dto.UserAuthResult
import app.dto.UserResult
import app.dto.VerifyPurchasePayload
import app.dto.ApiResult
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every endpoint repeats its own header list, and X-App-Version and User-Agent are written out in
 * each one. A version bump has to touch every entry, or requests will report mixed versions. Each
 * call except refresh returns a Single wrapping a Retrofit Response, so callers get the HTTP
 * status and error body and not only the parsed ApiResult.
 */
interface UserApi {

    /**
     * Eight methods here POST to users/track with this same header list. The serialized body is
     * the only thing that tells their requests apart.
     */
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @POST("users/track")
    fun addBookmark(
        @Body payload: AddBookmarkPayload,
    ): Single<Response<ApiResult<Unit>>>

    /**
     * Both values fill separate segments, so an id of 42 and a token "t" give
     * users/email/verify/42/t. Path values are URL-encoded, so a "/" inside the token is sent as
     * %2F and stays within one segment.
     */
    @GET("users/email/verify/{id}/{token}")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun sendEmailVerification(
        @Path("id") userId: Long,
        @Path("token") token: String,
    ): Single<Response<ApiResult<Unit>>>

    /**
     * The response is the full profile list, not just the new entry. updateProfile and
     * deleteProfile answer the same way, so a caller can replace its local list with the server's
     * copy after any change.
     */
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @POST("users/profiles")
    fun createProfile(
        @Body payload: ProfilePayload,
    ): Single<Response<ApiResult<List<ProfileResult>>>>

    @Headers("@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json", "X-Platform: android",
        "X-App-Version: 7.4.1", "xAuthCandylandNotRequired:@", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @POST("users/auth")
    fun login(@Body userAuthPayload: UserAuthPayload): Single<Response<ApiResult<UserAuthResult>>>

    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @PUT("users/change-password")
    fun changePassword(
        @Body changePasswordPayload: ChangePasswordPayload,
    ): Single<Response<ApiResult<Unit>>>

    /**
     * The reply has the same UserResult type that fetchUser returns, so it carries the updated
     * user without a second request.
     */
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @PUT("users")
    fun updateUser(@Body payload: UpdateUserPayload): Single<Response<ApiResult<UserResult>>>

    @GET("users/email/resend")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun resendEmailVerification(): Single<Response<ApiResult<Unit>>>


    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @POST("profiles/email/resend/{profile_id}")
    fun resendProfileEmailVerification(
        @Path("profile_id") profileId: Long
    ): Single<Response<ApiResult<Unit>>>

    /**
     * This confirms with a GET on users/reset-email plus the token segment, while changeEmail
     * POSTs to users/reset-email itself.
     */
    @GET("users/reset-email/{token}")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun confirmResetEmail(
        @Path("token") token: String,
    ): Single<Response<ApiResult<Unit>>>

    @DELETE("users/profiles/{id}")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun deleteProfile(
        @Path("id") profileId: Long
    ): Single<Response<ApiResult<List<ProfileResult>>>>

    /**
     * This is the profile-level twin of confirmResetEmail and differs only in the profiles/
     * prefix.
     */
    @GET("profiles/reset-email/{token}")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun confirmProfileEmailReset(@Path("token") token: String): Single<Response<ApiResult<Unit>>>

    /**
     * Unlike the other GET endpoints, this one leaves out Content-Type. No body is sent either
     * way.
     */
    @GET("users")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "X-Platform: android",
        "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun fetchUser(): Single<Response<ApiResult<UserResult>>>

    @GET("users/profiles/{id}")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun fetchProfile(
        @Path("id") profileId: Long,
    ): Single<Response<ApiResult<ProfileResult>>>

    @POST("users/reset-email")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun changeEmail(@Body resetEmailPayload: ResetEmailPayload): Single<Response<ApiResult<Unit>>>

    /**
     * The profile id travels in the path and the changes travel in a ProfilePayload body, the same
     * type that createProfile sends.
     */
    @PUT("users/profiles/{id}")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun updateProfile(
        @Path("id") profileId: Long,
        @Body payload: ProfilePayload,
    ): Single<Response<ApiResult<List<ProfileResult>>>>

    @POST("users/track")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun put(@Body followPayload: FollowingPayload): Single<Response<ApiResult<Unit>>>

    // Social login callback for the given provider.
    @GET("users/mobile/{provider}/callback")
    @Headers("@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json", "X-Platform: android",
        "X-App-Version: 7.4.1", "xAuthCandylandNotRequired:@", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * Retrofit leaves out any query parameter whose value is null. For example, provider "p" with
     * only code "c" gives users/mobile/p/callback?code=c. The provider name is URL-encoded into
     * its segment.
     */
    fun loginWithProvider(
        @Path("provider") providerName: String,
        @Query("access_token") accessToken: String?,
        @Query("code") code: String?,
        @Query("state") deviceState: String?,
    ): Single<Response<ApiResult<UserAuthResult>>>

    @POST("users/track")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * This shares users/track with the other tracking calls, so SelectProfilePayload must
     * serialize to something the server can tell apart from them.
     */
    fun selectProfile(@Body profilePayload: SelectProfilePayload): Single<Response<ApiResult<Unit>>>

    @POST("users/track/batch")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * Gson writes the JsonObject tree exactly as built, so its fields get no compile-time
     * checking. It goes to users/track/batch rather than users/track.
     */
    fun registerDevice(@Body payload: JsonObject): Single<Response<ApiResult<Unit>>>

    @GET("users/downloads/{device_token}")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * The device token is URL-encoded into its path segment, and each list entry is a
     * ProfileDownloadsResult.
     */
    fun downloads(@Path("device_token") deviceToken: String): Single<Response<ApiResult<List<ProfileDownloadsResult>>>>

    @GET("users/profiles")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun fetchProfiles(): Single<Response<ApiResult<List<ProfileResult>>>>

    @PUT("users/subscriptions")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * This is a PUT with an empty ApiResult<Unit> reply, so success can only be read from the
     * status code and the ApiResult fields.
     */
    fun selectSubscriptionPlan(@Body payload: SubscriptionPayload): Single<Response<ApiResult<Unit>>>

    @POST("purchase")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * The path sits at the top level rather than under users/.
     */
    fun verifyPurchase(@Body payload: VerifyPurchasePayload): Single<Response<ApiResult<Unit>>>

    @POST("users/track")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * The body is a raw String. How it is written depends on the converter the Retrofit builder
     * picks for String, so this request may differ in form from the typed payloads sent to the
     * same path.
     */
    fun sendPayload(@Body payload: String): Single<Response<ApiResult<Unit>>>

    @Headers("@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json", "X-Platform: android",
        "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @POST("refresh")
    fun refresh(@Body userAuthRefreshPayload: UserAuthRefreshPayload): Call<ApiResult<UserAuthResult>>

    @POST("users/track")
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    fun removeBookmark(@Body payload: RemoveBookmarkPayload): Single<Response<ApiResult<Unit>>>

    /**
     * The query string is fixed inside the relative URL, so every call sends novalidation=1. It is
     * a DELETE with no body, so the Content-Type entry describes nothing.
     */
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @DELETE("users/delete?novalidation=1")
    fun requestAccountDeletion(): Single<Response<ApiResult<Unit>>>

    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @POST("users/track")
    fun linkDocumentToDevice(@Body payload: StartDownloadPayload): Single<Response<ApiResult<Unit>>>

    /**
     * This POSTs HiddenTitlePayload to users/track as well, and differs from the other tracking
     * calls only by its body.
     */
    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @POST("users/track")
    fun post(@Body hiddenTitlePayload: HiddenTitlePayload): Single<Response<ApiResult<Unit>>>

    /**
     * Only this method carries xAuthRefreshTokenNotSupported. It has no Content-Type because it
     * sends no body.
     */
    @Headers("@AcceptLanguage:@", "Accept: application/json", "xAuthRefreshTokenNotSupported:@", "X-Platform: android",
        "X-App-Version: 7.4.1", "xAuthCandylandNotRequired:@", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    @POST("users/logout")
    fun logout(@Header("Authorization") token: String? = null): Single<Response<ApiResult<Unit>>>

    @Headers("@AuthBearer:@", "@AcceptLanguage:@", "Accept: application/json", "Content-Type: application/json",
        "X-Platform: android", "X-App-Version: 7.4.1", "User-Agent: android/version 7.4.1", "@XLanguage:@")
    /**
     * FavoritePayload is the eighth body type posted to users/track.
     */
    @POST("users/track")
    fun sendFavorite(@Body followPayload: FavoritePayload): Single<Response<ApiResult<Unit>>>
}
