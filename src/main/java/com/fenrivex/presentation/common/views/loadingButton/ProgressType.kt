/*
 * Chooses between a fixed-percentage arc and the animated spinner arc.
 */
package com.fenrivex.presentation.common.views.loadingButton

enum class ProgressType { INDETERMINATE, DETERMINATE }
