/*
 * Receives a loaded group or an error, and supplies a disposable container for the load.
 */
package app.magazine.download

import io.reactivex.disposables.CompositeDisposable
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.Group

interface GroupCallback {

    val lifecycle: CompositeDisposable

    fun onError(error: Error)

    fun onGroupLoaded(group: Group)

}
