/*
 * Builds the action parameters for a top search item: which menu actions are active for its
 * publication group, which are unavailable for the user's features, and whether access is in trial
 * mode. Each call reads fresh state from the repositories.
 */
package app.interactor

import account.remote.UserRepository
import app.home2.ActionParams2
import app.magazine.repository.DocumentListsRepository
import app.viewdata.TopSearchViewData
import com.fenrivex.model.common.data.UserFeatures

class TopSearchViewDataBuilder(
    private val documentListsRepository: DocumentListsRepository,
    private val userRepository: UserRepository,
    private val getAccessModeInteractor: AccessModeInteractor
) {
    // Menu item ids: 0 = follow, 2 = share, 3 = hide
    private fun listMissingFeatures(userFeatures: UserFeatures): List<Int> {
        // Ids are appended in the order 0, 2, 3; a user with only the share feature gets [0, 3],
        // and a user with all three features gets an empty list.
        return buildList {
            if (!userFeatures.hasFollowFeature()) {
                this.add(0)
            }

            if (!userFeatures.hasShareFeature()) {
                this.add(2)
            }

            if (!userFeatures.hasHideTitleFeature()) {
                this.add(3)
            }
        }
    }

    /**
     * Only hide (3) and follow (0) get entries, so looking up share (2) returns null.
     */
    private fun buildAccessMap(publicationGroupId: Long): HashMap<Int, Boolean> {
        val accessMap = HashMap<Int, Boolean>()

        accessMap[3] =
            this.documentListsRepository.isHidden(publicationGroupId)
        accessMap[0] =
            this.documentListsRepository.isFollowing(publicationGroupId)

        return accessMap
    }

    fun buildViewData(topSearchViewData: TopSearchViewData): ActionParams2 {
        val accessLevel = this.getAccessModeInteractor.getAccessMode()
        val features = this.userRepository.userFeatures
        val publicationGroupId = topSearchViewData.groupId
        val accessMap = this.buildAccessMap(publicationGroupId)
        val missingFeatures = this.listMissingFeatures(features)

        return ActionParams2(
            topSearchViewData.id,
            publicationGroupId,
            accessMap,
            missingFeatures,
            accessLevel.isTrial
        )
    }
}
