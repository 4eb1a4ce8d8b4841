/*
 * Builds a Material alert dialog from text, button callbacks and optional views, which the
 * companion's newInstance writes straight into the fragment's fields. onCreateDialog reads those
 * fields to configure the builder, so they must be set before the dialog is created, and
 * newInstance sets all of them in one apply block. The showing flag makes repeat show calls do
 * nothing until onDestroyView clears it. onDestroyView also removes the custom views from their
 * parent containers, so the same View objects can be handed to a later dialog.
 */
package com.fenrivex.presentation.common.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenrivex.R

/**
 * A flexible dialog fragment supporting title, message, buttons, and custom views.
 *
 * Constructed via the companion builder.
 * Detaches custom views from their parents when the view is destroyed.
 */
class AlertDialogFragment : DialogFragment() {

    /**
     * Preferred title text; when it is null, the dialog falls back to title.
     */
    private var titleText: String? = null
    private var messageText: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var neutralText: String? = null

    /**
     * Each action runs only if its button exists, and a button is added only when its text is
     * non-null, so an action without text is never called.
     */
    private var positiveAction: (() -> Unit)? = null
    private var negativeAction: (() -> Unit)? = null
    private var neutralAction: (() -> Unit)? = null

    /**
     * The same View instance goes to the builder each time a dialog is created, which is why
     * onDestroyView detaches it from its parent.
     */
    private var customView: View? = null

    private var title: String? = null

    private var customTitleView: View? = null

    /**
     * Set in show and cleared in onDestroyView, so calling show again on an instance that is
     * already up is ignored.
     */
    private var showing = false

    override fun show(manager: FragmentManager, tag: String?) {
        if (showing) return
        showing = true
        super.show(manager, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val builder =
            MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_MaterialComponents)

        // A custom title view takes the place of the builder's title; the text goes into its
        // tv_dialog_title TextView, and if the view has no such id the text is silently not set.
        customTitleView?.let { customTitle ->
            builder.setCustomTitle(customTitle)

            val titleTv = customTitle.findViewById<TextView>(R.id.tv_dialog_title)

            // titleText wins over title; for example, titleText "Delete" with title "Confirm"
            // shows "Delete", and if both are null the title is set to null.
            titleText?.let { title ->
                titleTv?.text = title
            } ?: run {
                titleTv?.text = this.title
            }
        } ?: run {
            titleText?.let { title ->
                builder.setTitle(title)
            } ?: run {
                builder.setTitle(this.title)
            }
        }

        messageText?.let { message ->
            builder.setMessage(message)
        }

        // The click lambdas ignore their dialog and which arguments, and AlertDialog dismisses
        // itself after a button press, so each action runs once per dialog.
        positiveText?.let { text ->
            builder.setPositiveButton(text) { dialog, _ -> positiveAction?.invoke() }
        }
        negativeText?.let { text ->
            builder.setNegativeButton(text) { dialog, _ -> negativeAction?.invoke() }
        }
        neutralText?.let { text ->
            builder.setNeutralButton(text) { dialog, _ -> neutralAction?.invoke() }
        }

        customView?.let { view ->
            builder.setView(view)
        }

        return builder.create()
    }

    override fun onDestroyView() {
        // A null dismiss message means nothing is sent when the dialog is dismissed after its view
        // is gone.
        dialog?.takeIf { isAdded }?.setDismissMessage(null)

        // Reset before teardown so this same instance can be shown again later.
        showing = false

        // Clear dialog's custom view from parent before it's destroyed.

        customView?.let { view ->
            (view.parent as? ViewGroup)?.removeAllViews()
        }

        customTitleView?.let { view ->
            (view.parent as? ViewGroup)?.removeAllViews()
        }

        super.onDestroyView()
    }

    /**
     * Builder-style companion to configure and construct [AlertDialogFragment] instances.
     */
    companion object Builder {

        /**
         * The ...ResId parameters take plain strings, which are copied into the text fields.
         * Nothing is stored in the fragment's arguments, so the values live only in this instance.
         */
        fun newInstance(
            titleResId: String? = null,
            messageResId: String? = null,
            positiveResId: String? = null,
            negativeResId: String? = null,
            neutralResId: String? = null,
            positiveAction: (() -> Unit)? = null,
            negativeAction: (() -> Unit)? = null,
            neutralAction: (() -> Unit)? = null,
            title: String? = null,
            customView: View? = null,
            customTitleView: View? = null
        ): AlertDialogFragment {
            return AlertDialogFragment().apply {
                this.titleText = titleResId
                this.messageText = messageResId
                this.positiveText = positiveResId
                this.negativeText = negativeResId
                this.neutralText = neutralResId
                this.positiveAction = positiveAction
                this.negativeAction = negativeAction
                this.neutralAction = neutralAction
                this.title = title
                this.customView = customView
                this.customTitleView = customTitleView
            }
        }
    }
}
