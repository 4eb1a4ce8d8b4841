package playerconfig

import app.documents.dao.StoreProvider
import com.fenrivex.model.common.data.PdfPlayerConfig
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Scroll settings are stored per profileId.
 */
internal class PlayerConfigStore(private val storage: StoreProvider) : PlayerConfigRepository {

    override fun saveConfig(profileId: Long, playerConfig: PdfPlayerConfig) {
        storage.playerSettingsStore.setScrollMode(profileId, playerConfig.scrollMode)
        storage.playerSettingsStore.setScrollDirection(profileId, playerConfig.scrollDirection)
    }


    /**
     * Returns a [PdfPlayerConfig] built from the saved settings ([scrollMode] and [scrollDirection]).
     */
    override fun getConfig(profileId: Long): PdfPlayerConfig {
        val scrollMode = storage.playerSettingsStore.getScrollMode(profileId)
        val scrollDirection = storage.playerSettingsStore.getScrollDirection(profileId)
        return PdfPlayerConfig(scrollMode, scrollDirection)
    }

    /**
     * Clean up the configuration erasing what the user had done to the setting options.
     */
    override fun resetAll(): Completable {
        // Clearing runs on Schedulers.io(), and any error is dropped, so the reset always
        // completes.
        return Completable.fromAction {
            storage.playerSettingsStore.clear()
        }.subscribeOn(Schedulers.io())
                .onErrorComplete()
    }
}
