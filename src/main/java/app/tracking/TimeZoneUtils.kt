/*
 * Looks up the UTC time zone by its ID on each call.
 */
package app.tracking

import java.util.TimeZone

fun utc(): TimeZone = TimeZone.getTimeZone("UTC")
