package com.fenrivex.presentation.pdfplayer.pdftron

import com.fenrivex.Dependency
import com.fenrivex.injection.Injector

/**
 * Resolves through the injector component on every call; nothing is cached here.
 */
internal fun playerDependency(): Dependency = Injector.component().dependency()
