/*
 * Maps each category type to the Section that is passed on when a document list source is built
 * for a chosen category.
 */
@file:JvmName("CategoriesTypeKt")

package com.fenrivex.model.common.data

import app.dto.Section

fun CategoriesType.getListType(): Section =
    when (this) {
        CategoriesType.MAGAZINES -> Section.CATEGORIES
        CategoriesType.NEWSPAPERS -> Section.NEWSPAPERS
    }
