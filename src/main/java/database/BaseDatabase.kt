package database

import androidx.room.RoomDatabase

/**
 * Base of the app's Room databases: empties every table the database holds.
 */
abstract class BaseDatabase : RoomDatabase() {

    override fun clearAllTables() {
        val tables = mutableListOf<String>()
        openHelper.readableDatabase.query(
            "SELECT name FROM sqlite_master WHERE type = 'table'" +
                " AND name NOT IN ('room_master_table', 'android_metadata', 'sqlite_sequence')"
        ).use { cursor ->
            while (cursor.moveToNext()) tables.add(cursor.getString(0))
        }
        performClear(false, *tables.toTypedArray())
    }
}
