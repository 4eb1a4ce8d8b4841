/*
 * Rx Single extensions that unwrap a retrofit Response of ApiResult into a UserAuthResult through
 * withCookies. When withCookies yields null, the Single fails with an ErrorException built by
 * toApiMessageError. mapResponse delegates to the private mapUnwrapped, which behaves the same as
 * mapResponseOrThrow.
 */
package app.auth

import retrofit2.Response
import app.dto.ApiResult
import app.dto.UserAuthResult
import app.dto.withCookies
import com.fenrivex.model.common.network.util.ErrorException
import com.google.gson.Gson
import unnamed.toApiMessageError
import io.reactivex.Single

internal fun Single<Response<ApiResult<UserAuthResult>>>.mapResponse(gson: Gson) = mapUnwrapped(gson)

internal fun Single<Response<ApiResult<UserAuthResult>>>.mapResponseOrThrow(gson: Gson): Single<UserAuthResult> {
    return map {
        it.withCookies() ?: throw ErrorException(it.toApiMessageError(gson))
    }
}

private fun Single<Response<ApiResult<UserAuthResult>>>.mapUnwrapped(gson: Gson): Single<UserAuthResult> {

    return map {
        val withCookies: UserAuthResult = it.withCookies() ?: throw ErrorException(it.toApiMessageError(gson))
        return@map withCookies
    }
}
