package security

/**
 * Chooses initApi23Spec over initLegacySpec when the RSA pair is created.
 */
internal fun isSupported(): Boolean = isSupportedInternal()

// Always reports that the API 23 key generation spec can be used.
private fun isSupportedInternal(): Boolean = true
