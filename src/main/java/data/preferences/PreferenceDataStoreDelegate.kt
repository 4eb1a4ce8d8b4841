/*
 * Lazily creates one Preferences DataStore per delegate instance and caches it. Double-checked
 * locking makes concurrent first reads build the store only once. The store is tied to the
 * application context whatever Context the property is read from, and migrations are produced from
 * that same context at creation.
 */
package data.preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

class PreferenceDataStoreDelegate internal constructor(
  private val name: String,
  private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
  private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
  private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
  /**
   * Volatile so a store published by one thread is visible to the unlocked fast-path read in other
   * threads.
   */
  @Volatile
  private var cachedStore: DataStore<Preferences>? = null
  private val lock = Any()

  override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> =
      cachedStore ?: synchronized(lock) {
        // Re-checked inside the lock because another thread may have created the store while this
        // one waited.
        cachedStore ?: run {
          val applicationContext = thisRef.applicationContext
          PreferenceDataStoreFactory.create(
            corruptionHandler = corruptionHandler,
            migrations = produceMigrations(applicationContext),
            scope = scope
          ) {
            applicationContext.preferencesFile(name)
          }.also {
            cachedStore = it
          }
        }
      }
}
