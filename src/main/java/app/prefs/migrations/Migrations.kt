/*
 * Keeps only the migrations whose from and to versions both match exactly.
 */
package app.prefs.migrations

fun List<Migration>.filterByVersion(fromVersion: Int, toVersion: Int): List<Migration> {
    return this.filter { it.getFromVersion() == fromVersion && it.getToVersion() == toVersion }
}
