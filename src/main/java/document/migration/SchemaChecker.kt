/*
 * Compares the stored version with the new schema number to decide whether to migrate.
 */
package document.migration

import app.documents.dao.VersionStore

open class SchemaChecker(
	private val newSchema: Int,
	private val migrationStore: VersionStore,
) {
	open fun needsMigration() = newSchema > migrationStore.version
}
