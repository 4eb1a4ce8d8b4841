/*
 * Groups a user's feature flags into common, document and player sets, and its has-methods read
 * single flags from the document set.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 * When the Kotlin constructor is called without a group, that group is filled with a new default
 * instance.
 */
data class UserFeatures(
    @SerializedName("commonFeatures") val commonFeatures: CommonFeatures = CommonFeatures(),
    @SerializedName("documentFeatures") val documentFeatures: DocumentFeatures = DocumentFeatures(),
    @SerializedName("playerFeatures") val playerFeatures: PlayerFeatures = PlayerFeatures()
) {
    fun hasDownloadFeature() = documentFeatures.documentDownload
    fun hasFavoriteFeature() = documentFeatures.documentFavorites
    fun hasFollowFeature() = documentFeatures.documentFollow
    fun hasHideTitleFeature() = documentFeatures.documentHide
    fun hasShareFeature() = documentFeatures.documentShare
}
