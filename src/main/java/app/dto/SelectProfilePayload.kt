/*
 * Builds the request body that selects a user profile, stamped with the current epoch-millisecond
 * time.
 */
package app.dto

import com.google.gson.annotations.SerializedName

/**
 * The constructor is private, so newSelect is the only way to build an instance.
 */
data class SelectProfilePayload private constructor(
        @SerializedName("profile_id")
        private val profileId: Long,
        @SerializedName("timestamp")
        private val timestamp: Long,
        @SerializedName("type")
        private val type: String,
        @SerializedName("push_token")
        private val pushToken: String?

) {

    companion object {

        /**
         * The push token is passed through exactly as given, null included.
         */
        fun newSelect(profileId: Long, pushToken: String?): SelectProfilePayload = SelectProfilePayload(
                profileId = profileId,
                timestamp = System.currentTimeMillis(),
                type = "user_profile_select",
                pushToken = pushToken
        )
    }
}
