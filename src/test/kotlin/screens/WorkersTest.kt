package screens

import android.content.Context
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.fenrivex.AppContainer
import com.fenrivex.model.common.device.translations.UpdateTranslationsWorker
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import testing.AppTestRunner

/** The app's background workers run as WorkManager would start them, against the backend stand-in. */
@RunWith(AppTestRunner::class)
class WorkersTest {

    /** Creates the worker the way WorkManager does, by class name through the default factory (work-testing is not served). */
    private fun worker(type: Class<out ListenableWorker>): ListenableWorker {
        val direct = Executor { it.run() }
        val factory = object : WorkerFactory() {
            // Returning null makes createWorkerWithDefaultFallback build the class reflectively
            // from its name, passing the context and the parameters.
            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) = null
        }
        // The progress and foreground updaters are recording proxies whose calls return null.
        val parameters = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct, EmptyCoroutineContext,
            WorkManagerTaskExecutor(direct), factory,
            RecordingView(ProgressUpdater::class.java).view, RecordingView(ForegroundUpdater::class.java).view,
        )
        return factory.createWorkerWithDefaultFallback(RuntimeEnvironment.getApplication(), type.name, parameters)
    }

    @Test
    fun translationsWorkerLoadsTheBackendsTranslations() {
        val translations = AppContainer.instance.translationsRepository
        val worker = worker(UpdateTranslationsWorker::class.java)
        // get throws a TimeoutException, failing the test, if the work has not finished within 15
        // seconds.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get(15, TimeUnit.SECONDS))
        assertEquals("Account", translations.getText("account_title", "en", false, false))
        assertEquals("Konto", translations.getText("account_title", "de", false, false))
    }
}
