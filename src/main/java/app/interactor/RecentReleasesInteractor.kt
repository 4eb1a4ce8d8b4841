/*
 * Returns the magazine ids of the current profile's downloaded releases from the last three days.
 * The releases are read on the io scheduler when the Single is subscribed.
 */
package app.interactor

import account.remote.UserRepository
import app.downloads.DownloadedDocumentDao
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import io.reactivex.Single

class RecentReleasesInteractor(
    private val userRepository: UserRepository,
    private val documentsRepository: DownloadedDocumentDao,
) {
    fun getRecentReleases(): Single<List<String>> =
        Single.fromCallable {
            // now is read once per subscription, so every release is compared against the same
            // instant.
            val now = System.currentTimeMillis()
            // releases with a known date from the last three days
            val recentReleases = documentsRepository.getMagazineReleases(userRepository.currentProfile.id).filter { magazine ->
                val diff = now - magazine.releaseDateTimestamp
                val timeInSec = TimeUnit.MILLISECONDS.toSeconds(diff)
                // 259,200 seconds is 72 hours. A release 80 hours old gives 288,000 seconds and is
                // dropped. A future date gives a negative difference and is kept.
                magazine.releaseDateTimestamp != -1L && timeInSec < 259_200
            }

            recentReleases.map { magazine -> magazine.magazineId }
        }.subscribeOn(Schedulers.io())
}
