package playerconfig

import com.fenrivex.model.common.data.PdfPlayerConfig
import io.reactivex.Completable

/**
 * Manage the configuration the user had previously set (if any).
 */
interface PlayerConfigRepository {

    /**
     * Save the new config.
     */
    fun saveConfig(profileId: Long, playerConfig: PdfPlayerConfig)

    /**
     * Get the already configured [PdfPlayerConfig].
     */
    fun getConfig(profileId: Long): PdfPlayerConfig

    /**
     * Clean up what the user had done to the options.
     */
    fun resetAll(): Completable
}
