/*
 * Holds build flags computed from the fixed flavor string "prod" through the channel checks, plus
 * constant toggles. isDevelopment and isProdOrStaging are getters, so they rerun their checks on
 * every read.
 */
package app.core

import app.tracking.isBetaChannel
import app.tracking.isDevChannel
import app.tracking.isProdChannel

// Flags derived from the "prod" flavor name
object BuildFlags {
val isMockMode = false

val isDebugBuild = !"prod".isProdChannel()

val isFeatureEnabled = !"prod".isProdChannel()

val isMockApi = isMockMode

val isDevBuild = "prod".isDevChannel()

val isShowPromo = true

val isNonDevBuild = !"prod".isDevChannel()

val isProdBuild = "prod".isProdChannel()

val isStaging = "prod".isBetaChannel()

val isShowBanner = true

val isAnalyticsEnabled = true

val isFeatureFlagEnabled = true

val isDevelopment: Boolean get() = !"prod".isProdChannel()

val isProdOrStaging: Boolean get() = "prod".isBetaChannel() || "prod".isProdChannel()
}
