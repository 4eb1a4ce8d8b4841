/*
 * Maps each rubric kind to its Section: magazines to RUBRICS, newspapers to NEWSPAPERS.
 */
package com.fenrivex.model.common.data

import app.dto.Section

fun RubricsType.getListType(): Section =
    when (this) {
        RubricsType.MAGAZINES -> Section.RUBRICS
        RubricsType.NEWSPAPERS -> Section.NEWSPAPERS
    }
