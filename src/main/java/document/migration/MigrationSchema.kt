/*
 * Contract for one migration step between two versions that reports its progress.
 */
package document.migration

interface MigrationSchema {
	val fromVersion: Int
	val toVersion: Int

	fun migrate(progressListener: (Int) -> Unit)
}
