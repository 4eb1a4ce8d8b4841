/*
 * Exposes the push token as a Single whose result is delivered on the IO scheduler.
 */
package app.interactor

import app.push.token.FcmTokenProvider
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class PushTokenProvider(
    private val firebaseProvider: FcmTokenProvider
) {
    fun observePushToken(): Single<String>{
        return firebaseProvider.getToken().observeOn(Schedulers.io())
    }
}
