/*
 * Room schema migrations from version 3 to version 8, each covering a one-step range. They change
 * the documents table and add, then later drop, the element table.
 */
package app.core

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val migration3To4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a default when a NOT NULL column is added, so every existing row gets 2.
        database.execSQL("ALTER TABLE documents ADD document_type INT NOT NULL DEFAULT 2")
    }
}

val migration4To5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE documents ADD target_page_max_height REAL NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE documents ADD target_page_max_width REAL NOT NULL DEFAULT 0")

        // Rows in this table go away with their document through the cascading foreign key on
        // magazine_id.
        database.execSQL("CREATE TABLE element (element_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, magazine_id TEXT NOT NULL, destination_url TEXT, height REAL NOT NULL, width REAL NOT NULL, x REAL NOT NULL, y REAL NOT NULL, page INTEGER NOT NULL, type TEXT NOT NULL, FOREIGN KEY(magazine_id) REFERENCES documents(id) ON UPDATE NO ACTION ON DELETE CASCADE)")
    }
}

val migration5To6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE documents ADD is_limited_edition INTEGER NOT NULL DEFAULT 0")
    }
}

val migration6To7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // These columns are nullable and have no default, so rows that already exist read NULL.
        database.execSQL("ALTER TABLE documents ADD limited_edition_id INTEGER")
        database.execSQL("ALTER TABLE documents ADD limited_edition_category TEXT")
        database.execSQL("ALTER TABLE documents ADD limited_edition_external_url TEXT")
        database.execSQL("ALTER TABLE documents ADD limited_edition_internal_tracking_url TEXT")
    }
}

val migration7To8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Removes the table created in the 4 to 5 step, together with all its rows.
        database.execSQL("DROP TABLE element")
    }
}
