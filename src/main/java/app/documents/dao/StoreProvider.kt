/*
 * Lists the stores and DAOs that callers obtain for page progress, releases, documents and
 * settings.
 */
package app.documents.dao

interface StoreProvider {
    val pageProgressStore: PageProgressStore
    val magazineReleaseStore: MagazineReleaseStore
    val downloadedDocumentDao: DownloadedDocumentDao
    val playerSettingsStore: PlayerSettingsStore
    val publicationGroupDao: SessionStore
    val syncStore: CountryCache
}
