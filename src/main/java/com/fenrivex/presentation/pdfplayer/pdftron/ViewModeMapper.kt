/*
 * Used in two directions. fromPlayerConfig turns the stored codes into the mode PDFViewCtrl shows.
 * fromScrollDirection and fromScrollMode turn the picker's choices into the codes that are stored.
 * toScrollMode and toScrollDirection read a current mode back into picker choices, so the picker
 * can show what is active.
 */
package com.fenrivex.presentation.pdfplayer.pdftron

import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import com.fenrivex.model.common.data.PdfPlayerConfig
import com.fenrivex.model.common.data.SCROLL_DIRECTION_HORIZONTAL
import com.fenrivex.model.common.data.SCROLL_DIRECTION_VERTICAL
import com.fenrivex.model.common.data.SCROLL_MODE_CONTINUOUS
import com.fenrivex.model.common.data.SCROLL_MODE_PER_PAGE
import com.pdftron.pdf.PDFViewCtrl.PagePresentationMode

/**
 * Maps the stored player settings (the Int codes of PdfPlayerConfig) and the settings picker's
 * choices to PDFViewCtrl's page presentation modes and back. Horizontal scrolling always turns
 * single pages; vertical scrolling is continuous or page by page.
 */
object ViewModeMapper {

    /**
     * The direction is checked first, so a horizontal config gives SINGLE even when its scroll
     * mode is per page. For example, vertical with per page gives SINGLE_VERT, and vertical with
     * any other mode gives SINGLE_CONT.
     */
    fun fromPlayerConfig(playerConfig: PdfPlayerConfig): PagePresentationMode = when {
        playerConfig.scrollDirection == SCROLL_DIRECTION_HORIZONTAL -> PagePresentationMode.SINGLE
        playerConfig.scrollMode == SCROLL_MODE_PER_PAGE -> PagePresentationMode.SINGLE_VERT
        else -> PagePresentationMode.SINGLE_CONT
    }

    fun fromScrollDirection(scrollDirection: ScrollDirection): Int = when (scrollDirection) {
        ScrollDirection.HORIZONTAL -> SCROLL_DIRECTION_HORIZONTAL
        ScrollDirection.VERTICAL -> SCROLL_DIRECTION_VERTICAL
    }

    fun fromScrollMode(scrollMode: ScrollMode): Int = when (scrollMode) {
        ScrollMode.SWIPE -> SCROLL_MODE_PER_PAGE
        ScrollMode.SCROLL -> SCROLL_MODE_CONTINUOUS
    }

    /**
     * Only the continuous modes count as SCROLL. SINGLE and SINGLE_VERT both come back as SWIPE.
     */
    fun toScrollMode(viewMode: PagePresentationMode): ScrollMode = when (viewMode) {
        PagePresentationMode.SINGLE_CONT, PagePresentationMode.FACING_CONT,
        PagePresentationMode.FACING_COVER_CONT -> ScrollMode.SCROLL
        else -> ScrollMode.SWIPE
    }

    /**
     * Only the non-continuous, non-vertical modes are horizontal. SINGLE_VERT therefore reads back
     * as VERTICAL plus SWIPE, which matches what fromPlayerConfig built it from.
     */
    fun toScrollDirection(viewMode: PagePresentationMode): ScrollDirection = when (viewMode) {
        PagePresentationMode.SINGLE, PagePresentationMode.FACING,
        PagePresentationMode.FACING_COVER -> ScrollDirection.HORIZONTAL
        else -> ScrollDirection.VERTICAL
    }
}
