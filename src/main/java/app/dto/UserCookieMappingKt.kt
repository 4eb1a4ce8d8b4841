package app.dto

import retrofit2.Response

// Attaches the response's Set-Cookie header values to the auth result.
fun Response<ApiResult<UserAuthResult>>.withCookies(): UserAuthResult? = this.body()?.data?.apply {
    // With no Set-Cookie headers this gives an empty string, so cookies is always set when a
    // result returns.
    cookies = this@withCookies.headers().values("Set-Cookie").joinToString("; ")
}
