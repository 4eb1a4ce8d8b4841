package com.fenrivex.presentation.common.views

import android.view.View

/**
 * A listener that executes the provided [action] when the view is clicked.
 * Useful for minimal boilerplate in click event setup.
 *
 * @property action Callback function invoked on click.
 */
class ClickActionListener(private val action: () -> Unit) : View.OnClickListener {

    /**
     * The clicked view is ignored and the action takes no arguments.
     */
    override fun onClick(view: View) {
        action()
    }
}
