/*
 * Fetches the push messaging token as an RxJava Single. It fails at once with IOException when
 * connectivity is not validated, and otherwise passes the Firebase task's completion on to the
 * emitter.
 */
package app.push.token

import app.connectivity.ConnectivityMonitor
import app.logging.Logger
import com.google.firebase.messaging.FirebaseMessaging
import com.fenrivex.AppContainer
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException

open class FcmTokenProvider(
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker
) {

  /**
   * Connectivity is checked when getToken is called, not on subscription, while Single.create
   * starts a new token request for each subscriber.
   */
  open fun getToken(): Single<String> {
    return if (!connectivityChecker.isValidated()) {
      Single.error(IOException())
    } else {
      Single.create { requestToken(it) }
    }
  }

  private fun requestToken(emitter: SingleEmitter<String>) {
    FirebaseMessaging.getInstance().token
        .addOnCompleteListener { onTokenComplete(emitter, it) }
  }

  private fun onTokenComplete(emitter: SingleEmitter<String>, task: Task<String>) {
    if (!task.isSuccessful) {
      Logger.error("getInstanceId failed ${task.exception}")
      // Both branches check emitter.isDisposed before emitting.
      if (!emitter.isDisposed) {
        emitter.onError(task.exception!!)
      }
    } else {
      // A successful task with a null result emits nothing, so the Single never completes.
      task.result?.let { if (!emitter.isDisposed) emitter.onSuccess(it) }
    }
  }

}
