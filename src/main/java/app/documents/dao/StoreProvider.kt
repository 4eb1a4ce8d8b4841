package app.documents.dao

/**
 * Single access point for this package's stores and DAO.
 */
interface StoreProvider {
    fun getPageProgressStore(): PageProgressStore
    fun getMagazineReleaseStore(): MagazineReleaseStore
    fun getDownloadedDocumentDao(): DownloadedDocumentDao
    fun getPlayerSettingsStore(): PlayerSettingsStore
    fun getPublicationGroupDao(): SessionStore
    fun getSyncStore(): CountryCache
}
