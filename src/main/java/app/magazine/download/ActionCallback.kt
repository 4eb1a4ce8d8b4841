/*
 * Supplies the container that presenter subscriptions join and receives mapped errors.
 */
package app.magazine.download

import io.reactivex.disposables.CompositeDisposable
import com.fenrivex.model.common.data.Error

interface ActionCallback {

    val lifecycle: CompositeDisposable

    fun onError2(error: Error)

}
