/*
 * Gathers independent, stateless extensions: list insertion that falls back to appending, flag
 * checks on option strings and lists, byte and stream timing helpers, web addresses picked by
 * language code, release channel tests and lenient string parsing.
 */
package app.tracking

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Inserts at the given position, or appends when the position is past the end.
 */
fun <T> MutableList<T>.insertClamped(position: Int, item: T) {
    // Inserts only when position is an existing index; e.g. with size 3, position 5 appends at
    // index 3 instead of throwing.
    if (this.size - 1 >= position) {
        this.add(position, item)
    }
    else {
        this.add(item)
    }
}

fun String?.hasHideTitle(): Boolean {
    // This is a substring match, so any string containing the marker counts; the list checks below
    // need an exact element.
    return this != null && (this.contains("hide-title"))
}

fun ArrayList<String>?.containsHideTitle(): Boolean {
    return this != null && this.isNotEmpty() && this.contains("hide-title")
}

fun ArrayList<String>?.containsReadLatest(): Boolean {
    return this != null && this.isNotEmpty() && this.contains("read-latest")
}

fun String?.hasUnsubscribe(): Boolean {
    return this != null && this.contains("unsubscribe")
}

fun ArrayList<String>?.containsUnsubscribe(): Boolean {
    return this != null && this.isNotEmpty() && this.contains("unsubscribe")
}

fun ArrayList<String>?.containsViewLatest(): Boolean {
    return this != null && this.isNotEmpty() && this.contains("view-latest")
}

/**
 * Converts the byte number to megabytes
 */
fun Int.toMegabytes(): Int {
    // Divides as a float, then rounds; e.g. 1,572,864 bytes is 1.5 MB and rounds to 2.
    val m = this / (1024f * 1024f)
    return m.roundToInt()
}

/**
 * Delays every item by the given time, one after another.
 */
fun <T> Flowable<T>.delayEach(duration: Long, timeUnit: TimeUnit): Flowable<T> {
    // concatMap subscribes to each delayed one-item stream only after the previous one completes,
    // so items are spaced apart rather than all shifted together.
    return this.concatMap { item -> Flowable.just(item).delay(duration, timeUnit) }
}

fun String.privacyPolicyUrl(): String {
    // Any code other than exactly "de" gets the English page.
    return if (this == "de") {
        "https://www.newsapp.example/news/de/datenschutzerklaerung"
    } else {
        "https://www.newsapp.example/news/en/privacy-policy"
    }
}

fun String.deleteAccountUrl(): String {
    val localeInfo = if (this == "de") "" else ""
    return "https://www.newsapp.example/news/account-overview/delete-user"
}

fun String.helpUrl(): String {
    return if (this == "de") {
        "www.newsapp.example/news/de/hilfe"
    } else {
        "www.newsapp.example/news/en/help"
    }
}

fun String.extractHost(): String {
    // URI throws on malformed input, and a string without a scheme, like a bare host and path, has
    // no host and gives "".
    return URI(this).host ?: ""
}

fun String.privacyUrl(): String {
    return if (this == "de") {
        "https://www.newsapp.example/news/de/datenschutzerklaerung"
    } else {
        "https://www.newsapp.example/news/en/privacy-policy"
    }
}

fun String.newsServiceUrl(): String {
    return if (this == "de") {
        "https://www.newsapp.example/de/news-service"
    } else {
        "https://www.newsapp.example/en/news-service"
    }
}

fun String.termsOfServiceUrl(): String {
    return if (this == "de") {
        "https://www.newsapp.example/news/de/allgemeine-geschaeftsbedingungen"
    } else {
        "https://www.newsapp.example/news/en/terms-of-service"
    }
}

fun String.isBetaChannel(): Boolean {
    return this == "beta"
}

fun String.isDevChannel(): Boolean {
    return this == "dev"
}

fun Disposable?.isNullOrDisposed(): Boolean {
    return this == null || this.isDisposed
}

fun String.isProdChannel(): Boolean {
    return this == "prod"
}

fun String.replaceUnderscoresWithDashes(): String {
    return this.replace('_', '-')
}

/**
 * Returns the substring for the range, or the whole string when it is too short for it.
 */
fun String.safeSubstring(indexRange: IntRange): String {
    // Only the end of the range is checked; e.g. 0..2 gives "Jan" from "January" but returns "Ma"
    // whole.
    return if (this.length > 0 && this.lastIndex >= indexRange.last) this.substring(indexRange) else this
}

/**
 * Parses the string as a number, -1 when it is not one.
 */
fun String.toLongOrMinusOne(): Long {
    return try {
        // Any parse failure, overflow included, maps to -1, as does a literal "-1".
        this.toLong()
    } catch (e: Exception) {
        -1L
    }
}
