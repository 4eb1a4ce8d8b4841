package app.profile2

import account.remote.UserRepository
import app.download2.ExpiredDocumentsCleaner
import app.downloads.DownloadedDocumentDao
import com.fenrivex.model.common.data.Profile
import io.reactivex.Completable
import io.reactivex.Single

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
        profiles: Single<List<Profile>>,
        profileId: Long
    ): Completable = profiles
        .flatMapCompletable {
            // once the profile list arrives, remove all downloads of the profile
            documentsRepository.observeDownloads(profileId = profileId)
                .flatMapCompletable {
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
    ): Completable =
        userRepository.deleteProfile(profileId)
            .doOnSuccess { userRepository.saveProfiles(it) }
            .let { deleteDocumentsFor(it, profileId) }
}
