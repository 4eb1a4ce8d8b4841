/*
 * Search mode capping NearestPageFinder's distance from the start page at maxStep.
 */
package app.storage

class LimitedMode(val maxStep: Int) : DownloadSourceBase()
