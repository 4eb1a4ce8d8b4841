package com.fenrivex.model.common.data

/**
 * The menu shows only when all four document features are on. Turning any one of them off hides
 * the whole menu.
 */
fun DocumentFeatures.showActionMenu(): Boolean =
    documentFavorites && documentFollow && documentHide && documentShare

fun DocumentFeatures.showPublicationGroupFeatures(): Boolean =
    documentFollow && documentHide && documentShare

fun fullUserFeatures(): UserFeatures {
    return UserFeatures()
}
/**
 * Only the listed flags are switched off. Every other feature keeps its constructor default, as in
 * fullUserFeatures.
 */
fun partnerUserFeatures(): UserFeatures {
    return UserFeatures(
        common = CommonFeatures(
            crosspublish = false,
            folderMaxFollow = false,
            nightModeToggle = false,
            profileSubscriptionInterests = false,
            profileGroups = false,
            profileAdjustFavs = false,
            switchProfilesHint = false,
            userCtaHistory = false
        ),
        document = DocumentFeatures(
            documentShare = false,
            documentShowLicenses = false,
            documentShowMyAffiliateId = false,
            documentShowMyUserId = false,
            documentFullscreen = false,
        ),
        player = PlayerFeatures(
            playerImage360 = false,
        )
    )
}
