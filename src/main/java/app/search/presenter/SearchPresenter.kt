package app.search.presenter

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import base.BasePresenter
import com.fenrivex.AppContainer
import analytics.events.ScreenName
import app.interactor.ConfigLoader
import lifecycle.LifecycleChecker
import app.search.viewmodel.SearchViewModel

open class SearchPresenter(
        private val analytics: ScreenHandler = AppContainer.getInstance().getScreenEventHandler(),
        viewDataRepository: SearchViewModel = AppContainer.getInstance().getSearchViewModel(),
        private val userRepository: UserRepository = AppContainer.getInstance().getUserService(),
        lifecycleChecker: LifecycleChecker = AppContainer.getInstance().getLifecycleChecker(),
        moveToForegroundInteractor : ConfigLoader = AppContainer.getInstance().getShowRatingPopupInteractor()
) : BasePresenter<SearchView>(
        viewDataRepository,
        lifecycleChecker,
        moveToForegroundInteractor
    ), ScreenTrackable {

    /**
     * The screen name reported to analytics, through getScreen, is WelcomeScreen.
     */
    private val defaultValue: ScreenName = ScreenName.WelcomeScreen

    // getter
    override fun getHandler(): ScreenHandler = analytics
    override fun getScreen(): ScreenName = defaultValue

    override fun refresh() {
    }

    /**
     * The base start logic runs first, then the screen is tracked.
     */
    override fun onStart() {
        super.onStart()

        // track the screen
        openScreen()
    }


    /**
     * Every required action is cleared at once. The action text itself is ignored.
     */
    override fun onActionRequired(actionRequired: String) {
        getViewDataRepository().clearRequiredAction()
    }

    /**
     * Does nothing when no view is attached.
     */
    fun onSearchCleared() = getView()?.showSearchCleared()

    /**
     * Logged-in users get the cleared-search view. Everyone else gets the empty view.
     */
    fun updateSearchView() {
        if (userRepository.isLoggedIn()) {
            getView()?.showSearchCleared()
        } else {
            getView()?.showSearchEmpty()
        }
    }
}
