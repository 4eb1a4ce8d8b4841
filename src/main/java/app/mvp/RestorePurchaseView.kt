package app.mvp

import app.base.BaseView

/**
 * The restore-purchase screen: it only shows its title, so its presenter calls nothing on it.
 */
interface RestorePurchaseView : BaseView
