package app.base

import app.interactor.ConfigLoader
import app.lifecycle.LifecycleChecker
import app.search.viewmodel.SearchViewModel
import com.fenrivex.AppContainer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the screen presenters. The presenter outlives its view: work in disposables goes on
 * across detachView/attachView and is cleared only in onDestroy; each view attached (a screen's
 * view created anew when the user comes back) gets onFirstAttach, so the screen sets it up and
 * shows its content again, and detachView undoes what that started. While a view is attached, the
 * required actions of viewDataRepository reach onActionRequiredChanged, and coming back to the
 * foreground reloads the config through moveToForegroundInteractor.
 */
abstract class BasePresenter<V>(
    protected val viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    private val lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    private val moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : LifecycleChecker.Listener {

    protected var view: V? = null
        private set

    open val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * True when creating this presenter also opened the next queued synthetic destination, so
     * this screen is only passed through.
     */
    protected var openedSyntheticDestination = false
        private set

    private var actionsDisposable: Disposable? = null

    open fun attachView(view: V) {
        this.view = view
        actionsDisposable?.dispose()
        actionsDisposable = viewDataRepository.requiredActions
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onActionRequiredChanged(it.getValue()) }
        lifecycleChecker.addListener(this)
        onFirstAttach()
    }

    open fun detachView() {
        lifecycleChecker.removeListener(this)
        actionsDisposable?.dispose()
        actionsDisposable = null
        view = null
    }

    /**
     * Runs at the end of each attachView, the first attach of that view, with the view attached.
     */
    open fun onFirstAttach() {}

    open fun onStart() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onStop() {}

    open fun onDestroy() {
        disposables.clear()
    }

    /**
     * Every value of the required-action stream, a cleared action as null; a set one is handed on
     * to onActionRequired.
     */
    open fun onActionRequiredChanged(actionRequired: String?) {
        if (actionRequired != null) {
            onActionRequired(actionRequired)
        }
    }

    open fun onActionRequired(actionRequired: String) {}

    override fun onForeground() {
        moveToForegroundInteractor.loadConfig()
    }

    fun setOpenedSyntheticDestination(opened: Boolean) {
        openedSyntheticDestination = opened
    }
}
