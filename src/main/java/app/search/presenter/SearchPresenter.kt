/*
 * Screen presenter for search that wires default dependencies from AppContainer into BasePresenter
 * and reports itself as a trackable screen. It records a screen view on each start, answers
 * required actions by clearing the required action in the view data repository, and picks which
 * search state the attached view shows based on the current profile in the user repository. Every
 * view call uses the optional view, so nothing is shown when no view is attached.
 */
package app.search.presenter

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import app.base.BasePresenter
import com.fenrivex.AppContainer
import analytics.events.ScreenName
import app.interactor.ConfigLoader
import app.lifecycle.LifecycleChecker
import app.search.viewmodel.SearchViewModel

open class SearchPresenter(
        private val analytics: ScreenHandler = AppContainer.instance.analytics,
        viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
        private val userRepository: UserRepository = AppContainer.instance.userRepository,
        lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
        moveToForegroundInteractor : ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<SearchView>(
        viewDataRepository,
        lifecycleChecker,
        moveToForegroundInteractor
    ), ScreenTrackable {

    private val defaultValue: ScreenName = ScreenName.WelcomeScreen

    // getter
    override val handler: ScreenHandler get() = analytics
    /**
     * The reported screen is always defaultValue, WelcomeScreen, no matter which search state is
     * on display.
     */
    override val screen: ScreenName get() = defaultValue

    fun refresh() {
    }

    override fun onStart() {
        // The base start-up runs first, then the screen view is recorded, once per start.
        super.onStart()

        // track the screen
        openScreen()
    }


    /**
     * The argument is ignored, and any pending required action is cleared instead.
     */
    override fun onActionRequired(actionRequired: String) {
        viewDataRepository.clearRequiredAction()
    }

    fun onSearchCleared() = view?.showSearchCleared()

    fun updateSearchView() {
        // A listed current profile shows the cleared state, and any other profile shows the empty
        // state.
        if (userRepository.isCurrentProfileListed) {
            view?.showSearchCleared()
        } else {
            view?.showSearchEmpty()
        }
    }
}
