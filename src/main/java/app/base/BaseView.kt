package app.base

/**
 * The view side of a BasePresenter; each screen's view interface adds its own calls.
 */
interface BaseView
