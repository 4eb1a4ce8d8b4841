/*
 * Returns the lists repository held by the shared app container, reading it again on every call.
 */
package com.fenrivex.presentation.magazine

import app.magazine.repository.DocumentListsRepository
import com.fenrivex.AppContainer

object RepositoryProvider : () -> DocumentListsRepository {
    override fun invoke(): DocumentListsRepository = AppContainer.instance.listsRepository
}
