package app.profile2

import account.remote.UserRepository
import app.download2.ExpiredDocumentsCleaner
import app.downloads.DownloadedDocumentDao
import com.fenrivex.model.common.data.Profile
import z8.b_2
import z8.q_2

/**
 * An interactor that deletes all locally downloaded documents of a profile.
 */
class ProfileDocumentsDeleter(
    private val userRepository: UserRepository,
    private val documentsRepository: DownloadedDocumentDao,
    private val removeDocumentInteractor: ExpiredDocumentsCleaner
) {

    /**
     * The profile list is never read here; only profileId decides which downloads are removed.
     */
    private fun deleteDocumentsFor(
        profiles: q_2<List<Profile>>,
        profileId: Long
    ): b_2 = profiles
        .i {
            // once the profile list arrives, remove all downloads of the profile
            documentsRepository.observeDownloads(profileId = profileId)
                .i {
                    // The downloads observed for this profile are handed to the cleaner together.
                    removeDocumentInteractor.deleteDocuments(it)
                }
        }

    /**
     * Deletes the locally downloaded documents of a profile and updates the profile list.
     *
     * @param profileId The ID of the profile.
     * @return A Completable that completes when both steps succeed, or fails if either of
     * them fails.
     */
    fun deleteProfileDocuments(
        profileId: Long
    ): b_2 =
        userRepository.deleteProfile(profileId)
            .e { userRepository.saveProfiles(it) }
            .let { deleteDocumentsFor(it, profileId) }
}
