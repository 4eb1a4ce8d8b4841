/*
 * Saves a magazine release for a profile from the work input data, and reports success whether or
 * not anything was saved.
 */
package com.fenrivex.model.common.device.pushnotifications

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.MagazineRelease

class SaveNewReleasedMagazineWorker(
        context: Context,
        workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val downloadedDocumentDao = AppContainer.instance.documentsRepository

    override fun doWork(): ListenableWorker.Result {

        val magazineId = inputData.getString("document_id")
        val magazineReleaseMs = inputData.getString("released_at_ms")?.toLongOrNull()
        val currentProfileId = inputData.getString("profile_id")?.toLongOrNull()

        // All three values are needed, and the release time and profile id must parse as Long. For
        // example, "abc" for released_at_ms leaves magazineReleaseMs null, so nothing is inserted.
        // Because the work still succeeds, WorkManager does not retry it.
        if (magazineId != null && magazineReleaseMs != null && currentProfileId != null) {
            val magazineRelease = MagazineRelease(
                    magazineId,
                    magazineReleaseMs
            )

            downloadedDocumentDao.insertMagazineRelease(magazineRelease, currentProfileId)
        }

        return ListenableWorker.Result.success()
    }
}
