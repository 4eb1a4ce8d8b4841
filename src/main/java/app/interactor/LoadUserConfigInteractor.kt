package app.interactor

import X8.a_2
import account.remote.UserRepository
import com.fenrivex.model.common.data.Config
import app.tracking.Optional
import app.search.viewmodel.SearchViewModel

open class LoadUserConfigInteractor(
    private val userRepository: UserRepository,
    private val viewDataRepository: SearchViewModel
) {

    open fun loadUserAndConfig() {
        // With that pair of empty Optionals, emitActionRequest receives null and setConfig is
        // skipped.
        userRepository.fetchUser().q(Optional<String>(null) to Optional<Config>(null))
            .e { info ->
                viewDataRepository.emitActionRequest(info.first.value)
                // A config is applied only when one is present.
                info.second.value?.let(userRepository::setConfig)
            }
            .t(a_2.c())
            .l()
            .s()
    }

}
