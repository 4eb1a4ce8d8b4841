package app.documents.dao

import android.content.SharedPreferences

/**
 * Keys are "<documentId>_<profileId>", so progress is kept per document and profile.
 */
class PageProgressStore(private val preferences: SharedPreferences) {

    /**
     * Clear pageStore and reset all documents to the first page
     */
    fun clear() = with(preferences.edit()) {
        // This clears the whole preferences file, including anything else stored in it.
        clear()
        apply()
    }

    /**
     * Set page value of a document
     * @param documentId the id of the document
     * @param page the page id you want to store
     * @param profileId the id of the profile
     */
    fun savePage(documentId: String, page: Int, profileId: Long) {
        preferences.edit()
                .putInt("${documentId}_$profileId", page)
                .apply()
    }

    /**
     * Get page value of a document
     * @param documentId the id of the document
     * @param profileId the id of the profile
     */
    fun getPage(documentId: String, profileId: Long): Int {
        // Returns 1 when no page was saved for this document and profile.
        return preferences.getInt("${documentId}_$profileId", 1)
    }
}
