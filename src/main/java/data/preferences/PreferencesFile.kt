/*
 * Maps a store name to its DataStore file, name plus .preferences_pb.
 */
package data.preferences

import android.content.Context
import androidx.datastore.dataStoreFile
import java.io.File

fun Context.preferencesFile(name: String): File {
  return dataStoreFile("$name.preferences_pb")
}
