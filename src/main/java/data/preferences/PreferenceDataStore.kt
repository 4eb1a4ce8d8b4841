/*
 * Exposes a factory for a Context property delegate that yields a Preferences DataStore backed by
 * a file derived from name.
 */
package data.preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * By default there is no corruption handler and no migrations, and the scope runs on
 * Dispatchers.IO with a SupervisorJob, so one failed child job does not cancel the others.
 */
fun preferenceDataStore(
  name: String,
  corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
  produceMigrations: (Context) -> List<DataMigration<Preferences>> = { emptyList() },
  scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, DataStore<Preferences>> =
    PreferenceDataStoreDelegate(name, corruptionHandler, produceMigrations, scope)
