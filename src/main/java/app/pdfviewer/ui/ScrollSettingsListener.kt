package app.pdfviewer.ui

/**
 * Handler of pdf document orientation and scroll mode
 */
internal interface ScrollSettingsListener {

    /**
     * Called with the newly chosen mode, either SWIPE or SCROLL.
     */
    fun onScrollModeChanged(scrollMode: ScrollMode)

    fun onScrollDirectionChanged(scrollDirection: ScrollDirection)
}
