/*
 * Converts Retrofit responses wrapping ApiResult into RxJava results. On failure it throws
 * ErrorException holding an error parsed from the error body with Gson. It also parses raw error
 * and auth JSON and builds a bearer header value.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import app.dto.ApiResult
import app.dto.UserAuthResult
import com.fenrivex.model.common.network.util.ErrorException
import okhttp3.Headers
import retrofit2.Response
import io.reactivex.Completable
import io.reactivex.Single

fun <T : Any> Response<ApiResult<T>>.toApiMessageError(gson: Gson): ApiMessageError {
    val apiError = extractError(gson, this)
    // A missing or null error body yields the defaults "400" and "Unknown error.".
    val errorCode = apiError?.code ?: "400"
    val errorMessage = apiError?.message ?: "Unknown error."
    val errors = apiError?.errors

    // The list form is used only when the parsed errors are non-empty.
    return if (!errors.isNullOrEmpty())
        ApiMessageListError(
            code = errorCode,
            message = errorMessage,
            errors = errors
        )
    else
        ApiMessageError(code = errorCode, message = errorMessage)
}

fun <T : Any> Single<Response<ApiResult<T>>>.toCompletable(gson: Gson): Completable {
    return flatMapCompletable {
        Completable.fromAction {
            // Throwing inside fromAction makes the Completable fail with the ErrorException, while
            // successful responses complete.
            if (!it.isSuccessful) {
                val error = it.toApiMessageError(gson)
                throw ErrorException(error)
            }
        }
    }
}

fun <T : Any> Single<Response<ApiResult<T>>>.dataOf(gson: Gson) = map {
    // A null body or null data, even on a successful response, becomes an error.
    it.body()?.data ?: throw ErrorException(it.toApiMessageError(gson))
}

fun <T : Any> Single<Response<ApiResult<T>>>.messageOf(gson: Gson) = map {
    it.body()?.message ?: throw ErrorException(it.toApiMessageError(gson))
}

private fun <T : Any> extractError(gson: Gson, result: Response<ApiResult<T>>): ApiResult<*>? {
    return gson.fromJson(result.errorBody()?.string(), ApiResult::class.java)
}

fun Gson.parseError(result: String): ApiResult<*>? {
    return fromJson(result, ApiResult::class.java)
}

fun Gson.parseAuthResult(result: String, headers: Headers): UserAuthResult? {
    val type = object : TypeToken<ApiResult<UserAuthResult>>() {}.type

    return try {
        val authResult = fromJson<ApiResult<UserAuthResult>>(result, type).data!!
        // All Set-Cookie values are joined with "; " into one string.
        authResult.cookies = headers.values("Set-Cookie").joinToString("; ")
        authResult
    } catch (e: Exception) {
        return null
    }
}

fun String.toBearerHeader() = "Bearer $this"
