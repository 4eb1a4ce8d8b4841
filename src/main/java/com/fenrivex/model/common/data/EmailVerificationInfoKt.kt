/*
 * Turns deep link parameters into EmailVerificationInfo, or null when either value is incomplete.
 */
package com.fenrivex.model.common.data

import app.deeplink.DeepLinkParams
import app.deeplink.getToken
import app.deeplink.getUserId

fun DeepLinkParams.toEmailVerificationInfoOrNull(): EmailVerificationInfo? {
    val token = getToken()
    val userId = getUserId()
    // An empty token counts as missing, just like null.
    return if (token.isNullOrEmpty() || userId == null) {
        null
    } else {
        EmailVerificationInfo(token, userId)
    }
}
