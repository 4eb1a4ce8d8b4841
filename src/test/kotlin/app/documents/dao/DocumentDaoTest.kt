/*
 * Exercises the downloaded-documents DAO from AppDataStore's database on Robolectric's SQLite:
 * replace by id, ordering and filtering by user, profile and group, deletes, full replacement, and
 * opening a version 3 database with its rows kept. Each body runs off the main thread through
 * offMain.
 */
package app.documents.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.core.AppDataStore
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import testing.AppTestRunner
import java.util.concurrent.Executors

/** The downloads table through AppDataStore's Room database, on Robolectric's SQLite. */
@RunWith(AppTestRunner::class)
class DocumentDaoTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a row for user 7 in which only the id, owner profile, group and timestamps vary. A
     * null group also leaves the group name and cover null.
     */
    private fun doc(id: String, profile: Long, group: Long?, created: Long, title: String = id) = DownloadedDocumentEntity(
        id, "http://127.0.0.1/files/$id.pdf", profile, 7, title, 1000, 4, "cover-$id", 240, 320, created, created, "2025-03-04",
        group, group?.let { "Group $it" }, group?.let { "group-$it" }, 1, 2, 842f, 595f, false, null, null, null, null,
    )

    /** Room refuses the main thread, as the app's own callers do: the body runs on another. */
    private fun offMain(body: () -> Unit) {
        // get() waits for the body and rethrows any failure wrapped in ExecutionException, so an
        // assertion error still fails the test.
        Executors.newSingleThreadExecutor().submit(body).get()
    }

    @Test
    fun insertReplacesByIdAndQueriesFilterByOwnerAndGroup() = offMain {
        val dao = AppDataStore(context, Gson()).downloadedDocumentDao
        dao.insertAll(listOf(doc("a", 1, 101, 10), doc("b", 1, 102, 30), doc("c", 2, 101, 20), doc("d", 3, null, 40)))
        dao.insert(doc("a", 1, 101, 50, title = "a, again"))

        // After the replace, the created times are a 50, d 40, b 30 and c 20, so the rows of user
        // 7 come newest first.
        assertEquals(listOf("a", "d", "b", "c"), dao.getDocumentsByUser(7).map { it.id })
        assertEquals("a, again", dao.getDocument("a")!!.title)
        // Only a matches, because c is in group 101 but belongs to profile 2, and no row has group
        // 103.
        assertEquals(listOf("a"), dao.getDocumentsByGroups(7, 1, listOf(101L, 103L)).map { it.id })
        assertEquals(listOf(101L, 102L), dao.getPublicationGroups(7, 1).map { it.groupId })

        dao.deleteDocuments(listOf("a", "b"))
        assertNull(dao.getDocument("a"))
        dao.replaceAll(listOf(doc("e", 2, 103, 60)))
        // replaceAll drops every remaining row, here c and d, before inserting e.
        assertEquals(listOf("e"), dao.getAllDocuments().map { it.id })
    }

    @Test
    fun version3DatabaseIsMigratedAndKeepsItsDownloads() = offMain {
        val file = context.getDatabasePath("fenrivex-db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            db.execSQL("CREATE TABLE `category` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL(
                "CREATE TABLE `documents` (`id` TEXT NOT NULL, `document_url` TEXT NOT NULL, `owner_profile_id` INTEGER NOT NULL, " +
                    "`owner_user_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `pages` INTEGER NOT NULL, " +
                    "`cover` TEXT NOT NULL, `cover_width` INTEGER NOT NULL, `cover_height` INTEGER NOT NULL, `creation_timestamp` INTEGER NOT NULL, " +
                    "`file_download_timestamp` INTEGER NOT NULL, `update_date` TEXT NOT NULL, `group_id` INTEGER, `group_name` TEXT, " +
                    "`group_cover` TEXT, `document_state` INTEGER NOT NULL, PRIMARY KEY(`id`))"
            )
            // One row in the version 3 layout, 17 values for 17 columns, with no document type or
            // limited-edition column.
            db.execSQL("INSERT INTO documents VALUES ('old', 'url', 1, 7, 'Old issue', 10, 2, 'c', 1, 1, 5, 5, 'd', 101, 'G', 'gc', 1)")
            // Setting user_version to 3 makes Room migrate from 3 when AppDataStore opens the
            // file, instead of creating a fresh schema.
            db.version = 3
        }
        val old = AppDataStore(context, Gson()).downloadedDocumentDao.getDocument("old")!!
        assertEquals("Old issue" to 2, old.title to old.documentType)
        assertEquals(false, old.isLimitedEdition)
    }
}
