/*
 * Holds four boolean network flags and gives them value equality, hashing and readable output over
 * all four.
 */
package work.constraints

class NetworkState(
	val isConnected: Boolean,
	val isValidated: Boolean,
	val isMetered: Boolean,
	val isNotRoaming: Boolean,
) {
	/**
	 * Two states are equal only when all four flags match; a reference to the same object returns
	 * early.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is NetworkState) return false

		if (isConnected != other.isConnected) return false
		if (isValidated != other.isValidated) return false
		if (isMetered != other.isMetered) return false
		if (isNotRoaming != other.isNotRoaming) return false

		return true
	}

	override fun hashCode(): Int {
		// Folds each flag in as 0 or 1 with multiplier 31, so all four true gives 30784.
		var result = if (isConnected) 1 else 0
		result = 31 * result + (if (isValidated) 1 else 0)
		result = 31 * result + (if (isMetered) 1 else 0)
		result = 31 * result + (if (isNotRoaming) 1 else 0)
		return result
	}

	override fun toString(): String {
		return "NetworkState(isConnected=$isConnected, isValidated=$isValidated, isMetered=$isMetered, isNotRoaming=$isNotRoaming)"
	}
}
