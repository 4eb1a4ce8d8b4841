/*
 * Declares the common contract for the row holders of the outer list. Every subclass must route
 * child clicks, child action clicks and a ContentActionsHandler. Scroll position and scroll
 * reporting are optional and default to doing nothing, so only holders that override them take
 * part in saving carousel scroll.
 */
package app.ui.holder

import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import android.view.View
import app.list.BindableViewHolder
import app.viewdata.ContentItem
import app.viewdata.ListPosition
import app.viewdata.ViewData
import com.fenrivex.model.common.data.Rubric

/**
 * Being sealed, every subclass must be declared in this package and module.
 */
sealed class BaseItemViewHolder(itemView: View) : BindableViewHolder<ViewData>(itemView) {
    private var listenersAttached = false

    open val isListenersAttached: Boolean
        get() = listenersAttached

    abstract fun setOnChildClicked(onChildClicked: ((ContentItem) -> Unit)?)

    abstract fun setOnChildActionClicked(onChildActionClicked: ((BaseContentViewHolder, ContentItem) -> Unit)?)

    abstract fun setChildContentActionsHandler(childContentActionsHandler: ContentActionsHandler?)

    open fun setListPosition(listPosition: ListPosition) {}

    open fun setOnChildScrolled(onChildScrolled: ((Long, ListPosition) -> Unit)?) {}

    /** Default no-op. */
    open fun setOnRubricClicked(onRubricClicked: ((Rubric) -> Unit)?) {}
}
