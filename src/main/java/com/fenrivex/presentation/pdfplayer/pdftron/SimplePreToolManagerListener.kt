package com.fenrivex.presentation.pdfplayer.pdftron

import android.view.KeyEvent
import android.view.MotionEvent
import com.pdftron.pdf.tools.ToolManager

/**
 * A ToolManager.PreToolManagerListener that consumes nothing unless a member is overridden.
 */
interface SimplePreToolManagerListener : ToolManager.PreToolManagerListener {

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean = false

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean = false
}
