/*
 * Builds and shows the confirmation dialogs for downloads, network use and hiding a publication,
 * with every label looked up through the LocaleManager by string key. Each public show method
 * dismisses the dialog held in its field, builds a fresh AlertDialogFragment with the caller's
 * callbacks into that same field, then shows it under the given FragmentManager and tag. Negative
 * and neutral buttons are wrapped so they dismiss their dialog after the callback runs, while
 * positive callbacks are passed through unchanged. The mobile network and mobile read dialogs
 * share one field.
 */
package app.alerts

import app.core.LocaleManager
import app.strings.StringKey
import app.strings.getTranslationName

import androidx.fragment.app.FragmentManager

import com.fenrivex.presentation.common.views.AlertDialogFragment

class DownloadAlertManager(
    private val appResources: LocaleManager
) {
    /**
     * Written by both buildMobileNetworkDialog and buildMobileReadDialog, so showing either one
     * dismisses whichever of the two is currently held.
     */
    private var mobileNetworkDialog: AlertDialogFragment? = null
    private var hidePublicationDialog: AlertDialogFragment? = null
    private var limitedWifiDialog: AlertDialogFragment? = null
    private var cancelDownloadDialog: AlertDialogFragment? = null
    private var expiredDownloadDialog: AlertDialogFragment? = null

    /**
     * The negative wrapper runs the caller's callback first and then dismisses. The lambda reads
     * cancelDownloadDialog at click time, so it dismisses whatever the field holds then, which is
     * this dialog unless a later show has replaced it.
     */
    private fun buildCancelDownloadDialog(positiveAction: () -> Unit, negativeAction: () -> Unit) {
        cancelDownloadDialog = AlertDialogFragment.newInstance(
            messageResId = appResources.getString(StringKey.downloads_cancel_alert_message.getTranslationName()),
            positiveResId = appResources.getString(StringKey.downloads_cancel_alert_confirm.getTranslationName()),
            negativeResId = appResources.getString(StringKey.downloads_cancel_alert_cancel.getTranslationName()),
            positiveAction = positiveAction,
            negativeAction = {
                negativeAction()
                cancelDownloadDialog?.dismiss()
            }
        )
    }

    /**
     * Three buttons, labelled from the redownload, delete and cancel keys. Only the negative and
     * neutral buttons also dismiss. title is the caller's own text rather than a looked-up string.
     */
    private fun buildExpiredDownloadDialog(
        title: String,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        neutralAction: () -> Unit
    ) {
        expiredDownloadDialog = AlertDialogFragment.newInstance(
            messageResId = appResources.getString(StringKey.downloads_expired_alert_message.getTranslationName()),
            positiveResId = appResources.getString(StringKey.downloads_expired_alert_redownload.getTranslationName()),
            negativeResId = appResources.getString(StringKey.downloads_expired_alert_delete.getTranslationName()),
            neutralResId = appResources.getString(StringKey.downloads_expired_alert_cancel.getTranslationName()),
            positiveAction = positiveAction,
            negativeAction = {
                negativeAction()
                expiredDownloadDialog?.dismiss()
            },
            neutralAction = {
                neutralAction()
                expiredDownloadDialog?.dismiss()
            },
            title = title
        )
    }


    /**
     * continueAction goes straight to the positive button. The negative button only dismisses and
     * gives the caller no callback.
     */
    private fun buildMobileNetworkDialog(continueAction: () -> Unit) {
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appResources.getString(StringKey.settings_mobile_network_alert_message.getTranslationName()),
            positiveResId = appResources.getString(StringKey.settings_no_wi_fi_alert_continue.getTranslationName()),
            negativeResId = appResources.getString(StringKey.settings_no_wi_fi_alert_cancel.getTranslationName()),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() }
        )
    }

    /**
     * Unlike the network dialogs, this one has a title. Cancelling only dismisses.
     */
    private fun buildHidePublicationDialog(positiveAction: () -> Unit) {
        hidePublicationDialog = AlertDialogFragment.newInstance(
            titleResId = appResources.getString(StringKey.hide_publication_group_alert_title.getTranslationName()),
            messageResId = appResources.getString(StringKey.hide_publication_group_alert_message.getTranslationName()),
            positiveResId = appResources.getString(StringKey.hide_title_alert_dialog_confirm_button.getTranslationName()),
            negativeResId = appResources.getString(StringKey.kiosk_hide_alert_cancel_button.getTranslationName()),
            positiveAction = positiveAction,
            negativeAction = { hidePublicationDialog?.dismiss() }
        )
    }

    /**
     * Same buttons and labels as the mobile network dialog, plus a title and the limited Wi-Fi
     * message.
     */
    private fun buildLimitedWifiDialog(continueAction: () -> Unit) {
        limitedWifiDialog = AlertDialogFragment.newInstance(
            titleResId = appResources.getString(StringKey.settings_limited_wi_fi_alert_title.getTranslationName()),
            messageResId = appResources.getString(StringKey.settings_limited_wi_fi_alert_message.getTranslationName()),
            positiveResId = appResources.getString(StringKey.settings_no_wi_fi_alert_continue.getTranslationName()),
            negativeResId = appResources.getString(StringKey.settings_no_wi_fi_alert_cancel.getTranslationName()),
            positiveAction = continueAction,
            negativeAction = { limitedWifiDialog?.dismiss() }
        )
    }


    /**
     * Stores into mobileNetworkDialog rather than a field of its own, and differs from
     * buildMobileNetworkDialog only in the message key.
     */
    private fun buildMobileReadDialog(continueAction: () -> Unit) {
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appResources.getString(StringKey.settings_mobile_network_read_alert_message.getTranslationName()),
            positiveResId = appResources.getString(StringKey.settings_no_wi_fi_alert_continue.getTranslationName()),
            negativeResId = appResources.getString(StringKey.settings_no_wi_fi_alert_cancel.getTranslationName()),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() }
        )
    }

    fun showCancelDownloadDialog(
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        fragmentManager: FragmentManager,
        tag: String
    ) {
        // Dismissing has to come before the build, because the build overwrites the field and the
        // old dialog could no longer be dismissed from here.
        cancelDownloadDialog?.dismiss()
        buildCancelDownloadDialog(positiveAction, negativeAction)
        // The ?. is there only because the field is nullable; the build on the line above has just
        // set it.
        cancelDownloadDialog?.show(fragmentManager, tag)
    }

    fun showExpiredDownloadDialog(
        title: String,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        neutralAction: () -> Unit,
        fragmentManager: FragmentManager,
        tag: String
    ) {
        this.expiredDownloadDialog?.dismiss()
        buildExpiredDownloadDialog(title, positiveAction, negativeAction, neutralAction)
        expiredDownloadDialog?.show(fragmentManager, tag)
    }

    fun showMobileNetworkDialog(continueAction: () -> Unit, fragmentManager: FragmentManager, tag: String) {
        // Also dismisses a dialog opened by showMobileReadDialog, since both use this field.
        this.mobileNetworkDialog?.dismiss()
        buildMobileNetworkDialog(continueAction)
        this.mobileNetworkDialog?.show(fragmentManager, tag)
    }

    fun showHidePublicationDialog(positiveAction: () -> Unit, fragmentManager: FragmentManager, tag: String) {
        this.hidePublicationDialog?.dismiss()
        buildHidePublicationDialog(positiveAction)
        hidePublicationDialog?.show(fragmentManager, tag)
    }

    fun showLimitedWifiDialog(continueAction: () -> Unit, fragmentManager: FragmentManager, tag: String) {
        this.limitedWifiDialog?.dismiss()
        buildLimitedWifiDialog(continueAction)
        this.limitedWifiDialog?.show(fragmentManager, tag)
    }

    fun showMobileReadDialog(continueAction: () -> Unit, fragmentManager: FragmentManager, tag: String) {
        // Also dismisses a dialog opened by showMobileNetworkDialog, since both use this field.
        this.mobileNetworkDialog?.dismiss()
        buildMobileReadDialog(continueAction)
        this.mobileNetworkDialog?.show(fragmentManager, tag)
    }
}
