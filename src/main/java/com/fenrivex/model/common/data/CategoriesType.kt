/*
 * Names the two kinds of category list; CategoriesFragment stores and restores them by ordinal.
 */
package com.fenrivex.model.common.data

enum class CategoriesType {
    MAGAZINES,
    NEWSPAPERS
}
