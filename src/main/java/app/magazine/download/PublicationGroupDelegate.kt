/*
 * Owner callbacks for PublicationGroupPresenter: lifecycle collects its subscriptions, and it
 * receives errors or hide and reveal results.
 */
package app.magazine.download

import io.reactivex.disposables.CompositeDisposable
import com.fenrivex.model.common.data.Error

interface PublicationGroupDelegate {

  val lifecycle: CompositeDisposable

  fun onError(error: Error)

  fun onGroupHidden(publicationGroupId: Long)

  fun onGroupRevealed()
}
