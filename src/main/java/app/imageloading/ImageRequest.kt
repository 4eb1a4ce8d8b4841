/*
 * Loads a non-empty URL into a Glide request; a null or empty URL loads resource id -1.
 */
package app.imageloading

import com.bumptech.glide.RequestBuilder

private fun <T> RequestBuilder<T>.applyUrlOrPlaceholder(url: String?): RequestBuilder<T> =
    if (!url.isNullOrEmpty()) load(url) else load(-1)

fun <T> RequestBuilder<T>.withUrl(url: String?): RequestBuilder<T> = applyUrlOrPlaceholder(url)
