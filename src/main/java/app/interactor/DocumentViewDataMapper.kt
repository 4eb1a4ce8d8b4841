/*
 * Builds the ActionParams for a document list item or a magazine from the current access mode,
 * per-item state flags and the actions the user's features disallow. Both builders share the same
 * steps and differ only in which field supplies the id. The flag map and the disabled list use the
 * same integer indices: 0 follow, 1 favorite, 2 share, 3 hide title, 4 download.
 */
package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.UserFeatures
import app.downloads.DownloadedDocumentDao
import app.home2.ActionParams
import app.magazine.repository.DocumentListsRepository
import app.viewdata.DocumentListItemViewData
import app.viewdata.MagazineDocumentViewData

open class DocumentViewDataMapper(
    private val documentListsRepository: DocumentListsRepository,
    private val documentsRepos: DownloadedDocumentDao,
    private val userRepository: UserRepository,
    private val getAccessModeInteractor: AccessModeInteractor
) {

    /**
     * Adds the index of each missing feature in ascending order; a user having only share and
     * download gets [0, 1, 3].
     */
    private fun getDisabledFeatures(userFeatures: UserFeatures): List<Int> =
        ArrayList<Int>().apply {
            if (!userFeatures.hasFollowFeature()) add(0)
            if (!userFeatures.hasFavoriteFeature()) add(1)
            if (!userFeatures.hasShareFeature()) add(2)
            if (!userFeatures.hasHideTitleFeature()) add(3)
            if (!userFeatures.hasDownloadFeature()) add(4)
        }.toList()

    // Keys are the same feature indices as in getDisabledFeatures
    private fun getAccessFlags(magazineId: String, publicationGroupId: Long): HashMap<Int, Boolean> {
        // Only keys 0, 1 and 3 are filled; share and download have no state entry.
        val accessFlags: HashMap<Int, Boolean> = HashMap()
        accessFlags[3] =
            documentListsRepository.isHidden(publicationGroupId)
        accessFlags[0] =
            documentListsRepository.isFollowing(publicationGroupId)
        // Favorite is looked up by the item id, while hidden and following use the publication
        // group id.
        accessFlags[1] =
            documentsRepos.isMagazineFavorite(magazineId)
        return accessFlags
    }

    open fun buildDocumentItemState(
        documentItemViewData: DocumentListItemViewData
    ): ActionParams {
        val accessLevel = getAccessModeInteractor.getAccessMode()
        val features = userRepository.userFeatures
        val id = documentItemViewData.id
        val accessFlags = getAccessFlags(id, documentItemViewData.publicationGroupId)
        val disabledFeatures = getDisabledFeatures(features)
        // isTrial comes from the access mode read at call time, not from the item.
        return ActionParams(
            id,
            accessFlags,
            disabledFeatures,
            accessLevel.isTrial
        )
    }

    open fun buildMagazineState(magazineViewData: MagazineDocumentViewData): ActionParams {
        val accessLevel = getAccessModeInteractor.getAccessMode()
        val features = userRepository.userFeatures
        val id = magazineViewData.documentId
        val accessFlags = getAccessFlags(id, magazineViewData.publicationGroupId)
        val disabledFeatures = getDisabledFeatures(features)
        return ActionParams(
            id,
            accessFlags,
            disabledFeatures,
            accessLevel.isTrial
        )
    }

}
