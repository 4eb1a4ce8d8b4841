/*
 * Runs the translations sync as a WorkManager job and maps its completion to a success result. Any
 * error from the sync is caught and turned into a failure result, so the Single handed to
 * WorkManager never ends with an error signal.
 */
package com.fenrivex.model.common.device.translations

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.fenrivex.AppContainer
import app.interactor.SyncTranslationsInteractor
import io.reactivex.Single

class UpdateTranslationsWorker(context: Context, workerParameters: WorkerParameters) : RxWorker(context, workerParameters) {

    private val translationsRepository: SyncTranslationsInteractor = AppContainer.instance.updateTranslationsInteractor

    companion object {
        private fun successResult(): ListenableWorker.Result = ListenableWorker.Result.success()
        private fun failureResult(error: Throwable): ListenableWorker.Result = ListenableWorker.Result.failure()
    }

    override fun createWork(): Single<ListenableWorker.Result> {
        return translationsRepository
                .syncTranslations()
                .toSingle { successResult() }
                .onErrorReturn { failureResult(it) }
    }

}
