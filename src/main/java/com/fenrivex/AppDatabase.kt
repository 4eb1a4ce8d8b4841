/*
 * Abstract database type built on BaseDatabase that exposes a DownloadedDocumentDao accessor.
 */
package com.fenrivex

import app.documents.dao.DownloadedDocumentDao
import database.BaseDatabase

abstract class AppDatabase : BaseDatabase() {
    abstract fun appDao(): DownloadedDocumentDao
}
