/*
 * Removes the new-release badge for one magazine, scoped to the current user's id from the user
 * repository.
 */
package app.interactor

import account.remote.UserRepository
import app.downloads.DownloadedDocumentDao

class MagazineLibraryAdder(
        private val userRepository: UserRepository,
        private val documentsRepository : DownloadedDocumentDao
) {

    fun removeNewReleaseBadge(magazineId: String) {
        documentsRepository.removeMagazineRelease(magazineId, userRepository.user.id)
    }
}
