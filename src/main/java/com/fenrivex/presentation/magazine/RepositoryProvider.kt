package com.fenrivex.presentation.magazine

import com.fenrivex.App
import core.MagazineRepository

/**
 * Looks the repository up from the app instance on every call instead of holding it.
 */
object RepositoryProvider : () -> MagazineRepository {
    override fun invoke(): MagazineRepository = App.getInstance().getMagazineRepository()
}
