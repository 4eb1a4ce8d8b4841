/*
 * Singleton mode telling NearestPageFinder to search until both document ends.
 */
package app.storage

object UnlimitedMode : DownloadSourceBase()
