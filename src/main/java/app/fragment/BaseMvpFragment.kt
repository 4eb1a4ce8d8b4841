package app.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.base.BasePresenter

/**
 * Fragment with a presenter: created in onCreate (so it exists before the view is bound), given
 * this fragment as its view from onViewCreated to onDestroyView, and told of start, stop and
 * destroy. The fragment must implement V.
 */
abstract class BaseMvpFragment<V, P : BasePresenter<V>> : Fragment() {

    protected lateinit var presenter: P
        private set

    abstract fun providePresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = providePresenter()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this as V)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
