/*
 * Saves a PDF player configuration under the current profile id as it stands at the moment of the
 * call.
 */
package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.PdfPlayerConfig
import playerconfig.PlayerConfigRepository

class SavePdfPlayerConfigInteractor (
    private val userRepository: UserRepository,
    private val pdfPlayerSettingsRepository: PlayerConfigRepository
) {
    fun savePlayerConfig(playerConfig: PdfPlayerConfig) {
        pdfPlayerSettingsRepository.saveConfig(userRepository.currentProfile.id, playerConfig)
    }
}
