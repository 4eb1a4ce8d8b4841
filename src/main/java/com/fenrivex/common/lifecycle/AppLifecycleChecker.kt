/*
 * Reports process foreground moves to one listener: ON_START sets a flag, which is used up at once
 * or when a listener is next added.
 */
package com.fenrivex.common.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.lifecycle.LifecycleChecker

class AppLifecycleChecker : LifecycleChecker {

    /**
     * Single slot; addListener replaces any earlier listener.
     */
    private var pendingListener: LifecycleChecker.Listener? = null

    private var inForeground: Boolean = false

    private val processLifecycleListener = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onMoveToForeground() {
            // app moved to foreground
            inForeground = true
            notifyPendingListener()
        }

    }

    init {
        // Registered at construction, so starts are seen from then on.
        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleListener)
    }

    private fun notifyPendingListener() {
        if (inForeground) {
            pendingListener?.let {
                // Cleared before the callback so each start is delivered at most once.
                inForeground = false
                it.onForeground()
            }
        }
    }

    override fun addListener(listener: LifecycleChecker.Listener) {
        this.pendingListener = listener
        notifyPendingListener()
    }

    override fun removeListener(listener: LifecycleChecker.Listener) {
        // Removing a listener that is not the held one leaves the held one in place.
        if (this.pendingListener == listener) {
            this.pendingListener = null
        }
    }

}
