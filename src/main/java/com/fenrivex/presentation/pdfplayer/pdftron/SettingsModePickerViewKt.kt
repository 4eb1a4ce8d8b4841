package com.fenrivex.presentation.pdfplayer.pdftron

import android.view.View
import app.pdfviewer.ui.SettingsModePickerView
import com.fenrivex.news.R

/**
 * Lets the scroll mode items of the settings picker be chosen or not; the PDFTron player allows a
 * scroll mode only for vertical scrolling.
 */
internal fun SettingsModePickerView.setScrollModeEnabled(enabled: Boolean) {
    findViewById<View>(R.id.scroll_mode_swipe).isEnabled = enabled
    findViewById<View>(R.id.scroll_mode_scroll).isEnabled = enabled
}
