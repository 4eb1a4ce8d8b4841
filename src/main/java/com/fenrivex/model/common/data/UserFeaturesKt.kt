/*
 * Derives menu visibility from document feature flags and builds preset UserFeatures; both
 * visibility checks require documentShare, so both return false for the partner preset.
 */
package com.fenrivex.model.common.data

fun DocumentFeatures.showActionMenu(): Boolean =
    documentFavorites && documentFollow && documentHide && documentShare

fun DocumentFeatures.showPublicationGroupFeatures(): Boolean =
    documentFollow && documentHide && documentShare

fun fullUserFeatures(): UserFeatures {
    return UserFeatures()
}
/**
 * Only documentShare is overridden; every other flag keeps its constructor default.
 */
fun partnerUserFeatures(): UserFeatures {
    return UserFeatures(
        commonFeatures = CommonFeatures(),
        documentFeatures = DocumentFeatures(
            documentShare = false,
        ),
        playerFeatures = PlayerFeatures()
    )
}
