/*
 * Fetches the AppContainer from the injector's component for the pdf player package.
 */
package com.fenrivex.presentation.pdfplayer.pdftron

import com.fenrivex.AppContainer
import com.fenrivex.di.AppInjector

internal fun playerDependency(): AppContainer = AppInjector.component().dependency()
