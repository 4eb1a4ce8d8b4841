/*
 * Declares two layout callbacks with empty defaults, so implementers override only what they need.
 */
package app.layout

import s0.m_2

interface MeasureListener: AppApiDelegate {
    fun onCoordinatesChanged(coordinates: m_2) {}

    fun onSizeChanged(size: Long) {}
}
