package com.github.barteksc.pdfviewer

import android.graphics.PointF

/**
 * [zoom] is the target zoom level to zoom to.
 */
data class SmartZoom(val targetPoint: PointF, val zoom: Float)
