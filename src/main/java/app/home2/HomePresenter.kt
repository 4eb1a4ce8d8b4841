/*
 * Presenter for the home screen. On attach it reads the access level and user features, registers
 * for connectivity callbacks, and builds the tabs, language selection and feature visibility.
 * German gets explore and magazines tabs; other languages also get newspapers. With full access,
 * the downloads and myKiosk flags toggle the view's loading and refreshing indicators, and a
 * profile subscription drives the avatar notification. Trial access turns both indicators off and
 * clears the notification. Language changes rebuild tabs once the interactor completes, and
 * detaching disposes subscriptions and unregisters the listener.
 */
package app.home2

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.connectivity.ConnectivityMonitor
import app.core.BuildFlags
import app.interactor.AccessModeInteractor
import app.interactor.ChangeAccountLanguageInteractor
import app.interactor.ConfigLoader
import app.lifecycle.LifecycleChecker
import app.base.BasePresenter
import app.profile2.CurrentLanguageProvider
import app.search.viewmodel.SearchViewModel
import app.util.AppResources
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.isNotFullFilled
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import settings.AccessLevel
import settings.Language2
import settings.isGerman
import timber.log.Timber

open class HomePresenter(
	private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
	private val userRepository: UserRepository = AppContainer.instance.userRepository,
	private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
	analytics: ScreenHandler = AppContainer.instance.analytics,
	viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
	lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
	moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
	private val getAccountLanguageInteractor: CurrentLanguageProvider = AppContainer.instance.getAccountLanguageInteractor,
	private val updateAccountLanguageInteractor: ChangeAccountLanguageInteractor = AppContainer.instance.updateAccountLanguageInteractor,
	private val resources: AppResources = AppContainer.instance.resources
) : BasePresenter<HomeView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
	ConnectivityMonitor.ConnectivityListener, ScreenTrackable {

	private var pendingSubscription: Disposable? = null
	private var profileSubscription: Disposable? = null
	/**
	 * Assigned in attachView before setupTabs. Reaching applyFullAccess before the first attach
	 * throws UninitializedPropertyAccessException.
	 */
	private lateinit var userFeatures: UserFeatures
	/**
	 * Stays TRIAL_ACCESS until attachView reads the real level.
	 */
	private var accessMode = AccessLevel.TRIAL_ACCESS
	private val featureEnabled = BuildFlags.isMockApi
	override val screen: ScreenName = ScreenName.HomeScreen
	override val handler = analytics

	private fun disposeProfileSubscription() = profileSubscription?.dispose()

	private fun buildFullTabs(language: Language2): List<HomeTabItem> {
		val factory = HomeTabItem.Companion
		return listOf(
			factory.explore(resources),
			factory.magazines(resources, language),
			factory.newspapers(resources)
		)
	}

	private fun buildTrialTabs(language: Language2): List<HomeTabItem> {
		val factory = HomeTabItem.Companion
		return listOf(
			factory.explore(resources),
			factory.magazines(resources, language)
		)
	}

	private fun setupTabs() {
		showTabs(getAccountLanguageInteractor.getPreferredLanguage())
		showAccountLanguage()
		// Any other access level leaves both indicators and the notification as they were.
		when (accessMode) {
			AccessLevel.TRIAL_ACCESS -> applyTrialAccess()
			AccessLevel.FULL_ACCESS -> applyFullAccess()
			else -> Unit
		}
	}

	private fun applyFullAccess() {
		setDownloadsVisible(userFeatures.commonFeatures.downloads)
		setMyKioskVisible(userFeatures.commonFeatures.myKiosk)
		subscribeToProfile()
	}

	private fun applyTrialAccess() {
		setDownloadsVisible(false)
		setMyKioskVisible(false)
		view?.showNotification(null, false)
	}

	private fun showAccountLanguage() {
		view?.selectLanguage(getAccountLanguageInteractor.getPreferredLanguage())
	}

	private fun showProfile(profile: Profile) {
		view?.showNotification(profile.avatar?.url, profile.isNotFullFilled())
	}

	/**
	 * A true downloads flag shows the view's loading indicator; false hides it.
	 */
	private fun setDownloadsVisible(isVisible: Boolean) {
		if (isVisible) {
			view?.showLoading()
		} else {
			view?.hideLoading()
		}
	}

	private fun showTabs(language: Language2) {
		if (language.isGerman) {
			view?.showTabs(buildTrialTabs(language))
		} else {
			view?.showTabs(buildFullTabs(language))
		}
	}

	private fun setMyKioskVisible(isVisible: Boolean) {
		if (isVisible) {
			view?.startRefreshing()
		} else {
			view?.stopRefreshing()
		}
	}

	/**
	 * The previous subscription is disposed first, so repeated full-access setup never stacks
	 * profile observers. Work runs on the computation scheduler, updates reach the view on the
	 * main thread, and errors are only logged.
	 */
	private fun subscribeToProfile() {
		disposeProfileSubscription()

		profileSubscription = userRepository.observeCurrentProfile()
			.subscribeOn(Schedulers.computation())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(onError = { Timber.e(it) }, onNext = { profile -> showProfile(profile) })
	}

	override fun onResume() {
		super.onResume()
		handleConnectivity()
	}

	/**
	 * super.attachView runs first so view is set. accessMode and userFeatures are read before
	 * setupTabs, which depends on both.
	 */
	override fun attachView(view: HomeView) {
		super.attachView(view)
		accessMode = getAccessModeInteractor.getAccessMode()
		userFeatures = userRepository.userFeatures
		connectivityChecker.addListener(this)
		setupTabs()
	}

	/**
	 * Connectivity changes are ignored; the state is only acted on through handleConnectivity on
	 * resume.
	 */
	override fun onConnectivityChanged(isConnected: Boolean) = Unit

	open fun handleConnectivity() {
		openScreen()
	}

	fun updateAccountLanguage(accountLanguage: Language2) {
		// Without an attached view the change is skipped, since the interactor needs the view.
		// Tabs are rebuilt only after it completes.
		val v = view ?: return
		updateAccountLanguageInteractor
			.changeAccountLanguage(accountLanguage, v)
			.subscribeBy(onError = { Timber.e(it) }, onComplete = { showTabs(accountLanguage) })
			.addTo(disposables)
	}

	fun refreshAccountLanguage() {
		showAccountLanguage()
	}

	/**
	 * Stops profile updates before leaving for settings.
	 */
	fun hideProgress() {
		disposeProfileSubscription()
		view?.navigateToSettings()
	}

	/**
	 * Teardown mirrors attachView: the listener registered there is removed, and the profile
	 * subscription is disposed.
	 */
	override fun detachView() {
		super.detachView()
		pendingSubscription?.dispose()
		connectivityChecker.removeListener(this)
		disposeProfileSubscription()
	}
}
