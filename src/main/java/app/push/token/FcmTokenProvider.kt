package app.push.token

import app.connectivity.ConnectivityMonitor
import app.logging.Logger
import com.google.firebase.messaging.FirebaseMessaging
import com.fenrivex.AppContainer
import R4.h_2
import z8.q_2
import z8.r_2
import java.io.IOException

/**
 * The class and getToken are open so getToken can be overridden. The connectivity monitor defaults
 * to the one from AppContainer.
 */
open class FcmTokenProvider(
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance().connectivityMonitor()
) {

  open fun getToken(): q_2<String> {
    // Without a validated connection this fails with an IOException and never reaches
    // FirebaseMessaging.
    return if (!connectivityChecker.isValidated()) {
      q_2.f(IOException())
    } else {
      q_2.b { requestToken(it) }
    }
  }

  private fun requestToken(emitter: r_2<String>) {
    FirebaseMessaging.n().q()
        .b { onTokenComplete(emitter, it) }
  }

  private fun onTokenComplete(emitter: r_2<String>, task: h_2<String>) {
    if (!task.o()) {
      Logger.error("getInstanceId failed ${task.j()}")
      // Both branches check emitter.g() before emitting.
      if (!emitter.g()) {
        emitter.onError(task.j()!!)
      }
    } else {
      task.k()?.let { if (!emitter.g()) emitter.a(it) }
    }
  }

}
