package app.interactor

import account.remote.UserRepository
import playerconfig.PlayerConfigRepository
import com.fenrivex.model.common.data.PdfPlayerConfig

class PdfPlayerConfigProvider(
    private val userRepository: UserRepository,
    private val pdfPlayerSettingsRepository: PlayerConfigRepository
) {
    fun getPdfPlayerConfig(): PdfPlayerConfig {
        val profile = this.userRepository.currentProfile

        // The config is looked up by the current profile's id, the key SavePdfPlayerConfigInteractor stores it under.
        return this.pdfPlayerSettingsRepository.getConfig(profile.id)
    }
}
