@file:JvmName("CategoriesTypeKt")

package com.fenrivex.model.common.data

import com.fenrivex.domain.model.list.ContentSource

/**
 * The when is exhaustive, so adding a type fails to compile until it is mapped here.
 */
fun CategoriesType.getListType(): ContentSource =
    when (this) {
        CategoriesType.MAGAZINES -> ContentSource.CATEGORIES
        CategoriesType.NEWSPAPERS -> ContentSource.NEWSPAPERS
    }
