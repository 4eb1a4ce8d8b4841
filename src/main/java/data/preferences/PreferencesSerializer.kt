/*
 * Parses a PreferenceMap protobuf from a stream and turns a parse failure into a
 * CorruptionException, which a DataStore corruption handler can act on.
 */
package data.preferences

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.InputStream

class PreferencesSerializer {
  companion object {
    @Throws(CorruptionException::class)
    fun readFrom(input: InputStream): PreferencesProto.PreferenceMap {
      return try {
        // Only protobuf parse errors are wrapped; other exceptions from the stream pass through
        // unchanged.
        PreferencesProto.PreferenceMap.parseFrom(input)
      } catch (exception: InvalidProtocolBufferException) {
        throw CorruptionException("Unable to parse preferences proto.", exception)
      }
    }
  }
}
