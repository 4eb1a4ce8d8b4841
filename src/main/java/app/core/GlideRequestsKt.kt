package app.core

import com.bumptech.glide.RequestBuilder

// A null or empty URL loads resource id -1 instead.
fun <T> RequestBuilder<T>.applyUrl(url: String?): RequestBuilder<T> =
    applyUrlOrNull(url)

/**
 * Both null and "" take the resource branch.
 */
private fun <T> RequestBuilder<T>.applyUrlOrNull(url: String?): RequestBuilder<T> {
    return if (!url.isNullOrEmpty()) {
        load(url)
    } else {
        // -1 names no resource, so the request ends in its error drawable when one is set.
        load(-1)
    }
}
