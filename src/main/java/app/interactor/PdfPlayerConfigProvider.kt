package app.interactor

import account.remote.UserRepository
import playerconfig.PlayerConfigRepository
import com.fenrivex.model.common.data.PdfPlayerConfig

class PdfPlayerConfigProvider(
    private val userRepository: UserRepository,
    private val pdfPlayerSettingsRepository: PlayerConfigRepository
) {
    fun getPdfPlayerConfig(): PdfPlayerConfig {
        val user = this.userRepository.user

        // The config is looked up by the current user's id.
        return this.pdfPlayerSettingsRepository.getConfig(user.id)
    }
}
