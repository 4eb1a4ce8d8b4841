/*
 * Builds Config, falling back to emptyPlans() when plans are absent.
 */
package app.dto

import com.fenrivex.model.common.data.Config
import com.fenrivex.model.common.data.emptyPlans

fun ConfigResult.toConfig(): Config {
	return Config(
		plans = plans?.toPlans() ?: emptyPlans()
	)
}
