/*
 * Decides whether a document can be read or downloaded now and returns a SettingsState built from
 * the mode and a connection status. A document already on disk, as the protected file or as a
 * cached PDF, gets AVAILABLE. So does any document while the feature flag is off. Otherwise the
 * mode's Wi-Fi setting and the current connectivity pick the status.
 */
package app.interactor

import app.connectivity.ConnectionStatus
import app.connectivity.ConnectivityMonitor
import app.connectivity.SettingsMode
import app.connectivity.SettingsState
import app.connectivity.SettingsStateFactory
import app.core.BuildFlags
import app.documents2.ProtectedFileResolver
import app.download.PdfFileStorage
import app.downloads.cacheFileName
import app.settings.WifiSettings

class DocumentAccessResolver(
    private val settingsRepository: WifiSettings,
    private val fileManager: PdfFileStorage,
    private val connectivityChecker: ConnectivityMonitor,
    private val getPdfFileInteractor: ProtectedFileResolver
) {

    /**
     * Read once when the resolver is built, so later changes to BuildFlags are not seen by this
     * instance.
     */
    private val featureEnabled = BuildFlags.isShowBanner

    private fun isDocumentLocal(documentId: String, pdfUrl: String?): Boolean {
        return getPdfFileInteractor.resolveFile(documentId).exists() ||
            pdfUrl != null && fileManager.isCached(cacheFileName(documentId, pdfUrl))
    }

    fun getAccessState(documentId: String, pdfUrl: String?, mode: SettingsMode): SettingsState {
        return if (isDocumentLocal(documentId, pdfUrl) || !isFeatureEnabled()) {
            SettingsStateFactory.create(mode, ConnectionStatus.AVAILABLE)
        } else {
            val isModeAllowed = when (mode) {
                SettingsMode.READ -> settingsRepository.isWifiReadOnly()
                SettingsMode.DOWNLOAD -> settingsRepository.isWifiDownload()
            }
            connectivityChecker.resolveAccessState(isModeAllowed, mode)
        }
    }

    private fun ConnectivityMonitor.resolveAccessState(
        isAllowed: Boolean,
        mode: SettingsMode
    ): SettingsState {
        // Branches are tried in order, and no validated connection always gives
        // RESTRICTED_NO_CONNECTION. When the mode's Wi-Fi setting is false, any validated network
        // is AVAILABLE. Example: validated, on Wi-Fi, metered, setting true gives
        // RESTRICTED_ON_METERED_NETWORK.
        val status = when {
            !isValidated() -> ConnectionStatus.RESTRICTED_NO_CONNECTION
            isValidated() && !isWifi() && isAllowed -> ConnectionStatus.RESTRICTED_ON_MOBILE_NETWORK
            isValidated() && isWifi() && isMetered() && isAllowed ->
                ConnectionStatus.RESTRICTED_ON_METERED_NETWORK
            else -> ConnectionStatus.AVAILABLE
        }
        return SettingsStateFactory.create(mode, status)
    }

    fun isFeatureEnabled(): Boolean {
        return featureEnabled
    }
}
