package app.documents.dao

import android.content.SharedPreferences
import com.fenrivex.model.common.data.MagazineRelease

/**
 * Keys are "<magazineId>_<profileId>" and map to the release timestamp as a Long.
 */
class MagazineReleaseStore(private val preferences: SharedPreferences) {

    /**
     * Clear all stored magazine releases
     */
    fun clear() = with(preferences.edit()) {
        clear()
        apply()
    }

    /**
     * Set release date timestamp value of a document
     * @param magazineRelease the magazine release to be stored
     * @param profileId the id of the profile
     */
    fun saveRelease(magazineRelease: MagazineRelease, profileId: Long) {
        preferences.edit()
                .putLong("${magazineRelease.magazineId}_${profileId}", magazineRelease.releaseDateTimestamp)
                .apply()
    }

    /**
     * Removes the magazine release entry of a document for the given profile
     */
    fun removeRelease(documentId: String, profileId: Long) {
        // Uses the same key format as saveRelease. Nothing is removed unless documentId equals the
        // magazine id used when saving.
        preferences.edit()
                .remove("${documentId}_${profileId}")
                .apply()
    }

    /**
     * Returns list of magazine releases for the specified profile id
     * @param profileId the id of the profile
     */
    fun getReleases(profileId: Long): List<MagazineRelease> {
        // Magazine ids must not contain '_', because the id is read back as the text before the
        // first '_'. For example, "m42_7" → MagazineRelease("m42", timestamp) for profile 7.
        // Non-Long values are skipped.
        return preferences.all
                .filter { it.key.endsWith("_$profileId") } // only entries of this profile
                .filterValues { it is Long } // only release timestamps
                .mapKeys { it.key.substringBefore('_') } // only magazine id as key
                .mapValues { it.value as Long }
                .map { MagazineRelease(it.key, it.value) } // map to objects
    }
}
