package app.documents.dao

import android.content.SharedPreferences

/**
 * Each setting is keyed by its prefix plus the profile id, for example "playerScrollMode_7".
 */
class PlayerSettingsStore(private val preferences: SharedPreferences) {

    /**
     * Clear all stored player settings
     */
    fun clear() = with(preferences.edit()) {
        // This clears the whole preferences file, so the settings of every profile are lost.
        clear()
        apply()
    }

    /**
     * Set scroll direction of a player
     * @param profileId the id of the profile
     * @param playerScrollDirection the value of the scroll direction
     */
    fun setScrollDirection(profileId: Long, playerScrollDirection: Int) {
        preferences.edit()
                .putInt("$KEY_SCROLL_DIRECTION_PREFIX${profileId}", playerScrollDirection)
                .apply()
    }

    /**
     * Get scroll direction of a player
     * @param profileId the id of the profile
     * @return the scroll direction value
     */
    fun getScrollDirection(profileId: Long): Int {
        // Returns 1 when no direction was saved for this profile.
        return preferences.getInt(
                "$KEY_SCROLL_DIRECTION_PREFIX${profileId}",
                1
        )
    }

    /**
     * Set scroll mode of a player
     * @param profileId the id of the profile
     * @param playerScrollMode the value of the scroll mode
     */
    fun setScrollMode(profileId: Long, playerScrollMode: Int) {
        preferences.edit()
                .putInt("$KEY_SCROLL_MODE_PREFIX${profileId}", playerScrollMode)
                .apply()
    }

    /**
     * Get scroll mode of a player
     * @param profileId the id of the profile
     * @return the scroll mode value
     */
    fun getScrollMode(profileId: Long): Int {
        // Returns 1 when no mode was saved for this profile.
        return preferences.getInt(
                "$KEY_SCROLL_MODE_PREFIX${profileId}",
                1
        )
    }

    /**
     * The prefixes differ, so the direction and mode of the same profile never share a key.
     */
    private companion object {

        const val KEY_SCROLL_DIRECTION_PREFIX = "playerScrollDirection_"
        const val KEY_SCROLL_MODE_PREFIX = "playerScrollMode_"
    }
}
