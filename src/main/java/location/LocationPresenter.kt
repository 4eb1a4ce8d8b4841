/*
 * Drives the location search screen. Typed text is stored in the shared view data, and each
 * non-blank query starts a server search whose result list goes to the view. attachView restores
 * the stored text and reruns its search, so a rebuilt view shows the same query and results.
 * Picking a location stores it and moves on; reset clears text and results.
 */
package location

import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.interactor.ConfigLoader
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.search.viewmodel.SearchViewModel
import app.search2.SearchRepository
import app.util.ActiveMode
import app.util.ErrorMode
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.Location
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Location search: the typed text is kept in the view data and searched on the server; the chosen
 * location is handed to the profile being edited through the view data.
 */
class LocationPresenter(
    private val searchRepository: SearchRepository = AppContainer.instance.searchRepository,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
) : BasePresenter<LocationView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
    ScreenTrackable {

    override val screen: ScreenName = ScreenName.LocationScreen
    override val handler: ScreenHandler = analytics
    private var searchSubscription: Disposable? = null

    override fun attachView(view: LocationView) {
        super.attachView(view)
        // Reading the query from the view data, not from the view, lets it survive the view being
        // rebuilt.
        val query = viewDataRepository.getLocationSearchText()
        view.setQueryText(query)
        search(query)
    }

    override fun onStart() {
        super.onStart()
        openScreen()
    }

    override fun onActionRequired(actionRequired: String) {
        // Only the two trial actions are handled: buy subscription shows the expired state in
        // ErrorMode, and confirm email shows it in ActiveMode. Any other action is ignored.
        when {
            actionRequired.isCandylandBuySubscription() -> view?.showTrialExpired(ErrorMode)
            actionRequired.isCandylandConfirmEmail() -> view?.showTrialExpired(ActiveMode)
        }
    }

    fun onQueryChanged(query: String) {
        viewDataRepository.setLocationSearchText(query)
        search(query)
    }

    fun onLocationSelected(location: Location) {
        // Any location chosen earlier is replaced by this one rather than added to.
        viewDataRepository.setLocations(listOf(location))
        view?.openNextScreen()
    }

    /**
     * Clears the typed text and the results.
     */
    fun onScreenReset() {
        viewDataRepository.clearLocationSearch()
        view?.setQueryText(null)
        search("")
    }

    private fun search(query: String) {
        // Disposing first means only the latest query can deliver results; an older request that
        // answers late is dropped.
        searchSubscription?.dispose()
        // An empty or whitespace-only query, such as the one reset sends, makes no request and
        // hides the list.
        if (query.isBlank()) {
            view?.setAppBarExpanded(false)
            view?.clearSearchText()
            view?.hideLocations()
            return
        }
        view?.setupBackPressListener()
        // The app bar is expanded while the request runs and collapsed again on both success and
        // error.
        view?.setAppBarExpanded(true)
        searchSubscription = searchRepository.searchLocations(query)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Logger.error("Location search failed with a reason: ${it.localizedMessage}")
                    view?.setAppBarExpanded(false)
                    view?.hideLocations()
                },
                onSuccess = {
                    view?.setAppBarExpanded(false)
                    view?.onLocationsLoaded(it)
                }
            )
            .addTo(disposables)
    }
}
