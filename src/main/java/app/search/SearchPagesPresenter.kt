package app.search

import app.base.BasePresenter
import app.util.ActiveMode
import app.util.ErrorMode
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.model.common.data.isLimitedEditionBuySubscription
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Presenter for the result tabs. The tabs search the stored query themselves; this presenter shows
 * the query, marks the pages tab while page results are available, and handles required actions.
 */
class SearchPagesPresenter : BasePresenter<SearchPagesView2>() {

    private var availabilityDisposable: Disposable? = null

    override fun attachView(view: SearchPagesView2) {
        super.attachView(view)
        view.showDefaultContent()
        view.setSearchText(viewDataRepository.getSearchText())
        availabilityDisposable?.dispose()
        availabilityDisposable = viewDataRepository.availabilityStream
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { this.view?.setSearchVisible(it) })
            .addTo(disposables)
    }

    override fun detachView() {
        stopSearch()
        super.detachView()
    }

    /**
     * The pages tab was opened, so its availability is no longer shown.
     */
    fun stopSearch() {
        availabilityDisposable?.dispose()
        availabilityDisposable = null
    }

    /**
     * The search input's clear action: the query is dropped and the search screen shown again.
     */
    fun onSearchAction() {
        viewDataRepository.clearSearch()
        view?.clearResults()
    }

    override fun onActionRequired(actionRequired: String) {
        viewDataRepository.clearRequiredAction()
        when {
            actionRequired.isCandylandBuySubscription() -> view?.navigateToTrialExpired(ErrorMode)
            actionRequired.isCandylandConfirmEmail() -> view?.navigateToTrialExpired(ActiveMode)
            actionRequired.isLimitedEditionBuySubscription() -> view?.openPurchase()
        }
    }
}
