/*
 * Provides a configurable alert dialog on top of DialogFragment and the Material dialog builder.
 * Factory.create stores labels, callbacks and optional views in plain fields, and onCreateDialog
 * reads them each time the dialog is built. These values live only in the instance, so
 * retainInstance keeps them across activity recreation. The showing flag, set in show and cleared
 * in onDestroyView, blocks a second show while one is up.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.github.barteksc.pdfviewer.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AlertDialogFragment : DialogFragment() {
    private var titleRes: String? = null
    private var messageRes: String? = null
    private var positiveRes: String? = null
    private var negativeRes: String? = null
    private var neutralRes: String? = null
    private var positiveAction: (() -> Unit)? = null
    private var negativeAction: (() -> Unit)? = null
    private var neutralAction: (() -> Unit)? = null

    private var title: String? = null
    private var customView: View? = null
    private var customTitleView: View? = null
    private var showing = false

    /**
     * Calls made while showing is true are ignored, so duplicate show calls add only one fragment.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!showing) {
            showing = true
            super.show(manager, tag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val alertDialogBuilder = MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_MaterialComponents)


        if (customTitleView != null) {
            alertDialogBuilder.setCustomTitle(customTitleView)
            // The custom title view must hold a TextView with id R.id.tv_dialog_title, which
            // receives titleRes, or title when titleRes is null.
            val titleTextView = customTitleView?.findViewById<TextView?>(R.id.tv_dialog_title)
            // The assignment lambda returns Unit, never null, so setText(title) runs only when
            // titleRes is null.
            titleRes?.let {
                titleTextView?.text = it
            } ?: titleTextView?.setText(title)
        } else {
            // let returns the builder when titleRes is set, so the fallback runs only when
            // titleRes is null; title may itself be null.
            if (titleRes?.let { alertDialogBuilder.setTitle(it) } == null) {
                alertDialogBuilder.setTitle(title)
            }
        }


        messageRes?.let { alertDialogBuilder.setMessage(it) }

        // A button is added only when its label is set. A null action leaves the button with
        // nothing to run on click.
        positiveRes?.let { alertDialogBuilder.setPositiveButton(it) { _, _ -> positiveAction?.invoke() } }
        negativeRes?.let { alertDialogBuilder.setNegativeButton(it) { _, _ -> negativeAction?.invoke() } }
        neutralRes?.let { alertDialogBuilder.setNeutralButton(it) { _, _ -> neutralAction?.invoke() } }

        customView?.let { alertDialogBuilder.setView(it) }


        return alertDialogBuilder.create()

    }

    override fun onDestroyView() {
        // Keeps a retained dialog from being dismissed together with its destroyed view
        dialog?.let {
            if (retainInstance) dialog?.setDismissMessage(null)
        }
        showing = false
        // Clearing the old container detaches the custom views, so the same View objects can be
        // set on the next dialog, because a View can have only one parent.
        customView?.let { (it.parent as ViewGroup?)?.removeAllViews() }
        customTitleView?.let { (it.parent as ViewGroup?)?.removeAllViews() }
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Values are assigned to fields and not put into the fragment's arguments, so nothing here
         * is written to saved state.
         */
        fun create(
            titleResId: String? = null, messageResId: String? = null,
            positiveResId: String? = null, negativeResId: String? = null, neutralResId: String? = null,
            positiveAction: (() -> Unit)? = null, negativeAction: (() -> Unit)? = null,
            neutralAction: (() -> Unit)? = null, title: String? = null, customView: View? = null,
            customTitleVEiew: View? = null
        ): AlertDialogFragment {
            val builder = AlertDialogFragment()
            builder.titleRes = titleResId
            builder.messageRes = messageResId
            builder.positiveRes = positiveResId
            builder.negativeRes = negativeResId
            builder.neutralRes = neutralResId
            builder.positiveAction = positiveAction
            builder.negativeAction = negativeAction
            builder.neutralAction = neutralAction
            builder.title = title
            builder.customView = customView
            builder.customTitleView = customTitleVEiew
            return builder
        }
    }
}
