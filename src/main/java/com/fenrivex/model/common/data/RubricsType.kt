/*
 * The two kinds of rubric list: magazines and newspapers.
 */
package com.fenrivex.model.common.data

enum class RubricsType {
    MAGAZINES,
    NEWSPAPERS
}
