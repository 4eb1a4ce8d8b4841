/*
 * Runs a chain of migration schemas, starting from the version in the store, and streams the
 * overall percentage to a subscriber. Once every selected step has finished, it saves the new
 * version and completes the stream.
 */
package document.migration

import app.documents.dao.VersionStore
import app.logging.Logger
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers

open class FileMigrator(
	private val newMigrationSchemaVersion: Int,
	private val migrationStore: VersionStore,
	private val migrationSchemas: List<MigrationSchema>,
) {

	/**
	 * The work starts on subscription and runs on the IO scheduler. Any exception, including a bad
	 * schema, is turned into a final value of 100, and then the stream completes.
	 */
	open fun observeProgress(): Flowable<Int> {
		return Flowable.create<Int>({ runMigrations(it) }, BackpressureStrategy.LATEST)
			.subscribeOn(Schedulers.io())
			.onErrorReturn { 100 }
	}

	/**
	 * Schemas are chained in list order. For example, from version 1, [1→3, 3→4] selects both,
	 * while [3→4, 1→3] selects only 1→3. A stored version of 2 selects neither.
	 */
	private fun selectMigrations(oldVersion: Int): List<MigrationSchema> {
		var currentVersion = oldVersion
		val selectedSchemas = mutableListOf<MigrationSchema>()
		for (migrationSchema in migrationSchemas) {
			if (migrationSchema.fromVersion >= migrationSchema.toVersion) {
				throw IllegalStateException(
					"Wrong migration schema, toVersion must be always > than fromVersion."
				)
			}
			if (currentVersion == migrationSchema.fromVersion) {
				selectedSchemas.add(migrationSchema)
				currentVersion = migrationSchema.toVersion
			}
		}
		return selectedSchemas
	}

	private fun runMigrations(emitter: FlowableEmitter<Int>) {
		val planned = selectMigrations(oldVersion = migrationStore.version)
		val numberOfPlannedMigrations = planned.size
		var migrationNumber = 0

		planned.forEach { migrationSchema ->
			Logger.tag("FILE MIGRATION")
				.info("Running migration schema from version ${migrationSchema.fromVersion} to version ${migrationSchema.toVersion}.")
			// Each step gets an equal share of the total. For example, with 2 planned steps, step
			// two at 50% reports (50+100)/2=75. When nothing is planned, this callback never runs,
			// so there is no division by zero.
			migrationSchema.migrate { progress ->
				val calculatedProgress = (progress + migrationNumber * 100) / numberOfPlannedMigrations
				Logger.tag("FILE MIGRATION")
					.debug("Migration progress is : $calculatedProgress%.")
				emitter.onNext(calculatedProgress)
			}
			migrationNumber++
			Logger.tag("FILE MIGRATION")
				.info("Migration schema from version ${migrationSchema.fromVersion} to version ${migrationSchema.toVersion} completed.")
		}
		// The new version is saved even when no schema matched.
		migrationStore.version = newMigrationSchemaVersion
		emitter.onComplete()
	}

	companion object {
		const val DEFAULT_LIMIT = 8
	}
}
