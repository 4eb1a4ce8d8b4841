/*
 * Declares an empty sealed class in the storage package.
 */
package app.storage

sealed class DownloadSourceBase {

}
