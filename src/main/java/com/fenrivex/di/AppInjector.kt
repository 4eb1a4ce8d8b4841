package com.fenrivex.di

import app.core.LocaleManager
import app.image.ImageLoader
import com.fenrivex.AppContainer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The injector the PDFTron player reaches the app's objects through: its component hands out
 * those of [AppContainer] and keeps the listeners of close requests to open players.
 */
object AppInjector {

    private val component = Component()

    fun component(): Component = component

    class Component internal constructor() {

        private val closeRequestListeners = CopyOnWriteArrayList<() -> Unit>()

        fun dependency(): AppContainer = AppContainer.instance

        fun imageLoader(): ImageLoader = AppContainer.instance.imageLoader

        /** Applies the app's chosen language to a context (see LocaleManager.updateContext). */
        fun contextWrapper(): LocaleManager = AppContainer.instance.resources

        fun addCloseRequestListener(listener: () -> Unit) {
            closeRequestListeners.add(listener)
        }

        fun removeCloseRequestListener(listener: () -> Unit) {
            closeRequestListeners.remove(listener)
        }
    }
}
