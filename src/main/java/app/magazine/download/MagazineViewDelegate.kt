/*
 * View callbacks driven by MagazineDocumentPresenter: open the reader, show network warnings that
 * carry a continue action, no connection, trial prompt, access mode and loading.
 */
package app.magazine.download

import app.magazine.MagazineReaderParams
import app.util.AppMode

interface MagazineViewDelegate {

  fun showNoConnection()

  fun openMagazine(magazineParams: MagazineReaderParams)

  fun showAccessMode(mode: AppMode)

  fun setLoading(show: Boolean)

  fun showMeteredNetworkWarning(continueAction: () -> Unit)

  fun showMobileNetworkWarning(continueAction: () -> Unit)

  fun showTrialPrompt()
}
