/*
 * Owner-side callbacks for MagazineDocumentPresenter: lifecycle collects its load subscriptions,
 * and it receives load errors or a group.
 */
package app.magazine.download

import io.reactivex.disposables.CompositeDisposable
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.Group

interface MagazineDocumentDelegate {

  val lifecycle: CompositeDisposable

  fun onError(error: Error)

  fun onGroupLoaded(group: Group)
}
