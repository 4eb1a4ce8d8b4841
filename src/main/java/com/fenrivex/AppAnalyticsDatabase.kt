/*
 * Abstract database type built on BaseDatabase that exposes an AnalyticsDao accessor.
 */
package com.fenrivex

import app.documents.dao.AnalyticsDao
import database.BaseDatabase

abstract class AppAnalyticsDatabase : BaseDatabase() {
    abstract fun analyticsDao(): AnalyticsDao
}
