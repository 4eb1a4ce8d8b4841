package com.fenrivex.model.common.data

import e6.c_2

/**
 * Each feature group defaults to a no-arg instance, so none is ever null.
 */
data class UserFeatures(
    @c_2("commonFeatures") val commonFeatures: CommonFeatures = CommonFeatures(),
    @c_2("documentFeatures") val documentFeatures: DocumentFeatures = DocumentFeatures(),
    @c_2("playerFeatures") val playerFeatures: PlayerFeatures = PlayerFeatures()
) {
    /**
     * These checks read only documentFeatures flags.
     */
    fun hasDownloadFeature() = documentFeatures.documentDownload
    fun hasFavoriteFeature() = documentFeatures.documentFavorites
    fun hasFollowFeature() = documentFeatures.documentFollow
    fun hasHideTitleFeature() = documentFeatures.documentHide
    fun hasShareFeature() = documentFeatures.documentShare
}
