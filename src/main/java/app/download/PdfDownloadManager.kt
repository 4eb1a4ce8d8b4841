/*
 * Wraps a PDF download as a Flowable of DownloadProgress. The download-details URL, auth headers,
 * optional file password and keystore secret key are gathered into a LinearizedDocumentSource. On
 * subscription, the flow emits an initial state and hands that source to PdfiumDownloadManager on
 * the io scheduler. A nested listener forwards the downloader's callbacks into the same emitter
 * and stops forwarding once the subscriber has cancelled. Cancelling the subscription tells the
 * downloader to cancel that same source object.
 */
package app.download

import app.documents2.ApiUrlBuilder
import app.documents2.AuthHeadersProvider
import app.documents2.ProtectedFileTokenProvider
import app.progress2.ProgressListener
import security.KeyStoreHelper
import com.github.barteksc.pdfviewer.PdfiumDownloadManager
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import pdf.source.AbstractDocumentSource
import pdf.source.LinearizedDocumentSource
import timber.log.Timber
import java.io.File
import javax.crypto.SecretKey

/**
 * Downloads PDF documents using [PdfiumDownloadManager].
 */
internal class PdfDownloadManager(
	private val pdfiumDataDownloader: PdfiumDownloadManager,
	private val getPdfDetailsUrlInteractor: ApiUrlBuilder,
	private val getPdfHeadersInteractor: AuthHeadersProvider,
	private val getPdfPasswordInteractor: ProtectedFileTokenProvider,
	private val keyStoreWrapper: KeyStoreHelper
) : FileDownloader {

	private fun createDownloadFlow(
		id: String,
		url: String,
		outputFile: File
	): Flowable<DownloadProgress> {
		// These four lookups run as soon as downloadFile is called, on the caller's thread, not
		// when the Flowable is subscribed.
		val detailsUrl: String = getPdfDetailsUrlInteractor.buildUrl(id)
		val requestHeaders: Map<String, String> = getPdfHeadersInteractor.authHeaders()
		val password: String? = getPdfPasswordInteractor.getTokenForFile(outputFile)
		val secretKey: SecretKey = keyStoreWrapper.getSecretKey()

		val documentSource = LinearizedDocumentSource(
			url,
			detailsUrl,
			requestHeaders,
			outputFile,
			password,
			secretKey
		)
		// LATEST keeps only the newest unconsumed progress item, so a slow subscriber skips
		// intermediate percentages rather than buffering them. subscribeOn(io) moves the blocking
		// download call off the subscriber's thread.
		return Flowable.create<DownloadProgress>({ emitter ->
			emitAndDownload(documentSource, emitter)
		}, BackpressureStrategy.LATEST)
			.doOnCancel { cancelDownload(documentSource) }
			.subscribeOn(Schedulers.io())
	}

	private fun emitAndDownload(
		documentSource: LinearizedDocumentSource,
		emitter: FlowableEmitter<DownloadProgress>
	) {
		// The initial state is pushed before the downloader starts, so subscribers see a first
		// item even if the download fails immediately.
		emitter.onNext(
			DownloadProgress(state = DownloadState.ofInitial(false))
		)

		pdfiumDataDownloader.download(
			documentSource,
			createProgressListener(documentSource, emitter)
		)
	}

	private fun cancelDownload(documentSource: LinearizedDocumentSource) {
		Timber.tag("PdfiumDownloadManager").i("FLOWABLE doOnCancel $documentSource")
		pdfiumDataDownloader.cancelDownload(documentSource)
	}

	private fun createProgressListener(
		documentSource: AbstractDocumentSource,
		emitter: FlowableEmitter<DownloadProgress>
	): DownloadProgressListener {
		return DownloadProgressListener(emitter, documentSource)
	}

	override fun downloadFile(
		id: String,
		url: String,
		outputFile: File,
		reDownloadIfExists: Boolean
	): Flowable<DownloadProgress> {
		return createDownloadFlow(id, url, outputFile)
	}

	/**
	 * Bridges the downloader's progress callbacks into the emitter. Every callback returns early
	 * once the emitter is cancelled, so nothing is emitted after doOnCancel has already cancelled
	 * the download.
	 */
	private class DownloadProgressListener(
		private val emitter: FlowableEmitter<DownloadProgress>,
		private val documentSource: AbstractDocumentSource
	) : ProgressListener {

		override fun onStarted(progress: app.progress2.DownloadProgress) {
			if (emitter.isCancelled) {
				return
			}

			val downloadProgress = DownloadProgress(
				bytesReceived = progress.bytes,
				totalBytes = progress.total,
				progress = progress.percent,
				state = DownloadState.idle
			)
			emitter.onNext(downloadProgress)
		}

		override fun onFinished(progress: app.progress2.DownloadProgress) {
			if (emitter.isCancelled) {
				return
			}

			val downloadProgress = DownloadProgress(
				bytesReceived = progress.bytes,
				totalBytes = progress.total,
				progress = progress.percent,
				state = DownloadState.completed
			)
			emitter.onNext(downloadProgress)
			// The completed progress goes out first, then the stream terminates, so subscribers
			// always receive the final byte counts.
			emitter.onComplete()
		}

		override fun onFailed(e: Exception) {
			if (emitter.isCancelled) {
				return
			}

			// The partial output directory is deleted before the error is signalled, so an error
			// handler that retries starts from an empty location.
			documentSource.outputDir.deleteRecursively()
			emitter.onError(e)
		}
	}
}
