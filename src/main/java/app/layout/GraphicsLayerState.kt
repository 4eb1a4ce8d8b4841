/*
 * Keeps a snapshot of nine layer values so that one state can be copied into another and compared
 * with it. updateFrom overwrites every field from a d_2 scope, copyFrom copies another snapshot
 * field by field, and hasSameValues checks all nine fields, so an instance refreshed from a scope
 * can be compared with a saved copy.
 */
package app.layout

import androidx.compose.ui.graphics.d_2
import androidx.compose.ui.graphics.g_2

/**
 * Holds a copy of a graphics layer scope's values, and provides
 * default values for each field.
 */
internal class GraphicsLayerState {
    private var scaleX = 1f
    private var scaleY = 1f
    private var translationX = 0f
    private var translationY = 0f
    private var shadowElevation = 0f
    private var rotationZ = 0f
    private var alpha = 0f
    private var transformOrigin = g_2.a.a()
    private var cameraDistance = 8f

    /**
     * Copies the current values from [scope]
     */
    fun updateFrom(scope: d_2) {
        // Overwrites all nine fields, so nothing from the defaults or from an earlier snapshot
        // survives.
        scaleX = scope.z()
        scaleY = scope.i1()
        translationX = scope.L0()
        translationY = scope.y0()
        shadowElevation = scope.P0()
        rotationZ = scope.W()
        alpha = scope.h0()
        cameraDistance = scope.J0()
        transformOrigin = scope.O0()
    }

    fun copyFrom(other: GraphicsLayerState) {
        scaleX = other.scaleX
        scaleY = other.scaleY
        translationX = other.translationX
        translationY = other.translationY
        shadowElevation = other.shadowElevation
        rotationZ = other.rotationZ
        alpha = other.alpha
        cameraDistance = other.cameraDistance
        transformOrigin = other.transformOrigin
    }

    /**
     * Floats are compared with ==, so a NaN in any field makes the result false even against an
     * exact copy, while 0f and -0f count as equal; transformOrigin is compared through g_2.c
     * instead.
     */
    fun hasSameValues(other: GraphicsLayerState): Boolean =
        scaleX == other.scaleX &&
                scaleY == other.scaleY &&
                translationX == other.translationX &&
                translationY == other.translationY &&
                shadowElevation == other.shadowElevation &&
                rotationZ == other.rotationZ &&
                alpha == other.alpha &&
                cameraDistance == other.cameraDistance &&
                g_2.c(transformOrigin, other.transformOrigin)
}
