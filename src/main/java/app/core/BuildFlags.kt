package app.core

import app.tracking.isBetaChannel
import app.tracking.isDevChannel
import app.tracking.isProdChannel

// Flags derived from the "prod" flavor name
val isMockMode = false

val isDebugBuild = !isProdChannel("prod")

val isFeatureEnabled = !isProdChannel("prod")

val isMockApi = isMockMode

val isDevBuild = isDevChannel("prod")

val isShowPromo = true

val isNonDevBuild = !isDevChannel("prod")

val isProdBuild = isProdChannel("prod")

val isShowBanner = true

val isAnalyticsEnabled = true

val isFeatureFlagEnabled = true

fun isDevelopment(): Boolean = !isProdChannel("prod")

fun isProdOrStaging(): Boolean = isBetaChannel("prod") || isProdChannel("prod")
