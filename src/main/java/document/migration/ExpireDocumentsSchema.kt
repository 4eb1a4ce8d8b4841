/*
 * Clears the stored PDF folders and then marks every downloaded document as expired, moving data
 * from version 1 straight to version 3. Progress is reported after each document, based on how
 * many have been updated so far out of the total.
 */
package document.migration

import app.download.PdfFileStorage
import app.download.deleteRecursively
import app.downloads.DownloadedDocumentDao
import app.tracking.calculateProgress
import kotlinx.coroutines.runBlocking
import com.fenrivex.model.common.data.DownloadedDocumentState

open class ExpireDocumentsSchema(
	private val fileManager: PdfFileStorage,
	private val documentsRepository: DownloadedDocumentDao,
) : MigrationSchema {

	override val fromVersion = 1

	override val toVersion = 3

	override fun migrate(progressListener: (Int) -> Unit) {
		runBlocking {
			fileManager.pdfCacheDir.deleteRecursively()
			fileManager.pdfDir.deleteRecursively()
			val allDownloads = documentsRepository.getAllDownloads()
			// If there are no downloads, the loop body never runs and the listener is never
			// called. Each document is updated on its own so that progress can be reported after
			// each one.
			for ((index, document) in allDownloads.withIndex()) {
				documentsRepository.updateStates(
					listOf(document),
					DownloadedDocumentState.EXPIRED
				)
				progressListener(calculateProgress(index + 1L, allDownloads.size.toLong()))
			}
		}
	}
}
